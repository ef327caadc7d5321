/*
 * Keeps one enemy object per opponent name for the whole battle, created on first mention through
 * the supplied factory, and routes each robot event to the enemy it concerns. Hit, collision and
 * bullet events reach the named enemy; scans also mark it alive for the round. Round start empties
 * the alive set and tells every known enemy a new round is starting, and death reports remove an
 * enemy from it. Iteration yields only enemies scanned this round and not reported dead.
 */
package aaa.mega;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.ScanEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.StatusEvent;

final class EnemyManager<T extends EnemyManager.Enemy> implements Component, Iterable<T> {
    public interface Enemy {

        default void onBeforeFirstScan() {
        }

        default void onBulletHitBullet(BulletHitBulletEvent e) {
        }

        default void onBulletHit(BulletHitEvent e) {
        }

        default void onHitRobot(HitRobotEvent e) {
        }

        default void onHitByBullet(HitByBulletEvent e) {
        }

        void onScan(ScanEvent e);
    }

    public interface EnemyFactory<T> {
        @NotNull T create(@NotNull String name);
    }

    private final EnemyFactory<T> factory;
    /**
     * Keyed by robot name and never cleared, so an enemy object and whatever it holds carries over
     * from round to round.
     */
    private final Map<String, T> enemies = new HashMap<>();
    /**
     * Enemies scanned since the round started and not reported dead; cleared at each round start
     * and refilled only by scans.
     */
    private final Set<T> aliveEnemies = new HashSet<>();
    /**
     * Read-only live view handed out by the iterator so callers cannot change the alive set.
     */
    private final Collection<T> constAliveEnemies = Collections.unmodifiableCollection(aliveEnemies);
    private Bot bot;

    EnemyManager(EnemyFactory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void onInitBattle(Bot bot) {
        this.bot = bot;
    }

    @Override
    public void onInitRound(StatusEvent e) {
        // Every enemy counts as unseen until scanned again, and each known enemy is told the round
        // is starting.
        aliveEnemies.clear();
        for (T t : enemies.values()) {
            t.onBeforeFirstScan();
        }
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        // The hit bullet's name is the robot that fired it, so the event reaches that shooter's
        // enemy object.
        final String name = e.getHitBullet().getName();
        final T enemy = get(name);
        enemy.onBulletHitBullet(e);
    }

    @Override
    public void onBulletHit(BulletHitEvent e) {
        final String name = e.getBullet().getVictim();
        final T enemy = get(name);
        enemy.onBulletHit(e);
    }

    @Override
    public void onHitRobot(HitRobotEvent e) {
        final String name = e.getName();
        final T enemy = get(name);
        enemy.onHitRobot(e);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        // the shooter, not the victim (which is this robot)
        final String name = e.getName();
        final T enemy = get(name);
        enemy.onHitByBullet(e);
    }

    @Override
    public void onScannedRobot(ScanEvent e) {
        final String name = e.getName();
        final T enemy = get(name);
        enemy.onScan(e);
        aliveEnemies.add(enemy);
    }

    /**
     * Creates and registers an enemy on first mention and calls onBeforeFirstScan right away, so
     * new and carried-over enemies start a round the same way. Creating one here does not mark it
     * alive.
     */
    public @NotNull T get(@NotNull String name) {
        T enemy = enemies.get(name);
        if (enemy == null) {
            enemy = factory.create(name);
            enemies.put(name, enemy);
            enemy.onBeforeFirstScan();
        }
        return enemy;
    }

    @Override
    public void onRobotDeath(RobotDeathEvent e) {
        // Looks up directly instead of through get, so a death report for a robot never mentioned
        // creates no entry.
        final T enemy = enemies.get(e.getName());
        if (enemy != null) {
            aliveEnemies.remove(enemy);
        }
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return constAliveEnemies.iterator();
    }
}
