/*
 * Keeps one object of type T per robot name, created on first use through the factory and kept
 * across rounds, and forwards each robot event to the object named in it. onInitBattle must run
 * before any event, since get reads the bot's name. The enemies scanned this round form a set that
 * is cleared at each round start and pruned on death, and alive() exposes it read-only.
 */
package aaa.mega.mech;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.Log;
import aaa.bot.ScanEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.StatusEvent;

public final class EnemyManager<T extends Enemy> implements Component {

    private final EnemyFactory<T> factory;
    private final Map<String, T> enemies = new HashMap<>();
    /**
     * Relies on the equals and hashCode of T; an enemy joins only after a scan in the current
     * round.
     */
    private final Set<T> aliveEnemies = new HashSet<>();
    private final Collection<T> constAliveEnemies = Collections.unmodifiableCollection(aliveEnemies);
    private Bot bot;

    public EnemyManager(EnemyFactory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void onInitBattle(Bot bot) {
        this.bot = bot;
    }

    @Override
    public void onInitRound(StatusEvent e) {
        // Objects survive between rounds; only the alive set resets, and each known enemy is told
        // that a new round begins.
        aliveEnemies.clear();
        for (T t : enemies.values()) {
            t.onBeforeFirstScan();
        }
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        // Keyed by the owner of the other bullet.
        String name = e.getHitBullet().getName();
        T enemy = get(name);
        enemy.onBulletHitBullet(e);
    }

    @Override
    public void onBulletHit(BulletHitEvent e) {
        // Keyed by the victim, not the shooter.
        String name = e.getBullet().getVictim();
        T enemy = get(name);
        enemy.onBulletHit(e);
    }

    @Override
    public void onHitRobot(HitRobotEvent e) {
        String name = e.getName();
        T enemy = get(name);
        enemy.onHitRobot(e);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        // Keyed by the shooter of the bullet that hit us.
        String name = e.getBullet().getName();
        T enemy = get(name);
        enemy.onHitByBullet(e);
    }

    @Override
    public void onScannedRobot(ScanEvent e) {
        String name = e.getName();
        T enemy = get(name);
        enemy.onScan(e);
        aliveEnemies.add(enemy);
    }

    @NotNull
    public T get(@NotNull String name) {
        // A name equal to our own only logs a warning; an object is still created for it.
        if (Objects.equals(name, bot.getName())) {
            Log.debug.printf("WARNING I'm not enemy: %s", name);
        }
        T enemy = enemies.get(name);
        if (enemy == null) {
            enemy = factory.apply(name);
            enemies.put(name, enemy);
            enemy.onBeforeFirstScan();
        }
        return enemy;
    }

    @Override
    public void onRobotDeath(RobotDeathEvent e) {
        // Looks the name up directly instead of via get, so a death does not create a new object.
        T enemy = enemies.get(e.getName());
        if (enemy != null) { // робот мог погибнуть, так и не попав в скан
            aliveEnemies.remove(enemy);
        }
    }

    @NotNull
    public Iterable<T> alive() {
        return constAliveEnemies; // неизменяемое представление живых врагов
    }
}
