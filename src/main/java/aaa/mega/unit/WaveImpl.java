/*
 * An immutable enemy wave that fixes its bullet speed and the squared distance from its source to
 * the field's furthest corner at construction, and paints itself with fixed colors.
 */
package aaa.mega.unit;

import aaa.util.V2;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.Rules;

final class WaveImpl implements PaintableWave {

    private final Unit firer;
    private final long fireTime;
    private final double power;
    private final V2 source;
    private final double sourceError;
    private final double speed;
    private final double distSqToCorner;

    /**
     * field is read only here; the cached corner distance is returned later whatever field is
     * passed, including the null from UnitManager's onUpdated.
     */
    WaveImpl(Unit firer, long fireTime, double power, V2 source, double sourceError, BattleField field) {
        this.firer = firer;
        this.fireTime = fireTime;
        this.power = power;
        this.source = source;
        this.sourceError = sourceError;
        this.speed = Rules.getBulletSpeed(power);
        this.distSqToCorner = field.distSqToFurthestCorner(source);
    }

    @Override
    public Unit firer() {
        return firer;
    }

    @Override
    public long fireTime() {
        return fireTime;
    }

    @Override
    public double power() {
        return power;
    }

    @Override
    public V2 source() {
        return source;
    }

    @Override
    public double sourceError() {
        return sourceError;
    }

    @Override
    public double speed() {
        return speed;
    }

    @Override
    public double distanceSqToFurthestCorner(BattleField field) {
        return distSqToCorner;
    }

    @Override
    public void paint(Graphics2D g, long time) {
        // Half-transparent yellow is used for the error band and half-transparent black for the
        // wave, both created on each paint call.
        Color errColor = new Color(1, 1, 0, 0.5f);
        Color waveColor = new Color(0, 0, 0, 0.5f);
        PaintableWave.paintWave(this, g, time, errColor, waveColor);
    }

}
