/*
 * Mutable 2D point implementing V2, with setters and moves along an angle.
 */
package aaa.util;

public final class V implements V2 {
    public double x, y;

    public V() {
        this(0, 0);
    }

    public V(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double x() {
        return x;
    }

    @Override
    public double y() {
        return y;
    }

    public void set_(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set_(V2 v) {
        set_(v.x(), v.y());
    }

    @Override
    public String toString() {
        return String.format("(%g, %g)", x, y);
    }

    public void project_(double phi, double dist) {
        phi = U.normrel(phi);
        // The angle follows U.phi: sine feeds x and cosine feeds y, so phi 0 moves along +y and
        // pi/2 along +x; phi is normalized with U.normrel before the in-bound FastMath calls.
        x += dist * FastMath.sinInBound(phi);
        y += dist * FastMath.cosInBound(phi);
    }

    public void setproject_(V2 v, double phi, double dist) {
        phi = U.normrel(phi);
        x = v.x() + dist * FastMath.sinInBound(phi);
        y = v.y() + dist * FastMath.cosInBound(phi);
    }
}
