/*
 * Holds waves of type T created through add() and drops each one once it has passed own position.
 * onStatus keeps a BotStatus snapshot so onTurnEnded can test every wave against the latest own
 * position. All waves are cleared at each round start.
 */
package aaa.mega.move;

import aaa.bot.Component;
import aaa.util.$;
import aaa.util.Factory;
import aaa.util.Pool;

import java.awt.Graphics2D;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import robocode.CustomEvent;
import robocode.Rules;
import robocode.StatusEvent;

final class WaveManager<T extends Wave> implements Component, Iterable<T> {
    private final @NotNull Pool<T> waves;
    private final @NotNull BotStatus status = new BotStatus();

    WaveManager(@NotNull Factory<T> factory) {
        waves = new Pool<>(400, factory);
    }

    public T add() {
        return waves.push();
    }

    @Override
    public void onInitRound(@NotNull StatusEvent e) {
        waves.clear();
    }

    @Override
    public void onStatus(@NotNull StatusEvent e) {
        status.assignRobotStatus(e.getStatus());
    }

    @Override
    public void onPaint(Graphics2D g) {
    }

    @Override
    public void onTurnEnded(CustomEvent e) {
        for (Iterator<T> it = waves.iterator(); it.hasNext(); ) {
            T wave = it.next();
            double bulletSpeed = getBulletSpeed(wave);
            double traveled = getTraveled(wave, e.getTime());
            // A wave is removed when $.sqIfPositive of (traveled + bulletSpeed − 26 − sourceError)
            // exceeds $.distanceSq from its source to own position. The 26 and sourceError delay
            // the removal.
            if ($.sqIfPositive(traveled + bulletSpeed - 26 - wave.getSourceError()) > $.distanceSq(wave.getSource(), status.getPos())) {
                it.remove();
            }
        }
    }

    /**
     * Rules.getBulletSpeed gives 20 − 3 × power. A power 2 bullet 10 ticks after firing has
     * therefore traveled 14 × 10 = 140.
     */
    static double getTraveled(Wave wave, long time) {
        return getBulletSpeed(wave) * (time - wave.getFireTime());
    }

    static double getBulletSpeed(Wave wave) {
        return Rules.getBulletSpeed(wave.getPower());
    }

    @Override
    public @NotNull Iterator<T> iterator() {
        return waves.iterator();
    }
}
