/*
 * The robot's movement, built around the UnitManager that Scalar shares with the gun. It tracks
 * each enemy as a MoveEnemy, keeps the own position history and the waves of inferred enemy
 * shots, and lets SimpleMeleeMovement drive the body. Each enemy wave that the UnitManager infers
 * reaches the firer's MoveEnemy, which records it in waves with its targets.
 */
package aaa.mega.move;

import aaa.bot.Bot;
import aaa.bot.ComposedComponent;
import aaa.mega.mech.EnemyFactory;
import aaa.mega.mech.EnemyManager;
import aaa.mega.unit.UnitManager;
import aaa.util.Factory;

import org.jetbrains.annotations.NotNull;

public final class Move extends ComposedComponent {
    final @NotNull EnemyManager<MoveEnemy> enemies = new EnemyManager<>(new EnemyFactory<MoveEnemy>() {
        @Override
        public @NotNull MoveEnemy apply(@NotNull String name) {
            return new MoveEnemy(Move.this, name);
        }
    });
    final @NotNull SelfScanManager selfScans = new SelfScanManager();
    final @NotNull MoveWaveManager<MoveWave> waves;

    public Move(@NotNull UnitManager units) {
        waves = new MoveWaveManager<>(units.me(), new Factory<MoveWave>() {
            @Override
            public @NotNull MoveWave get() {
                return new MoveWave();
            }
        });
        units.addNewWaveListener(wave -> enemies.get(wave.firer().name()).onEnemyFire(wave));
    }

    @Override
    protected void initComponent(Bot bot) {
        addComponent(enemies);
        addComponent(selfScans);
        addComponent(waves);
        addComponent(new SimpleMeleeMovement(this));
    }
}
