/*
 * Lets unit tests drive a component tree without Robocode's engine. start wires the tree and
 * raises the battle and round init events, and each turn call then replays one tick's events in
 * order. The tree's commands land in public fields that tests read back, while tests move the
 * clock and the robot by writing the same fields, which status() and the getters read at call
 * time. setFire is the only command that calls back into the tree, raising onBulletFired before it
 * returns.
 */
package aaa.bot;

import java.awt.Color;
import java.lang.reflect.Constructor;

import robocode.Bullet;
import robocode.Condition;
import robocode.CustomEvent;
import robocode.RobotStatus;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;

/**
 * A test's robot: a Bot whose state the test sets and whose commands it reads, and the events that
 * Robocode would hand the robot in a turn, delivered to a component tree in Robocode's order.
 */
public final class FakeBot implements Bot {
    /**
     * The robot starts at the centre of the 800 by 600 field the getters report, with full energy.
     * No turn moves the robot or cools the gun, so a test that wants motion or cooling writes
     * these fields itself.
     */
    public double x = 400, y = 300, bodyHeading, gunHeading, radarHeading, energy = 100, velocity, gunHeat;
    public double distanceRemaining, gunTurnRemaining;
    public int others = 1, roundNum;
    public long time;
    public boolean painting;
    /**
     * Each is null until the tree issues that command, so a test can assert that no turn, move or
     * shot was ordered. A value stays until the next command overwrites it or the test clears it.
     */
    public Double turnBody, turnGun, turnRadar, move, firedPower;
    /**
     * Only start sets this, and turn and setFire call into it, so both need start to have run
     * first.
     */
    private Component root;

    /** Hands the bot to the tree as Robocode's start does: composites first, then battle and round init. */
    public static FakeBot start(ComposedComponent root) {
        FakeBot bot = new FakeBot();
        bot.root = root;
        root.initComponentInternal(bot);
        root.onInitBattle(bot);
        root.onInitRound(bot.status());
        return bot;
    }

    /** One turn: status, the fire window, the scans, then the turn-ended event. */
    public void turn(ScanEvent... scans) {
        // The status event comes first, so components see this tick's position and time before the
        // fire window and the scans.
        root.onStatus(status());
        root.onCanFireBullet();
        for (ScanEvent scan : scans) {
            root.onScannedRobot(scan);
        }
        // A condition that always holds stands for the end-of-turn custom event. The same event
        // object, stamped with the current time, goes to onUpdated and then to onTurnEnded.
        CustomEvent end = new CustomEvent(new Condition("end") {
            @Override
            public boolean test() {
                return true;
            }
        });
        end.setTime(time);
        root.onUpdated(end);
        root.onTurnEnded(end);
    }

    public StatusEvent status() {
        try {
            // RobotStatus has no public constructor, so the declared one is opened by reflection
            // and filled from this bot's fields. Any reflective failure becomes an AssertionError,
            // so the test fails instead of running without a status.
            Constructor<RobotStatus> c = RobotStatus.class.getDeclaredConstructor(double.class, double.class, double.class,
                    double.class, double.class, double.class, double.class, double.class, double.class, double.class,
                    double.class, double.class, int.class, int.class, int.class, int.class, long.class);
            c.setAccessible(true);
            StatusEvent e = new StatusEvent(c.newInstance(energy, x, y, bodyHeading, gunHeading, radarHeading, velocity, 0.0,
                    0.0, gunTurnRemaining, distanceRemaining, gunHeat, others, 0, roundNum, 10, time));
            e.setTime(time);
            return e;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What this bot would see scanning a robot at (ex, ey). */
    public ScanEvent scan(String name, double energy, double ex, double ey, double heading, double velocity) {
        // Robocode headings run clockwise from north, so atan2(dx, dy) gives the absolute bearing,
        // and subtracting the body heading makes it relative. For example, an enemy at (400, 500)
        // seen from (400, 300) with heading 0 gives bearing 0 and distance 200.
        double bearing = Math.atan2(ex - x, ey - y) - bodyHeading;
        ScannedRobotEvent e = new ScannedRobotEvent(name, energy, bearing, Math.hypot(ex - x, ey - y), heading, velocity, false);
        e.setTime(time);
        ScanEvent scan = new ScanEvent();
        scan.setScanEvent(this, e);
        return scan;
    }

    @Override public void setTurnBody(double radians) { turnBody = radians; }
    @Override public void setTurnGun(double radians) { turnGun = radians; }
    @Override public void setTurnRadar(double radians) { turnRadar = radians; }
    @Override public void setMove(double distance) { move = distance; }

    @Override
    public Bullet setFire(double power) {
        // As in Robocode, a hot gun refuses the shot and returns null, leaving energy, firedPower
        // and heat untouched.
        if (gunHeat > 0) {
            return null;
        }
        // A shot costs its power in energy and heats the gun by Rules.getGunHeat, which is 1.4 for
        // power 2. The tree then hears of the shot together with the energy left after it.
        firedPower = power;
        energy -= power;
        gunHeat = Rules.getGunHeat(power);
        Bullet bullet = new Bullet(gunHeading, x, y, power, getName(), null, true, 1);
        root.onBulletFired(new BulletFiredEvent(time, bullet, energy));
        return bullet;
    }

    @Override public void setColor(Color bodyColor, Color gunColor, Color radarColor) { }
    @Override public void setColor(Color robotColor) { }
    @Override public boolean isPainting() { return painting; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getBodyHeading() { return bodyHeading; }
    @Override public double getGunHeading() { return gunHeading; }
    @Override public double getRadarHeading() { return radarHeading; }
    @Override public double getEnergy() { return energy; }
    @Override public double getVelocity() { return velocity; }
    @Override public double getGunHeat() { return gunHeat; }
    @Override public double getDistanceRemaining() { return distanceRemaining; }
    /**
     * Body and radar turns always read as finished.
     */
    @Override public double getBodyTurnRemaining() { return 0; }
    @Override public double getGunTurnRemaining() { return gunTurnRemaining; }
    @Override public double getRadarTurnRemaining() { return 0; }
    @Override public int getOthers() { return others; }
    @Override public long getTime() { return time; }
    @Override public int getRoundNum() { return roundNum; }
    @Override public double getBattleFieldWidth() { return 800; }
    @Override public double getBattleFieldHeight() { return 600; }
    @Override public String getName() { return "me"; }
}
