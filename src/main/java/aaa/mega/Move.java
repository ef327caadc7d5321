/*
 * Decides how the bot moves each turn in a melee battle and keeps track of when enemies probably
 * fired. Each enemy keeps a tracked energy and a history of scans. An energy loss that our bullet
 * or a collision does not explain, and that happens while its gun could be cool, counts as a shot.
 * That shot becomes a wave placed at the enemy's interpolated position, and the wave is dropped
 * once it has passed our position. On each update, MeleeSurfing builds candidate destinations
 * (anti-gravity, wall-smoothed, wall-leaving, orbital, random and the previous one), scores them
 * with evaluateDest and drives toward the lowest-risk one. The pooled points borrowed from
 * pointPool in that update are all returned in a finally block.
 */
package aaa.mega;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.ComposedComponent;
import aaa.bot.Log;
import aaa.bot.ScanEvent;
import aaa.util.$;
import aaa.util.InterpolatableRecent;
import aaa.util.Output;
import aaa.util.Pool;
import aaa.util.WallDistance;
import aaa.util.WallSmooth;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import robocode.BulletHitEvent;
import robocode.CustomEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotStatus;
import robocode.Rules;
import robocode.StatusEvent;
import robocode.util.Utils;

final class Move extends ComposedComponent {
    private static final boolean PAINT_MELEE = false;
    /**
     * When true, WaveManager.onPaint draws each tracked wave and its source error circle.
     */
    private static final boolean PAINT_WAVE = true;
    private static final boolean DEBUG_ENERGY_DROP = false;

    /**
     * Fallback value passed to getNearestInterpolated; it is compared by identity afterward to
     * detect that no real scan was used.
     */
    private static final MoveEnemyScan DEFAULT_MOVE_ENEMY_SCAN = new MoveEnemyScan();

    /**
     * Capacity 15 matches onUpdated, which pushes exactly 15 points and pops the same 15 in its
     * finally block.
     */
    private final Pool<Point2D> pointPool = new Pool<>(15, new Pool.Factory<Point2D>() {
        @NotNull
        @Override
        public Point2D build() {
            return new Point2D.Double();
        }
    });

    /**
     * Creates one MoveEnemy per enemy name; MeleeSurfing iterates these records for positions and
     * energies.
     */
    private final EnemyManager<MoveEnemy> enemies = new EnemyManager<>(new EnemyManager.EnemyFactory<MoveEnemy>() {
        @NotNull
        @Override
        public MoveEnemy create(@NotNull String name) {
            return new MoveEnemy(name);
        }
    });

    @Override
    protected void initComponent(Bot bot) {
        this.bot = bot;

        addComponent(enemies);
        addComponent(waves);

        addComponent(new MeleeSurfing());
    }

    private Bot bot;

    /**
     * Per-enemy state: last scanned position, the energy the enemy is expected to have, the
     * inferred time and power of its last shot, and a scan history for looking up its position at
     * a past turn.
     */
    private class MoveEnemy implements EnemyManager.Enemy {
        private final String name;

        MoveEnemy(String name) {
            this.name = name;
        }

        /**
         * Up to 200 recent scans, used to estimate where the enemy stood at an inferred fire time
         * that may fall between scans.
         */
        private final InterpolatableRecent<MoveEnemyScan> scans = new InterpolatableRecent<>(200, new Pool.Factory<MoveEnemyScan>() {
            @NotNull
            @Override
            public MoveEnemyScan build() {
                return new MoveEnemyScan();
            }
        });

        /**
         * time is the last scan time; detectEnergyTime is the last time any energy reading (scan,
         * our bullet hit, collision) was compared.
         */
        long time;
        long detectEnergyTime;

        final Point2D pos = new Point2D.Double();
        double energy;

        /**
         * lastFireTime of 0 means no shot has been inferred yet; getHeatLastFireTime then assumes
         * the starting gun heat of 3.
         */
        long lastFireTime;
        double lastPower;
        final Point2D lastSource = new Point2D.Double();

        @Override
        public void onBeforeFirstScan() {
            time = 0;
            energy = 100.0;
            lastFireTime = 0;
        }

        @Override
        public void onBulletHit(BulletHitEvent e) {
            final double newEnergy = e.getEnergy();
            final long time = e.getTime();

            energy -= Rules.getBulletDamage(e.getBullet().getPower());

            detectEnergyDrop(newEnergy, time);
        }

