/*
 * Tracks one opponent: each scan stores its position and energy and appends a timestamped scan to
 * a 200-entry history. When this enemy is reported as firing, onEnemyFire adds a wave to
 * move.waves and gives it one target for own position and one for every other alive enemy, each
 * read from its history one tick before the fire time. distToNearestTarget then records how far
 * the closest of those targets was from the wave source.
 */
package aaa.mega.move;

import aaa.bot.ScanEvent;
import aaa.mega.mech.Enemy;
import aaa.mega.unit.Wave;
import aaa.util.Factory;
import aaa.util.InterpolatableRecent;
import aaa.util.U;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public final class MoveEnemy implements Enemy {
    private final @NotNull Move move;
    final @NotNull String name;
    private final @NotNull InterpolatableRecent<MoveScan> scans = new InterpolatableRecent<>(200, new Factory<MoveScan>() {
        @Override
        public @NotNull MoveScan get() {
            return new MoveScan();
        }
    });
    final @NotNull Point2D pos = new Point2D.Double();
    private double energy;

    MoveEnemy(@NotNull Move move, @NotNull String name) {
        this.move = move;
        this.name = name;
    }

    @Override
    public void onBeforeFirstScan() {
        scans.clear();
    }

    @Override
    public void onScan(@NotNull ScanEvent e) {
        pos.setLocation(e.getX(), e.getY());
        // setScan copies the coordinates, so later changes to pos do not alter stored scans.
        scans.add().setScan(e.getTime(), pos);
        energy = e.getEnergy();
    }

    void onEnemyFire(@NotNull Wave enemyWave) {
        // Fire time, power, source and sourceError come straight from the inferred wave.
        MoveWave wave = move.waves.add().setWave(enemyWave);
        setWaveTarget(wave, move.selfScans.scans);
        for (MoveEnemy enemy : move.enemies.alive()) {
            if (enemy != this) {
                setWaveTarget(wave, enemy.scans);
            }
        }
        // With no targets the minimum stays infinite, and so does distToNearestTarget.
        double nearestDistSq = Double.POSITIVE_INFINITY;
        for (WaveTarget target : wave.targets) {
            double distSq = U.distsq(wave.source(), target.pos());
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
            }
        }
        wave.distToNearestTarget = Math.sqrt(nearestDistSq);
    }

    private void setWaveTarget(MoveWave wave, InterpolatableRecent<MoveScan> scans) {
        // A nil result means that robot's history gave nothing usable, so it gets no target.
        MoveScan interpolated = scans.nearestInterpolated(wave.fireTime() - 1);
        if (!interpolated.isNil()) {
            wave.targets.push().setWaveTarget(interpolated.pos, interpolated.posError);
        }
    }

    public double getEnergy() {
        return energy;
    }
}
