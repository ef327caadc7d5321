/*
 * Immutable record of one inferred enemy shot: the firer, the tick it is taken to have fired on,
 * its power, the estimated firing position and that position's error radius. EnergyDropTracker
 * builds these and hands them to an EnemyFireListener.
 */
package aaa.mega.unit;

import aaa.util.V2;

public final class EnemyFireEvent {
    private final String firerName;
    private final long fireTime;
    private final double power;
    private final V2 source;
    private final double sourceError;

    public EnemyFireEvent(String firerName, long fireTime, double power, V2 source, double sourceError) {
        this.firerName = firerName;
        this.fireTime = fireTime;
        this.power = power;
        // The source reference is kept as given.
        this.source = source;
        this.sourceError = sourceError;
    }

    public String firerName() {
        return firerName;
    }

    public long fireTime() {
        return fireTime;
    }

    public double power() {
        return power;
    }

    public V2 source() {
        return source;
    }

    public double sourceError() {
        return sourceError;
    }

    @Override
    public String toString() {
        return String.format("EnemyFireEvent<%s, %d, %g, %s, %g>", firerName, fireTime, power, source, sourceError);
    }
}