        @Override
        public void onHitRobot(HitRobotEvent e) {
            final double newEnergy = e.getEnergy();
            final long time = e.getTime();

            energy -= Rules.ROBOT_HIT_DAMAGE;

            detectEnergyDrop(newEnergy, time);
        }

        @Override
        public void onHitByBullet(HitByBulletEvent e) {
            energy += Rules.getBulletHitBonus(e.getBullet().getPower());
        }

        @Override
        public void onScan(ScanEvent e) {
            final long lastScanTime = time;
            time = e.getTime();

            pos.setLocation(e.getX(), e.getY());

            {
                detectEnergyDrop(e.getEnergy(), e.getTime());
            }

            {
                final MoveEnemyScan scan = scans.add();
                scan.setScan(e.getTime(), pos);
            }
        }

        // assume called after energy update
        private void detectEnergyDrop(final double newEnergy, final long time) {
            final long lastDetectEnergyTime = detectEnergyTime;
            detectEnergyTime = time;

            final double energyDrop = -(newEnergy - energy);
            energy = newEnergy;

            final long latestPossibleFireTime = time - 1; // at the time of getting energy equivalent to enemy firing, enemy has 1 turn to fire (set gun heat >= 0)

            handleEnergyDrop(lastDetectEnergyTime, energyDrop, latestPossibleFireTime);
        }

        /**
         * A drop is taken as a shot only if it lies in (0, 3.1) and the gun could be cool by the
         * latest possible fire turn. The fire turn is found by cooling the gun 0.1 per turn from
         * the last shot; it may not be earlier than the previous energy reading. Example: power 2
         * at t=100 gives heat 1.4, cool at t=114; if the previous reading was at t=120, the shot
         * is placed at t=120.
         */
        private void handleEnergyDrop(final long lastDetectEnergyTime, double energyDrop, final long latestPossibleFireTime) {
            if (!(0 < energyDrop && energyDrop < Rules.MAX_BULLET_POWER + 0.1)) {
                return;
            } else {
                final double lowestHeat = getHeat(latestPossibleFireTime);
                // The tiny threshold absorbs floating error; 1.4 minus fourteen steps of 0.1 need
                // not come out as exactly zero.
                if (!(lowestHeat < 0.00000001)) {
                    return;
                }
            }

            // Drops between 3 and 3.1 are clamped to power 3, and drops below 0.1 are raised to
            // 0.1.
            final double power = $.limit(Rules.MIN_BULLET_POWER, energyDrop, Rules.MAX_BULLET_POWER);

            {
                // earliest turn at which the gun has cooled down since the last shot
                double tempHeat = getHeatLastFireTime();
                long coolTime = lastFireTime;

                // The loop stops at latestPossibleFireTime even if the heat is still positive, so
                // coolTime never passes that turn.
                while (coolTime < latestPossibleFireTime) {
                    coolTime++;
                    tempHeat -= 0.1;
                    if (tempHeat < 0.00000001) {
                        break;
                    }
                }

                final long earliestFireTime = lastDetectEnergyTime;

                if (coolTime < earliestFireTime) {
                    lastFireTime = earliestFireTime;
                } else {
                    lastFireTime = coolTime;
                }
            }

            lastPower = power;

            // The position and error are copied into lastSource and sourceError before
            // popInterpolated is called, and only those copies are used afterward.
            final MoveEnemyScan interpolated = scans.getNearestInterpolated(lastFireTime, DEFAULT_MOVE_ENEMY_SCAN);
            if (interpolated == DEFAULT_MOVE_ENEMY_SCAN) {
                Log.debug.printf("DEFAULT_MOVE_ENEMY_SCAN should never be returned");
            }

            lastSource.setLocation(interpolated.pos);
            final double sourceError = interpolated.posError;
            scans.popInterpolated();

            onEnemyFire(lastFireTime, power, lastSource, sourceError);
        }

        /**
         * Takes a pooled wave from the wave manager and overwrites all of its fields, since pooled
         * waves may hold old values.
         */
        private void onEnemyFire(long fireTime, double power, Point2D source, double sourceError) {
            final MoveWave wave = waves.add();
            wave.setWave(fireTime, power, source, sourceError);
        }

