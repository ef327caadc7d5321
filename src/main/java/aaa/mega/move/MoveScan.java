/*
 * One timestamped position with an uncertainty, stored in InterpolatableRecent histories of own
 * and enemy positions. Real scans have posError 0; interpolated ones grow by 8 per tick away from
 * the nearest real scan, 8 being Robocode's maximum robot speed.
 */
package aaa.mega.move;

import aaa.util.$;
import aaa.util.InterpolatableRecent;
import aaa.util.Output;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MoveScan implements InterpolatableRecent.Interpolatable<MoveScan> {
    private long time;
    final @NotNull Point2D pos = new Point2D.Double();
    double posError;

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void interpolate(@NotNull MoveScan another, long time, @Output @NotNull MoveScan interpolated) {
        interpolated.time = time;
        // The fraction is (time - this.time) / (another.time - this.time): scans at ticks 10 and
        // 14 queried at 11 give 0.25 and posError 8 × min(1, 3) = 8.
        $.assignInterpolate(interpolated.pos, pos, another.pos, 1.0 * (time - this.time) / (another.time - this.time));
        interpolated.posError = 8.0 * Math.min(Math.abs(time - this.time), Math.abs(time - another.time));
    }

    @Override
    public void interpolateFuture(long time, @NotNull MoveScan interpolated, @Nullable MoveScan older) {
        // With no older scan the position is held and the error grows with elapsed ticks, e.g. 3
        // ticks gives 24. Otherwise interpolate runs with the older scan, and a later query time
        // gives a negative fraction.
        if (older == null) {
            interpolated.time = time;
            interpolated.pos.setLocation(pos);
            interpolated.posError = 8.0 * Math.abs(time - this.time);
        } else {
            interpolate(older, time, interpolated);
        }
    }

    void setScan(long time, Point2D pos) {
        setScan(time, pos.getX(), pos.getY());
    }

    void setScan(long time, double x, double y) {
        this.time = time;
        pos.setLocation(x, y);
        posError = 0.0;
    }
}
