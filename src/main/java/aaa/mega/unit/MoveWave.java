package aaa.mega.unit;

import aaa.util.DebugGraphics;
import aaa.util.V2;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.Rules;

/**
 * Holds an immutable wave, fired at fireTime from source, whose speed and corner distance are
 * fixed when it is built.
 */
final class MoveWave implements Wave {
    private final long fireTime;
    private final double power;
    private final V2 source;
    private final double sourceError;
    private final double speed;

    /**
     * Squared distance, so it is compared against squared distances without a square root.
     */
    private final double distSqToCorner;

    MoveWave(long fireTime, double power, V2 source, double sourceError, BattleField battleField){
        this.fireTime = fireTime;
        this.power = power;
        this.source = source;
        this.sourceError = sourceError;
        // Robocode's bullet speed is 20 - 3 × power, so power 2 gives 14 per tick.
        this.speed = Rules.getBulletSpeed(power);
        // Computed once here because source never changes.
        this.distSqToCorner = battleField.distSqToFurthestCorner(source);
    }

    @Override
    public long getFireTime() {
        return fireTime;
    }

    @Override
    public double getPower() {
        return power;
    }

    @Override
    public V2 getSource() {
        return source;
    }

    @Override
    public double getSourceError() {
        return sourceError;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public double getDistanceSqToFurthestCorner(BattleField battleField) {
        // Returns the value cached at construction from the constructor's battlefield; the
        // argument is not read.
        return distSqToCorner;
    }

    // debug

    public void paint(Graphics2D g, long time) {
        // A start of 0 with a 2π extent makes each arc a full circle.
        double startRadians = 0;
        double extendRadians = 2 * Math.PI;

        V2 source = getSource();
        double radius = getTraveled(time);
        g.setColor(new Color(1.0f, 1.0f, 0.0f, 0.5f));
        // Half-transparent yellow circle whose radius is the uncertainty in the source position.
        g.draw(DebugGraphics.getArc(source, getSourceError(), startRadians, extendRadians));
        g.setColor(new Color(0.0f, 0.0f, 0.0f, 0.5f));
        // Half-transparent black circle at the distance the wave has travelled by time.
        g.draw(DebugGraphics.getArc(source, radius, startRadians, extendRadians));

    }

}