        /**
         * Cools linearly by 0.1 per turn from the last inferred shot and is not clamped at zero,
         * so callers compare against a small threshold. For time not after lastFireTime the heat
         * at the shot is returned.
         */
        private double getHeat(final long time) {
            double heat = getHeatLastFireTime();
            for (long i = lastFireTime; i < time; ++i) {
                heat -= 0.1;
            }
            return heat;
        }

        /**
         * After a real shot the heat is 1 + power/5, for example 1.6 for power 3.
         */
        private double getHeatLastFireTime() {
            final double heatLastFireTime;
            if (lastFireTime == 0) {
                // initially gun heat is 3.0
                heatLastFireTime = 3;
            } else {
                heatLastFireTime = Rules.getGunHeat(lastPower);
            }
            return heatLastFireTime;
        }
    }

    /**
     * Mutable wave record reused from the pool; setWave must fill every field before the wave is
     * read.
     */
    private class MoveWave implements WaveManager.Wave {
        long fireTime;
        double power;
        private final Point2D source = new Point2D.Double();
        private double sourceError;

        void setWave(long fireTime, double power, Point2D source, double sourceError) {
            this.fireTime = fireTime;
            this.power = power;
            this.source.setLocation(source);
            this.sourceError = sourceError;
        }

        @Override
        public long getFireTime() {
            return fireTime;
        }

        @Override
        public double getPower() {
            return power;
        }

        @NotNull
        @Override
        public Point2D getSource() {
            return source;
        }

        @Override
        public double getSourceError() {
            return sourceError;
        }
    }

    /**
     * Holds up to 400 active waves, caches our status each turn for painting and removal, and
     * drops each wave once its front has passed our position.
     */
    private static class WaveManager<T extends WaveManager.Wave> implements Component {

        public interface Wave {
            long getFireTime();

            double getPower();

            @NotNull
            Point2D getSource();

            double getSourceError();
        }

        private final Pool<T> waves;

        private WaveManager(Pool.Factory<T> factory) {
            waves = new Pool<>(400, factory);
        }

        public T add() {
            return waves.push();
        }

        @Override
        public void onInitRound(StatusEvent e) {
            waves.clear();
        }

        private final BotStatus status = new BotStatus();

        @Override
        public void onStatus(StatusEvent e) {
            status.assignRobotStatus(e.getStatus());
        }

        /**
         * Draws two circles per wave around its source: red with the source error as radius, and
         * grey with the distance the bullet has covered by the cached status time.
         */
        @Override
        public void onPaint(Graphics2D g) {
            if (PAINT_WAVE) {
                for (T wave : waves) {
                    final double startRadians = 0.0;
                    final double extendRadians = 2 * Math.PI;
                    final Point2D source = wave.getSource();
                    final double radius = getTraveled(wave, status.getTime());
                    g.setColor(new Color(1, 0, 0, 0.5f));
                    g.draw(getCircle(source, wave.getSourceError(),
                            0, 2 * Math.PI
                    ));
                    g.setColor(new Color(0.5f, 0.5f, 0.5f, 0.5f));
                    g.draw(getCircle(source, radius,
                            startRadians, extendRadians
                    ));
                }
            }
        }

        /**
         * Angles are converted to degrees for setArcByCenter. With the 360-degree extent used
         * here, the start offset has no visible effect.
         */
        private Arc2D getCircle(Point2D source, double radius, double startRadians, double extendRadians) {
            final Arc2D circle = new Arc2D.Double();
            //noinspection SuspiciousNameCombination
            circle.setArcByCenter(source.getX(), source.getY(), radius,
                    Math.toDegrees(startRadians - Math.PI / 2),
                    Math.toDegrees(extendRadians),
                    Arc2D.OPEN
            );
            return circle;
        }

        @Override
        public void onTurnEnded(CustomEvent e) {
            for (Iterator<T> iterator = waves.iterator(); iterator.hasNext(); ) {
                final T wave = iterator.next();

                final double bulletSpeed = getBulletSpeed(wave);
                final double traveled = getTraveled(wave, e.getTime());
                if (
                        $.sqIfPositive(traveled + bulletSpeed - 26 - wave.getSourceError())
                                > $.distanceSq(wave.getSource(), status.getPos())
                ) {
                    iterator.remove();
                }
            }
        }

