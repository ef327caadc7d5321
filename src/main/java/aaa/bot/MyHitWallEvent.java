/*
 * Immutable record of a wall collision holding its turn time and a damage value given by the
 * caller instead of taken from the engine.
 */
package aaa.bot;

/**
 * Analog of HitWallEvent with damage in constructor
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class MyHitWallEvent {
    private final long time;
    private final double damage;

    public MyHitWallEvent(long time, double damage) {
        this.time = time;
        this.damage = damage;
    }

    public long getTime() {
        return time;
    }

    public double getDamage() {
        return damage;
    }
}
