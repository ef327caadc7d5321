/*
 * Forwards every Wave query to a wrapped wave that subclasses can swap with setWaveInternal, so
 * one object can stand for different waves over time. It starts wrapping NilWave.NIL_WAVE, so the
 * delegate is never null.
 */
package aaa.mega.unit;

import aaa.util.V2;

import org.jetbrains.annotations.NotNull;

public abstract class ProxyWave implements Wave {

    @NotNull
    private Wave wave;

    protected ProxyWave() {
        this(NilWave.NIL_WAVE);
    }

    protected ProxyWave(@NotNull Wave wave) {
        this.wave = wave;
    }

    /**
     * Final, so subclasses can only replace the delegate and cannot change how replacement works.
     */
    protected final void setWaveInternal(@NotNull Wave wave) {
        this.wave = wave;
    }

    @Override public Unit firer() {
        return wave.firer();
    }

    @Override public long fireTime() {
        return wave.fireTime();
    }

    @Override public double power() {
        return wave.power();
    }

    @Override public V2 source() {
        return wave.source();
    }

    @Override public double sourceError() {
        return wave.sourceError();
    }

    @Override public double speed() {
        return wave.speed();
    }

    @Override public double traveledAt(long time) {
        return wave.traveledAt(time);
    }

    @Override public double distanceSqToFurthestCorner(BattleField field) {
        return wave.distanceSqToFurthestCorner(field);
    }
}
