/*
 * Holds distances from a point to the four sides of a rectangle, then turns them into distances
 * along a heading. calc must run before each calcStraight, because calcStraight overwrites the
 * fields in place; getMinStraight then picks the nearest wall ahead.
 */
package aaa.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * THIS CLASS IS MUTABLE
 */
public final class WallDistance {
    private double north;
    private double east;
    private double south;
    private double west;

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public double getSouth() {
        return south;
    }

    public double getWest() {
        return west;
    }

    public void calc(Rectangle2D rect, Point2D pos) {
        // North is the maxY side and east the maxX side; a position outside the rectangle gives
        // negative values.
        north = rect.getMaxY() - pos.getY();
        east = rect.getMaxX() - pos.getX();
        south = pos.getY() - rect.getMinY();
        west = pos.getX() - rect.getMinX();
    }

    public void calcStraight(double absoluteHeading) {
        double absoluteHeadingRelative = $.normalRelativeAngle(absoluteHeading);
        double sin = FastMath.sinInBound(absoluteHeadingRelative);
        double cos = FastMath.cosInBound(absoluteHeadingRelative);

        // Negatives are first clamped to 0. A wall behind the heading at positive distance gets a
        // negative divisor and so a negative result, which getMinStraight skips; a zero component
        // divides to an infinity.
        north = Math.max(0, north) / cos;
        east = Math.max(0, east) / sin;
        south = Math.max(0, south) / -cos;
        west = Math.max(0, west) / -sin;
    }

    public double getMinStraight() {
        double min = Double.POSITIVE_INFINITY;
        if (north >= 0 && north < min) min = north;
        if (east >= 0 && east < min) min = east;
        if (south >= 0 && south < min) min = south;
        if (west >= 0 && west < min) min = west;
        return min;
    }
}
