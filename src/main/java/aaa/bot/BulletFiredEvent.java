/*
 * Immutable record of one shot: the tick, the possibly null Bullet and the energy. The constructor
 * is package-private, so only aaa.bot code creates it.
 */
package aaa.bot;

import robocode.Bullet;

public final class BulletFiredEvent {
    private final long time;

    private final Bullet bullet;

    private final double energy;

    BulletFiredEvent(long time, Bullet bullet, double energy) {
        this.time = time;
        this.bullet = bullet;
        this.energy = energy;
    }

    public long getTime() {
        return time;
    }

    public Bullet getBullet() {
        return bullet;
    }

    public double getEnergy() {
        return energy;
    }
}
