/*
 * Snapshot of the robot's own status copied from a RobotStatus: round, tick, energy, heading in
 * radians, velocity and position. pos is one Point2D that assignRobotStatus overwrites in place,
 * so anyone holding it sees each update.
 */
package aaa.mega.move;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

import robocode.RobotStatus;

final class BotStatus {
    int roundNum;
    long time;
    double energy;
    double heading;
    double velocity;
    final @NotNull Point2D pos = new Point2D.Double();

    int getRoundNum() {
        return roundNum;
    }

    long getTime() {
        return time;
    }

    double getEnergy() {
        return energy;
    }

    double getHeading() {
        return heading;
    }

    double getVelocity() {
        return velocity;
    }

    @NotNull Point2D getPos() {
        return pos;
    }

    void assignRobotStatus(RobotStatus status) {
        roundNum = status.getRoundNum();
        time = status.getTime();
        energy = status.getEnergy();
        heading = status.getHeadingRadians();
        velocity = status.getVelocity();
        pos.setLocation(status.getX(), status.getY());
    }
}
