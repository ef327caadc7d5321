/*
 * One timed position sample with an error radius, usable as an interpolation element. assign
 * copies a sample, assignInterpolate blends two samples and assignInterpolateFuture extrapolates
 * past the last one. A time of -1 marks a frame with no sample.
 */
package aaa.mega.unit;

import aaa.util.$;
import aaa.util.Interpolatable;
import aaa.util.V;
import aaa.util.V2;

import org.jetbrains.annotations.Nullable;

final class PosFrame implements Interpolatable<PosFrame>, InterpolatedPos {
    private long time = -1;
    private final V pos = new V();
    private double posError;

    @Override public long getTime() {
        return time;
    }

    @Override public V2 getPos() {
        return pos;
    }

    @Override public double getPosError() {
        return posError;
    }

    @Override public boolean isNil() {
        return time == -1;
    }
    
    @Override public void assign(PosFrame posFrame) {
        this.time = posFrame.time;
        pos.set_(posFrame.pos);
        posError = posFrame.posError;
    }
    
    @Override public void assignInterpolate(PosFrame a, PosFrame b, long time) {
        this.time = time;

        // t is the fraction of the way from a to b; a at 10, b at 14 and time 11 give 0.25.
        // zeroAsEpsilon avoids dividing by zero when both samples share a tick.
        double t = (time - a.time) / $.zeroAsEpsilon(b.time - a.time);
        $.assignInterpolate(pos, a.pos, b.pos, t);

        // The error grows by 8 per tick from the nearer sample; at time 11 that is min(1, 3) × 8 =
        // 8.
        posError = 8 * Math.min(Math.abs(time - a.time), Math.abs(time - b.time));
    }
    
    @Override public void assignInterpolateFuture(@Nullable PosFrame a, PosFrame b, long time) {
        if (a != null) {
            assignInterpolate(a, b, time);
        } else {
            // With no earlier sample, the last position is held and the error grows by 8 per tick
            // since b.
            this.time = time;
            pos.set_(b.pos);
            posError = 8 * Math.abs(time - b.time);
        }
    }

    void setScan(long time, double x, double y) {
        this.time = time;

        pos.set_(x, y);
        // A scanned position is taken as exact.
        posError = 0;
    }
}