        /**
         * Speed times turns since firing; this is negative for a time before the fire time.
         */
        private double getTraveled(Wave wave, long time) {
            return getBulletSpeed(wave) * (time - wave.getFireTime());
        }

        private double getBulletSpeed(Wave wave) {
            return Rules.getBulletSpeed(wave.getPower());
        }
    }

    /**
     * Snapshot of our robot's status copied from RobotStatus; the heading is stored in radians.
     */
    private static class BotStatus {
        private int roundNum;
        private long time;
        private double energy;
        private double heading;
        private double velocity;
        private final Point2D pos = new Point2D.Double();

        private int getRoundNum() {
            return roundNum;
        }

        private long getTime() {
            return time;
        }

        private double getEnergy() {
            return energy;
        }

        private double getHeading() {
            return heading;
        }

        private double getVelocity() {
            return velocity;
        }

        @NotNull
        private Point2D getPos() {
            return pos;
        }

        void assignRobotStatus(RobotStatus status) {
            this.roundNum = status.getRoundNum();
            this.time = status.getTime();
            this.energy = status.getEnergy();
            this.heading = status.getHeadingRadians();
            this.velocity = status.getVelocity();
            this.pos.setLocation(status.getX(), status.getY());
        }
    }

    private final WaveManager<MoveWave> waves = new WaveManager<>(new Pool.Factory<MoveWave>() {
        @NotNull
        @Override
        public MoveWave build() {
            return new MoveWave();
        }
    });

    /**
     * One enemy sighting. posError is 0 for a real scan and grows by 8 per turn of distance from
     * the nearest real scan.
     */
    private static class MoveEnemyScan implements InterpolatableRecent.Interpolatable<MoveEnemyScan> {
        private long time;
        private final Point2D pos = new Point2D.Double();
        private double posError;

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void interpolate(@NotNull MoveEnemyScan another, long time, @Output @NotNull MoveEnemyScan interpolated) {
            interpolated.time = time;
            $.assignInterpolate(interpolated.pos, this.pos, another.pos, 1.0 * (time - this.time) / (another.time - this.time));
            interpolated.posError = /* maxV */8 * Math.min(Math.abs(time - this.time), Math.abs(time - another.time));
        }

        @Override
        public void interpolateFuture(long time, @NotNull MoveEnemyScan interpolated, @Nullable MoveEnemyScan older) {
            if (older == null) {
                interpolated.time = time;
                interpolated.pos.setLocation(this.pos);
                interpolated.posError = /* maxV */8 * Math.abs(time - this.time);
            } else {
                interpolate(older, time, interpolated);
            }
        }

        /**
         * A real scan carries no position error.
         */
        private void setScan(long time, Point2D pos) {
            this.time = time;
            this.pos.setLocation(pos);
            this.posError = 0;
        }
    }

    /**
     * Picks a destination each update from several candidate generators and sets the body's move
     * and turn toward it.
     */
    private class MeleeSurfing implements Component {
        /**
         * Records the candidates and the chosen next point each update for debugging; onPaint
         * draws nothing from it.
         */
        private final Pool<Point2D> debugPoints = new Pool<>(100, new Pool.Factory<Point2D>() {
            @NotNull
            @Override
            public Point2D build() {
                return new Point2D.Double();
            }
        });

        private final WallDistance wallDistance = new WallDistance();

        private final Rectangle2D field = new Rectangle2D.Double();
        private final Rectangle2D safeField = new Rectangle2D.Double();

        @Override
        public void onInitBattle(Bot bot) {
            // The safe field is the battlefield inset 20 on every side; an 800x600 field gives
            // (20,20) to (780,580).
            field.setRect(0, 0, bot.getBattleFieldWidth(), bot.getBattleFieldHeight());
            safeField.setRect(field.getX() + 20, field.getY() + 20, field.getWidth() - 40, field.getHeight() - 40);
        }

        @Override
        public void onInitRound(StatusEvent e) {
            lastDest.setLocation(Double.NaN, Double.NaN);
            recentPoses.clear();
            avoidPos = defaultAvoidPos;
            lastDistToNearest = 400;
        }

