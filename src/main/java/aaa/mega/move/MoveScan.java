/*
 * One timestamped position with an uncertainty, stored in InterpolatableRecent histories of own
 * and enemy positions. Real scans have posError 0; interpolated ones grow by 8 per tick away from
 * the nearest real scan, 8 being Robocode's maximum robot speed.
 */
package aaa.mega.move;

import aaa.util.$;
import aaa.util.Interpolatable;
import aaa.util.V;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MoveScan implements Interpolatable<MoveScan> {
    // -1 marks a scan with no sample, as an unassigned result of nearestInterpolated.
    private long time = -1;
    final @NotNull V pos = new V();
    double posError;

    @Override
    public long getTime() {
        return time;
    }

    boolean isNil() {
        return time == -1;
    }

    @Override
    public void assign(@NotNull MoveScan other) {
        time = other.time;
        pos.set_(other.pos);
        posError = other.posError;
    }

    @Override
    public void assignInterpolate(@NotNull MoveScan from, @NotNull MoveScan to, long time) {
        this.time = time;
        // The fraction is (time - from.time) / (to.time - from.time): scans at ticks 10 and
        // 14 queried at 11 give 0.25 and posError 8 × min(1, 3) = 8.
        $.assignInterpolate(pos, from.pos, to.pos, 1.0 * (time - from.time) / (to.time - from.time));
        posError = 8.0 * Math.min(Math.abs(time - from.time), Math.abs(time - to.time));
    }

    @Override
    public void assignInterpolateFuture(@Nullable MoveScan older, @NotNull MoveScan latest, long time) {
        // With no older scan the position is held and the error grows with elapsed ticks, e.g. 3
        // ticks gives 24. Otherwise the line through the older and the latest scan is extended
        // past the latest one.
        if (older == null) {
            this.time = time;
            pos.set_(latest.pos);
            posError = 8.0 * Math.abs(time - latest.time);
        } else {
            assignInterpolate(older, latest, time);
        }
    }

    void setScan(long time, Point2D pos) {
        setScan(time, pos.getX(), pos.getY());
    }

    void setScan(long time, double x, double y) {
        this.time = time;
        pos.set_(x, y);
        posError = 0.0;
    }
}
