/*
 * Read-only view of a 2D point's x and y coordinates.
 */
package aaa.util;

@SuppressWarnings("unused")
public interface V2 {
    double x();

    double y();
}
