package aaa.util;

import robocode.Rules;

/**
 * Predicts how a tank's heading and velocity change within one tick.
 */
public final class Predictor {
    private static final double MAX_ACCELERATION = 1.0;
    private static final double MAX_DECELERATION = 2.0;
    private static final double MAX_VELOCITY = 8.0;

    /**
     * Predict a new heading from current heading by the specified turn
     * given current velocity.
     * @param heading - the current heading of the tank.
     * @param turn - the amount to turn clockwise, in radians.
     * @param velocity - the velocity of the tank under prediction.
     * @return The new heading that the tank will have, in radians.
     */
    public static double getNewHeading(double heading, double turn, double velocity) {
        // Larger speed gives a smaller turn rate, so the limit must use the current velocity.
        double absTurnLimit = Rules.getTurnRateRadians(velocity);
        double delta = Math.signum(turn) * Math.min(Math.abs(turn), absTurnLimit);
        return heading + delta;
    }

    /**
     * Gets a new velocity, based on maximum velocity and the goal distance required.
     * @param velocity - the current velocity.
     * @param distance - the goal distance to travel.
     * @param maxVelocity - the maximum velocity to not exceed.
     * @return The velocity the body will have after one tick.
     */
    public static double getNewVelocity(double velocity, double distance, double maxVelocity) {
        // Mirrors negative distances so only the forward case is handled below.
        if (distance < 0) return -getNewVelocity(-velocity, -distance, maxVelocity);

        double goalVel = (distance == Double.POSITIVE_INFINITY ? maxVelocity
                : Math.min(getMaxVelocity(distance), maxVelocity));
        // Each tick velocity may rise by at most 1 or fall by at most 2.
        if (velocity >= 0) {
            return Math.max(velocity - MAX_DECELERATION, Math.min(goalVel, velocity + MAX_ACCELERATION));
        } else { // we're moving in the wrong direction
            // While moving backwards, braking may cross zero within one tick; maxDecel covers the
            // part spent braking plus the part spent accelerating.
            return Math.max(velocity - MAX_ACCELERATION, Math.min(goalVel, velocity + maxDecel(-velocity)));
        }
    }

    /**
     * Calculates the maximum velocity achievable at a certain distance from target.
     * @param distance the distance to the target
     * @return the max velocity possible
     */
    private static double getMaxVelocity(double distance) {
        // for each turn, skipped = turnCount; turnCount++; extraDist += skipped
        // distance = extraDist + speed where speed is the max possible in
        // turnCount turns.

        double decelTime = Math.max(1, Math.ceil( // sum of 0... decelTime, solving for time:
                (Math.sqrt((4 * 2 / MAX_DECELERATION) * distance + 1) - 1) / 2));

        // An infinite distance makes decelTime infinite, and the formula below would give NaN.
        if (decelTime == Double.POSITIVE_INFINITY) return MAX_VELOCITY;

        double decelDist = (decelTime / 2) * (decelTime - 1) * MAX_DECELERATION; // sum of 0... decelTime
        // For distance 10: decelDist = 1.5*2*2 = 6, result = 2*2 + 4/3 ≈ 5.33.
        return ((decelTime - 1) * MAX_DECELERATION) + ((distance - decelDist) / decelTime);
    }

    /**
     * Calculates the maximum possible deceleration based on current speed.
     * @param speed The current absolute value of the speed, greater or equal to 0.
     * @return the maximum deceleration for this tick, greater or equal to 0.
     */
    private static double maxDecel(double speed) {
        double decelTime = speed / MAX_DECELERATION; // how long till we hit 0 velocity
        // For speed 1: half a tick braking, then half accelerating: 2*0.5 + 1*0.5 = 1.5.
        double accelTime = (1 - decelTime); // how long till we start going the wrong way

        return MAX_DECELERATION * Math.min(1, decelTime) + // if decelerating the whole time... decelerate.
                MAX_ACCELERATION * Math.max(0, accelTime); // if accelerating, add
    }
}
