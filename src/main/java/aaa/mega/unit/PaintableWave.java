/*
 * A Wave that can draw itself: one circle with the source-error radius around the source, and one
 * with the distance traveled at the given time. The default paint uses half-transparent red and
 * grey.
 */
package aaa.mega.unit;

import aaa.util.DebugGraphics;
import aaa.util.V2;

import java.awt.Color;
import java.awt.Graphics2D;

public interface PaintableWave extends Wave {
    default void paint(Graphics2D g, long time) {
        paintWave(this, g, time, new Color(1, 0, 0, 0.5f), new Color(0.5f, 0.5f, 0.5f, 0.5f));
    }

    static void paintWave(PaintableWave wave, Graphics2D g, long time, Color sourceErrorColor, Color waveColor) {
        // 0 to 2π draws a full circle rather than an arc.
        V2 source = wave.source();
        double radius = wave.traveledAt(time);
        g.setColor(sourceErrorColor);
        g.draw(DebugGraphics.getArc(source, wave.sourceError(), 0, 2 * Math.PI));
        g.setColor(waveColor);
        g.draw(DebugGraphics.getArc(source, radius, 0, 2 * Math.PI));
    }
}
