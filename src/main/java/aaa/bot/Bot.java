/*
 * Defines the robot operations the rest of the code relies on: queued turn, move and fire
 * commands, colors, and reads of the robot's current state and of the battlefield.
 */
package aaa.bot;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

import robocode.Bullet;

public interface Bot {
    void setTurnBody(double radians);

    void setTurnGun(double radians);

    void setTurnRadar(double radians);

    void setMove(double distance);

    /**
     * Annotated nullable, so callers must handle a null Bullet.
     */
    @Nullable
    Bullet setFire(double power);

    void setColor(Color bodyColor, Color gunColor, Color radarColor);

    void setColor(Color robotColor);

    boolean isPainting();

    double getX();

    double getY();

    double getBodyHeading();

    double getGunHeading();

    double getRadarHeading();

    double getEnergy();

    double getVelocity();

    double getGunHeat();

    double getDistanceRemaining();

    double getBodyTurnRemaining();

    double getGunTurnRemaining();

    double getRadarTurnRemaining();

    int getOthers();

    long getTime();

    int getRoundNum();

    double getBattleFieldWidth();

    double getBattleFieldHeight();

    String getName();
}
