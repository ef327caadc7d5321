/*
 * Moves a destination lying outside a rectangle onto the wall it crossed, at distance stick from
 * pos, repeating while $.nonStrictContains reports dest outside. latDir picks the direction along
 * the wall, with signs flipped per wall so a positive latDir runs clockwise with y up: east along
 * the north wall, south along the east, west along the south, north along the west.
 */
package aaa.util;

import aaa.bot.Log;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Wall smoothing: pulls a destination outside the field back onto the nearest wall.
 */
public final class WallSmooth {
    public static void smooth(Rectangle2D rect, Point2D pos, @Output Point2D dest, double latDir, double stick) {
        int counter = 0;

        while (!$.nonStrictContains(rect, dest)) {
            // counter reaches 5 on the fifth pass, so at most four adjustments happen before
            // logging and returning with dest still outside.
            if (++counter >= 5) {
                Log.debug.printf("WallSmooth Infinite Loop %s", dest);
                new Exception().printStackTrace();
                return;
            } else if (dest.getY() > rect.getMaxY()) { // intersects north wall
                double d = rect.getMaxY() - pos.getY();
                // Example: pos 10 below the north wall with stick 26 gives an offset of sqrt(676 -
                // 100) = 24 along the wall; stick must be at least d for a real root.
                dest.setLocation(pos.getX() + latDir * Math.sqrt(stick * stick - d * d), rect.getMaxY());
            } else if (dest.getX() > rect.getMaxX()) { // intersects east wall
                double d = rect.getMaxX() - pos.getX();
                dest.setLocation(rect.getMaxX(), pos.getY() + -latDir * Math.sqrt(stick * stick - d * d));
            } else if (dest.getY() < rect.getMinY()) { // intersects south wall
                double d = pos.getY() - rect.getMinY();
                dest.setLocation(pos.getX() + -latDir * Math.sqrt(stick * stick - d * d), rect.getMinY());
            } else if (dest.getX() < rect.getMinX()) { // intersects west wall
                double d = pos.getX() - rect.getMinX();
                dest.setLocation(rect.getMinX(), pos.getY() + latDir * Math.sqrt(stick * stick - d * d));
            }
        }
    }
}
