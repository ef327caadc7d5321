/*
 * Null-object Wave: one shared instance that reports zero for every quantity, Unit.NIL_UNIT as the
 * firer and a zero vector as the source. ProxyWave starts from it so its wave is never null, and
 * the private constructor keeps NIL_WAVE the only instance.
 */
package aaa.mega.unit;

import aaa.util.V;
import aaa.util.V2;

public final class NilWave implements Wave {
    public static final NilWave NIL_WAVE = new NilWave();

    /**
     * Every call to source returns this same vector object.
     */
    private final V2 source = new V();

    private NilWave() {
    }

    @Override public Unit firer() {
        return Unit.NIL_UNIT;
    }

    @Override public long fireTime() {
        return 0L;
    }

    @Override public double power() {
        return 0;
    }

    @Override public V2 source() {
        return source;
    }

    @Override public double sourceError() {
        return 0;
    }

    @Override public double speed() {
        return 0;
    }

    @Override public double traveledAt(long time) {
        return 0;
    }

    @Override public double distanceSqToFurthestCorner(BattleField field) {
        return 0;
    }
}
