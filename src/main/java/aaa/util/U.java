/*
 * Static helpers for doubles and V2 points: tolerant equality, squares, distances and angles
 * between points.
 */
package aaa.util;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class U {

    public static final double EPSILON = 1e-9;

    private U() {
    }

    public static boolean eq(double a, double b) {
        // Values count as equal when they differ by less than EPSILON, 1e-9.
        return Math.abs(a - b) < EPSILON;
    }

    public static double sq(double v) {
        return v * v;
    }

    public static double distsq(V2 a, V2 b) {
        return U.sq(a.x() - b.x()) + U.sq(a.y() - b.y());
    }

    public static double distsq(V2 a, double x2, double y2) {
        return sq(a.x() - x2) + sq(a.y() - y2);
    }

    public static double distsq(double x1, double y1, double x2, double y2) {
        return U.sq(x1 - x2) + U.sq(y1 - y2);
    }

    public static double dist(V2 a, V2 b) {
        return Math.sqrt(distsq(a, b));
    }

    public static double dist(V2 a, double x2, double y2) {
        return Math.sqrt(distsq(a, x2, y2));
    }

    public static double dist(double x1, double y1, double x2, double y2) {
        return Math.sqrt(distsq(x1, y1, x2, y2));
    }

    public static double phi(V2 a, V2 b) {
        // atan2 takes dx first, so the angle is measured from the +y axis toward +x: b straight
        // above a gives 0, b to its right gives pi/2.
        return FastMath.atan2(b.x() - a.x(), b.y() - a.y());
    }

    public static double phi(V2 a, double x, double y) {
        return FastMath.atan2(x - a.x(), y - a.y());
    }

    public static double phi(double x1, double y1, double x2, double y2) {
        return FastMath.atan2(x2 - x1, y2 - y1);
    }

    public static double normrel(double v) {
        return $.normalRelativeAngle(v);
    }

    public static double bidir(double x) {
        // Zero maps to 1, so the result is always plus or minus 1.
        return x < 0 ? -1 : 1;
    }

    public static double nonzero(double x) {
        // Only exact zero is replaced by 1; tiny nonzero values pass through unchanged.
        return x == 0 ? 1 : x;
    }
}
