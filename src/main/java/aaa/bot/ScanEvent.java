/*
 * Holds a scanned robot's data in one reusable, mutable object and adds that robot's absolute x
 * and y, computed from the scanner's own position.
 */
package aaa.bot;

import aaa.util.$;

import robocode.ScannedRobotEvent;

/**
 * Mutable analog of ScannedRobotEvent
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class ScanEvent {
   private long time;
   private String name;
   private double energy;
   private double x;
   private double y;
   private double heading;
   private double bearing;
   private double distance;
   private double velocity;

   private void setScanEvent(long time, String name, double energy, double x, double y, double heading, double bearing, double distance, double velocity) {
      this.time = time;
      this.name = name;
      this.energy = energy;
      this.x = x;
      this.y = y;
      this.heading = heading;
      this.bearing = bearing;
      this.distance = distance;
      this.velocity = velocity;
   }

   void setScanEvent(Bot bot, ScannedRobotEvent e) {
      // Robocode angles grow clockwise from north, so x uses the sine and y the cosine of the
      // absolute bearing: a bot at (100, 100) with heading 0 that sees a robot at bearing π/2 and
      // distance 50 places it at (150, 100).
      double absoluteBearing = $.normalRelativeAngle(bot.getBodyHeading() + e.getBearingRadians());
      double x = bot.getX() + Math.sin(absoluteBearing) * e.getDistance();
      double y = bot.getY() + Math.cos(absoluteBearing) * e.getDistance();

      // The bearing stored is the relative value from the event, not the absolute one computed
      // above.
      setScanEvent(e.getTime(), e.getName(), e.getEnergy(), x, y, e.getHeadingRadians(), e.getBearingRadians(), e.getDistance(), e.getVelocity());
   }

   public long getTime() {
      return time;
   }

   public String getName() {
      return name;
   }

   public double getEnergy() {
      return energy;
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public double getHeading() {
      return heading;
   }

   public double getBearing() {
      return bearing;
   }

   public double getDistance() {
      return distance;
   }

   public double getVelocity() {
      return velocity;
   }
}
