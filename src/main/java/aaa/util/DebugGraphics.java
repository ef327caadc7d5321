/*
 * Builds java.awt shapes for debug drawing: open arcs and circles centred on a Point2D or V2. Arc
 * angles come in as radians and are converted to the degrees Arc2D expects.
 */
package aaa.util;

import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import static java.lang.Math.PI;
import static java.lang.Math.toDegrees;

public final class DebugGraphics {
    public static Arc2D getArc(Point2D source, double radius, double startRadians, double extendRadians) {
        return getArc2D(source.getX(), source.getY(), radius, startRadians, extendRadians);
    }

    public static Arc2D getArc(V2 source, double radius, double startRadians, double extendRadians) {
        return getArc2D(source.x(), source.y(), radius, startRadians, extendRadians);
    }

    /**
     * The bounding box starts at the centre minus r and is 2r on each side.
     */
    public static Ellipse2D getCircle(Point2D pos, double r) {
        return new Ellipse2D.Double(pos.getX() - r, pos.getY() - r, r * 2, r * 2);
    }

    public static Ellipse2D getCircle(V2 pos, double r) {
        return new Ellipse2D.Double(pos.x() - r, pos.y() - r, r * 2, r * 2);
    }

    private static Arc2D getArc2D(double x, double y, double radius, double startRadians, double extendRadians) {
        final Arc2D circle = new Arc2D.Double();
        // The start angle is shifted by -PI/2 before conversion, so a start of PI/2 lands on
        // Arc2D's 0-degree direction; the extent is converted without a shift.
        circle.setArcByCenter(x, y, radius, toDegrees(startRadians - PI / 2), toDegrees(extendRadians), Arc2D.OPEN);
        return circle;
    }
}