        @Override
        public void onStatus(StatusEvent e) {
            final RobotStatus status = e.getStatus();
            pos.setLocation(status.getX(), status.getY());

            recentPoses.push().setLocation(pos);

            {
                int count = 0;
                Point2D point = null;
                for (Iterator<Point2D> iterator = recentPoses.descendingIterator(); iterator.hasNext(); ) {
                    point = iterator.next();
                    ++count;

                    if (count >= lastDistToNearest / 11.0) {
                        break;
                    }
                }
                if (point != null) {
                    avoidPos = point;
                }
            }
        }

        /**
         * Current pos
         */
        private final Point2D pos = new Point2D.Double();

        /**
         * Candidate movement destinations
         */
        private final Collection<Point2D> dests = new ArrayList<>();

        /**
         * The last destination
         */
        private final Point2D lastDest = new Point2D.Double();

        private final Pool<Point2D> recentPoses = new Pool<>(1800 + 8291, new Pool.Factory<Point2D>() {
            @NotNull
            @Override
            public Point2D build() {
                return new Point2D.Double();
            }
        });

        /**
         * Used as the avoided point until the first status event sets avoidPos.
         */
        private final Point2D.Double defaultAvoidPos = new Point2D.Double(500, 500);

        @NotNull
        private Point2D avoidPos = defaultAvoidPos;

        @Override
        public void onPaint(Graphics2D g) {
        }

        /**
         * Updated by each onUpdated and read by onStatus to set how far back avoidPos looks.
         */
        private double lastDistToNearest = 400;

