/*
 * Fire tick, bullet power, source point and source error of a wave.
 */
package aaa.mega.move;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

interface Wave {
    long getFireTime();

    double getPower();

    @NotNull Point2D getSource();

    double getSourceError();
}
