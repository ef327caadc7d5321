/*
 * Static geometry and number helpers for a plane where a bearing's sine gives the x offset and its
 * cosine the y offset, as `assignProject` shows. Bearing, projection and trigonometry calls go to
 * FastMath, while distance, cosine, clamping and min/max are computed inline. Methods with an
 * @Output point write into that object instead of returning a new one, so callers can reuse
 * instances. Overloads taking Point2D or V2 unpack coordinates and forward to the double-based
 * versions.
 */
package aaa.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.NotNull;

import static java.lang.Math.PI;

public final class $ {
    /**
     * Arguments outside [-PI, PI] throw IllegalArgumentException before FastMath is reached; -PI
     * and PI themselves pass.
     */
    public static double sinInBound(double x) {
        if (x < -PI || x > PI) {
            throw new IllegalArgumentException();
        }
        return FastMath.sinInBound(x);
    }

    public static double cosInBound(double x) {
        if (x < -PI || x > PI) {
            throw new IllegalArgumentException();
        }
        return FastMath.cosInBound(x);
    }

    /**
     * The x difference goes first and the y difference second, the order that matches sine-for-x
     * and cosine-for-y in `assignProject`.
     */
    public static double absoluteBearing(double x0, double y0, double x1, double y1) {
        return FastMath.atan2(x1 - x0, y1 - y0);
    }
    public static double absoluteBearing(Point2D pos, double x, double y) {
        return absoluteBearing(pos.getX(), pos.getY(), x, y);
    }

    public static double absoluteBearing(@NotNull Point2D source, @NotNull Point2D dest) {
        return absoluteBearing(source.getX(), source.getY(), dest.getX(), dest.getY());
    }

    /**
     * The parameters are reused as the difference vector, and no square root is taken, so it is
     * cheaper for comparing distances; (0,0) to (3,4) gives 25.
     */
    public static double distanceSq(double x0, double y0, double x1, double y1) {
        x0 -= x1;
        y0 -= y1;
        return x0 * x0 + y0 * y0;
    }

    public static double distanceSq(@NotNull Point2D source, @NotNull Point2D dest) {
        return distanceSq(source.getX(), source.getY(), dest.getX(), dest.getY());
    }

    public static double distanceSq(@NotNull Point2D source, double x, double y) {
        return distanceSq(source.getX(), source.getY(), x, y);
    }

    public static double distance(double x0, double y0, double x1, double y1) {
        return Math.sqrt(distanceSq(x0, y0, x1, y1));
    }

    public static double distance(@NotNull Point2D source, @NotNull Point2D dest) {
        return distance(source.getX(), source.getY(), dest.getX(), dest.getY());
    }

    public static double distance(@NotNull Point2D source, double x, double y) {
        return distance(source.getX(), source.getY(), x, y);
    }

    /**
     * Moves the point in place, measuring from its own current location.
     */
    public static void assignProject(@NotNull Point2D point, double absoluteBearing, double distance) {
        assignProject(point, point, absoluteBearing, distance);
    }

    /**
     * `point` may be the same object as `pos`, because both new coordinates are read from `pos`
     * before `setLocation` runs; bearing 0 and distance 10 from (5,5) give (5,15).
     */
    public static void assignProject(@Output @NotNull Point2D point, @NotNull Point2D pos, double absoluteBearing, double distance) {
        // The bearing is normalized before the InBound sine and cosine, whose public wrappers
        // above accept only [-PI, PI].
        final double absoluteBearingRelative = FastMath.normalRelativeAngle(absoluteBearing);
        point.setLocation(pos.getX() + distance * FastMath.sinInBound(absoluteBearingRelative), pos.getY() + distance * FastMath.cosInBound(absoluteBearingRelative));
    }

    /**
     * Resetting to the origin first makes the result the bare offset vector, whatever the point
     * held before.
     */
    public static void assignPolar(@Output @NotNull Point2D point, double absoluteBearing, double distance) {
        point.setLocation(0, 0);
        assignProject(point, absoluteBearing, distance);
    }

    /**
     * Zero and -0.0 give +1; NaN fails the comparison and gives -1, unlike `bidir`, which gives 1
     * for NaN.
     */
    public static int nonZeroSign(double v) {
        return v >= 0 ? 1 : -1;
    }

    public static double min(double a, double b) {
        return a < b ? a : b;
    }

    public static double min(double a, double b, double c) {
        return a < b
                ? a < c ? a : c
                : b < c ? b : c;
    }