        @Override
        public void onUpdated(CustomEvent e) {
            debugPoints.clear();
            dests.clear();

            // Every point pushed here is popped in the finally block, so any change to these
            // pushes must keep the pop count equal.
            final Point2D dest = pointPool.push();

            final Point2D antiGravity = pointPool.push();
            final Point2D antiGravityDest = pointPool.push();

            final Point2D smoothedClockwise = pointPool.push();
            final Point2D smoothedCounterClockwise = pointPool.push();


            final Point2D leaveWall1 = pointPool.push();
            final Point2D leaveWall2 = pointPool.push();
            final Point2D leaveWall3 = pointPool.push();
            final Point2D leaveWall4 = pointPool.push();
            final Point2D leaveWall5 = pointPool.push();
            final Point2D leaveWall6 = pointPool.push();

            final Point2D orbital1 = pointPool.push();
            final Point2D orbital2 = pointPool.push();
            final Point2D randomTemp = pointPool.push();
            final Point2D randomDest = pointPool.push();

            // antiGravity starts at our position and is pushed away from each enemy by energy/100
            // * 500 / (500 + distSq). An enemy at 300 with 100 energy moves it about 0.0055, so
            // only the resulting bearing matters.
            antiGravity.setLocation(pos.getX(), pos.getY());
            try {
                // Holds the squared distance until the square root below.
                double distToNearest = Double.POSITIVE_INFINITY;
                for (MoveEnemy enemy : enemies) {
                    final double distSq = $.distanceSq(pos, enemy.pos);
                    if (distSq < distToNearest) {
                        distToNearest = distSq;
                    }
                    $.assignProject(
                            antiGravity,
                            $.absoluteBearing(pos, enemy.pos),
                            -enemy.energy / 100.0 * 500 / (500 + distSq));
                }
                distToNearest = Math.sqrt(distToNearest);
                this.lastDistToNearest = distToNearest;

                antiGravityDest.setLocation(pos);

                final double antiGravityBearing = $.absoluteBearing(pos, antiGravity);

                if (Double.isNaN(antiGravityBearing)) {
                    Log.debug.printf("antiGravityBearing is NaN");
                }

                // The anti-gravity destination lies 140 along that bearing from our position.
                $.assignProject(antiGravityDest, antiGravityBearing, 140);

                // Offering the previous destination again lets the bot keep its course unless a
                // new point scores lower.
                if (!Double.isNaN(lastDest.getX())) {
                    dests.add(lastDest);
                }

                // An anti-gravity point outside the safe field is smoothed along the wall in both
                // rotation directions. Points heading straight off the wall are then added: 140
                // against and along the mean of the two smoothed offsets, kept only inside the
                // safe field.
                if (!safeField.contains(antiGravityDest)) {
                    smoothedClockwise.setLocation(antiGravityDest);
                    smoothedCounterClockwise.setLocation(antiGravityDest);

                    WallSmooth.smooth(safeField, pos, smoothedClockwise, 1, 140);
                    WallSmooth.smooth(safeField, pos, smoothedCounterClockwise, -1, 140);

                    dests.add(smoothedClockwise);
                    dests.add(smoothedCounterClockwise);

                    boolean wall1 = false;
                    boolean wall2 = false;

                    final double tx = (smoothedClockwise.getX() - pos.getX() + smoothedCounterClockwise.getX() - pos.getX()) / 2;
                    final double ty = (smoothedClockwise.getY() - pos.getY() + smoothedCounterClockwise.getY() - pos.getY()) / 2;

                    final double f = tx * tx + ty * ty;
                    if (f > 0) {
                        final double d = Math.sqrt(f);

                        leaveWall1.setLocation(pos.getX() - tx / d * 140, pos.getY() - ty / d * 140);
                        leaveWall2.setLocation(pos.getX() + tx / d * 140, pos.getY() + ty / d * 140);

                        if ($.nonStrictContains(safeField, leaveWall1)) {
                            dests.add(leaveWall1);
                            wall1 = true;
                        }
                        if ($.nonStrictContains(safeField, leaveWall2)) {
                            dests.add(leaveWall2);
                            wall2 = true;
                        }
                    } else {
                        if (pos.getX() <= safeField.getMinX() + 140) {
                            leaveWall1.setLocation(safeField.getMinX() + 140, pos.getY());
                            dests.add(leaveWall1);
                            wall1 = true;
                        } else if (pos.getX() >= safeField.getMaxX() - 140) {
                            leaveWall1.setLocation(safeField.getMaxX() - 140, pos.getY());
                            dests.add(leaveWall1);
                            wall1 = true;
                        }

                        if (pos.getY() <= safeField.getMinY() + 140) {
                            leaveWall2.setLocation(pos.getX(), safeField.getMinY() + 140);
                            dests.add(leaveWall2);
                            wall2 = true;
                        } else if (pos.getY() >= safeField.getMaxY() - 140) {
                            leaveWall2.setLocation(pos.getX(), safeField.getMaxY() - 140);
                            dests.add(leaveWall2);
                            wall2 = true;
                        }
                    }

                    if (wall1) {
                        leaveWall34(smoothedClockwise, smoothedCounterClockwise, leaveWall1, leaveWall3, leaveWall4);
                    }
                    if (wall2) {
                        leaveWall34(smoothedClockwise, smoothedCounterClockwise, leaveWall2, leaveWall5, leaveWall6);
                    }
                } else {
                    dests.add(antiGravityDest);
                }

                // Orbital points are added only when at least one enemy exists. They are rotated
                // from the anti-gravity bearing by 90 degrees times clamp(dist/500, 0.1, 1.5); a
                // nearest enemy at 250 gives ±45 degrees, and one at 1000 or more gives ±135
                // degrees.
                if (distToNearest != Double.POSITIVE_INFINITY) {
                    final double retreatFactor = $.limit(0.1, distToNearest / 500, 1.5);

                    $.assignProject(orbital1, pos, antiGravityBearing + Math.PI / 2 * retreatFactor, 140);
                    $.assignProject(orbital2, pos, antiGravityBearing - Math.PI / 2 * retreatFactor, 140);

                    if ($.nonStrictContains(safeField, orbital1)) {
                        dests.add(orbital1);
                    } else {
                        WallSmooth.smooth(safeField, pos, orbital1, 1, 140);
                        dests.add(orbital1);
                    }

                    if ($.nonStrictContains(safeField, orbital2)) {
                        dests.add(orbital2);
                    } else {
                        WallSmooth.smooth(safeField, pos, orbital2, -1, 140);
                        dests.add(orbital2);
                    }
                }

                // random
                {
                    double bestRisk = Double.POSITIVE_INFINITY;
                    // Samples angles over eight turns of the circle in random steps averaging 0.5,
                    // about 100 samples. Distances run from 140 to 540, and the square root biases
                    // them outward. Only points inside the safe field are scored.
                    for (double i = 0; i < 2 * Math.PI * 8; i += Math.random()) {
                        $.assignProject(randomTemp, pos, i, 140 + 400 * Math.sqrt(Math.random()));
                        if ($.nonStrictContains(safeField, randomTemp)) {
                            final double risk = evaluateDest(randomTemp);
                            if (risk < bestRisk) {
                                randomDest.setLocation(randomTemp);
                                bestRisk = risk;
                            }
                        }
                    }
                    if (bestRisk < Double.POSITIVE_INFINITY) {
                        dests.add(randomDest);
                    }
                }

                double bestRisk = Double.POSITIVE_INFINITY;
                for (Point2D point : dests) {
                    final double risk = evaluateDest(point);
                    if (risk < bestRisk) {
                        dest.setLocation(point);
                        bestRisk = risk;
                    }
                }

                // When every candidate scored infinite risk, the first candidate (the previous
                // destination if there is one) is used.
                if (bestRisk == Double.POSITIVE_INFINITY) {
                    if (!dests.isEmpty()) {
                        dest.setLocation(dests.iterator().next());
                    }
                }

                lastDest.setLocation(dest);

                // A turn of more than 90 degrees is replaced by the opposite turn while driving
                // backward. Example: 120 degrees becomes -60 degrees with dir -1.
                final double absoluteHeading = $.absoluteBearing(pos, dest);
                double turn = Utils.normalRelativeAngle(absoluteHeading - bot.getBodyHeading());
                double dir = 1;
                if (Math.abs(turn) > Math.PI / 2) {
                    turn = Utils.normalRelativeAngle(turn + Math.PI);
                    dir = -dir;
                }

                final double dist = pos.distance(dest);
                final double move = dir * dist;

                bot.setMove(move);
                bot.setTurnBody(turn);

                for (Point2D point : dests) {
                    debugPoints.push().setLocation(point);
                }

                final Point2D debugPointNext = debugPoints.push();
                $.assignProject(debugPointNext, pos, absoluteHeading, dist);
            } finally {
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
                pointPool.pop();
            }
        }

