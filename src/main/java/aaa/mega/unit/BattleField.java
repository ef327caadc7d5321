/*
 * Describes a width by height field and finds the largest squared distance from a point to any of
 * its four corners.
 */
package aaa.mega.unit;

import aaa.util.U;
import aaa.util.V;
import aaa.util.V2;

public final class BattleField {

    public final double width;
    public final double height;
    private final V2[] corners;

    public BattleField(double width, double height) {
        this.width = width;
        this.height = height;
        corners = new V2[]{
                new V(0, 0),
                new V(0, height),
                new V(width, 0),
                new V(width, height)
        };
    }

    public double distSqToFurthestCorner(V2 pos) {
        // Starting at 0 is valid because squared distances are never negative; for point (0,0) on
        // an 800 by 600 field the result is 800² + 600² = 1,000,000.
        double maxDistSq = 0;
        for (V2 corner : corners) {
            double distSq = U.distsq(corner, pos);
            if (distSq > maxDistSq) {
                maxDistSq = distSq;
            }
        }
        return maxDistSq;
    }
}