    public static double min(double a, double b, double c, double d) {
        return min(min(a, b), min(c, d));
    }

    /**
     * All four edges count as inside, whereas Rectangle2D.contains leaves out points on the max
     * edges.
     */
    public static boolean nonStrictContains(@NotNull Rectangle2D rect, double x, double y) {
        return x >= rect.getMinX() && y >= rect.getMinY() && x <= rect.getMaxX() && y <= rect.getMaxY();
    }

    public static boolean nonStrictContains(@NotNull Rectangle2D rect, Point2D pos) {
        return nonStrictContains(rect, pos.getX(), pos.getY());
    }

    public static boolean nonStrictContains(@NotNull Rectangle2D rect, V2 pos) {
        return nonStrictContains(rect, pos.x(), pos.y());
    }

    /**
     * Cosine of the angle at vertex (x1,y1) between the rays to (x,y) and (x2,y2), as dot product
     * over the product of lengths; (1,0), (0,0), (0,1) give 0. If either end point equals the
     * vertex, the result is 0/0, which is NaN.
     */
    public static double cos(double x, double y, double x1, double y1, double x2, double y2) {
        x -= x1;
        y -= y1;
        x2 -= x1;
        y2 -= y1;
        return (x * x2 + y * y2) / Math.sqrt((x * x + y * y) * (x2 * x2 + y2 * y2));
    }

    /**
     * `b` is the vertex of the angle.
     */
    public static double cos(@NotNull Point2D a, @NotNull Point2D b, @NotNull Point2D c) {
        return cos(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY());
    }

    public static double cos(@NotNull V2 a, @NotNull V2 b, @NotNull V2 c) {
        return cos(a.x(), a.y(), b.x(), b.y(), c.x(), c.y());
    }

    /**
     * limit(0, 5, 3) returns 3. A NaN `u` fails both comparisons and is returned unchanged.
     */
    public static double limit(double min, double u, double max) {
        if (u < min) {
            return min;
        }
        if (u > max) {
            return max;
        }
        return u;
    }

    public static long limit(long min, long u, long max) {
        if (u < min) {
            return min;
        }
        if (u > max) {
            return max;
        }
        return u;
    }

    public static int limit(int min, int u, int max) {
        if (u < min) {
            return min;
        }
        if (u > max) {
            return max;
        }
        return u;
    }

    public static double sq(double x) {
        return x * x;
    }

    /**
     * t = 0 gives `a`, t = 1 gives `b`, and t outside [0, 1] extrapolates along the line. Both
     * coordinates are computed before `setLocation`, so `pos` may be `a` or `b`.
     */
    public static void assignInterpolate(@Output @NotNull Point2D pos, @NotNull Point2D a, @NotNull Point2D b, double t) {
        pos.setLocation(a.getX() * (1 - t) + b.getX() * t, a.getY() * (1 - t) + b.getY() * t);
    }

    public static void assignInterpolate(@Output @NotNull V pos, @NotNull V2 a, @NotNull V2 b, double t) {
        pos.set_(a.x() * (1 - t) + b.x() * t, a.y() * (1 - t) + b.y() * t);
    }

    public static double normalRelativeAngle(double x) {
        return FastMath.normalRelativeAngle(x);
    }

    public static double normalAbsoluteAngle(double x) {
        return FastMath.normalAbsoluteAngle(x);
    }

    public static double atan(double x) {
        return FastMath.atan(x);
    }

    public static double asin(double x) {
        return FastMath.asin(x);
    }

    public static int bidir(double velocity) {
        return velocity < 0 ? -1 : 1;
    }

    /**
     * 3 gives 9, while -3 and 0 give 0.
     */
    public static double sqIfPositive(double v) {
        return v > 0 ? sq(v) : 0;
    }

    /**
     * An empty array returns positive infinity; NaN entries never win the comparison, so they are
     * skipped.
     */
    public static double min(double[] risks) {
        double min = Double.POSITIVE_INFINITY;
        for (double risk : risks) {
            if (risk < min) {
                min = risk;
            }
        }
        return min;
    }

    /**
     * An empty array returns negative infinity, and NaN entries are skipped.
     */
    public static double max(double[] risks) {
        double max = Double.NEGATIVE_INFINITY;
        for (double risk : risks) {
            if (risk > max) {
                max = risk;
            }
        }
        return max;
    }

    /**
     * Exact zero, including -0.0, becomes 1e-30 so the result can serve as a divisor.
     */
    public static double zeroAsEpsilon(double v) {
        return v == 0 ? 1e-30 : v;
    }
}