        /**
         * Adds up to two points 140 from our position, along the bisectors between the
         * wall-leaving offset and each smoothed offset; a bisector of zero length adds nothing.
         */
        private void leaveWall34(Point2D smoothedClockwise, Point2D smoothedCounterClockwise, Point2D leaveWall, Point2D leaveWall3, Point2D leaveWall4) {
            final double wx1 = (leaveWall.getX() - pos.getX() + smoothedClockwise.getX() - pos.getX()) / 2;
            final double wy1 = (leaveWall.getY() - pos.getY() + smoothedClockwise.getY() - pos.getY()) / 2;

            final double wx2 = (leaveWall.getX() - pos.getX() + smoothedCounterClockwise.getX() - pos.getX()) / 2;
            final double wy2 = (leaveWall.getY() - pos.getY() + smoothedCounterClockwise.getY() - pos.getY()) / 2;

            final double f1 = wx1 * wx1 + wy1 * wy1;
            final double f2 = wx2 * wx2 + wy2 * wy2;

            if (f1 != 0) {
                final double d = Math.sqrt(f1);
                leaveWall3.setLocation(pos.getX() + wx1 / d * 140, pos.getY() + wy1 / d * 140);
                dests.add(leaveWall3);
            }

            if (f2 != 0) {
                final double d = Math.sqrt(f2);
                leaveWall4.setLocation(pos.getX() + wx2 / d * 140, pos.getY() + wy2 / d * 140);
                dests.add(leaveWall4);
            }
        }

        /**
         * Lower is better. Each enemy adds (0.5 * energy/100 + 0.5 * |$.cos|) / squared distance,
         * so near, strong enemies dominate. Example: 100 energy, cos 0, 200 away gives 0.5/40000 =
         * 1.25e-5. After turn 30 each enemy also adds a 0.1-weighted term built on avoidPos, so
         * that term grows with the enemy count.
         */
        private double evaluateDest(Point2D dest) {
            double risk = 0.0;
            for (MoveEnemy enemy : enemies) {
                risk += (
                                0.5 * enemy.energy / 100
                                        + 0.5 * Math.abs($.cos(enemy.pos, pos, dest))
                        ) / $.distanceSq(enemy.pos, dest);
                if (bot.getTime() > 30) {
                    risk += 0.1 * (
                            0.5 * enemy.energy / 100
                                    + 0.5 * Math.abs($.cos(enemy.pos, avoidPos, dest))
                    ) / $.distanceSq(avoidPos, dest);
                }
            }
            return risk;
        }
    }

}
