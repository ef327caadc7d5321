/*
 * Chooses a melee destination each tick by collecting candidate points and keeping the one with
 * the lowest risk. onStatus records own position and picks avoidPos from that history. onUpdated
 * builds the candidates: the last destination, an anti-gravity point with wall variants, two
 * orbital points and the best random point. It scores them with evaluateDest against every alive
 * enemy and drives the body there. lastDest, avoidPos and lastDistToNearest carry over between
 * calls and are reset by onInitRound; onInitBattle must run first so bot and the field rectangles
 * are set.
 */
package aaa.mega.move;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.Log;
import aaa.util.$;
import aaa.util.Factory;
import aaa.util.Pool;
import aaa.util.WallDistance;
import aaa.util.WallSmooth;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import robocode.CustomEvent;
import robocode.RobotStatus;
import robocode.StatusEvent;

public final class SimpleMeleeMovement implements Component {

    private static final boolean PAINT_MELEE = false;

    private final @NotNull Move move;
    private final @NotNull Pool<Point2D> pointPool = new Pool<>(15, new Factory<Point2D>() {
        @Override
        public @NotNull Point2D get() {
            return new Point2D.Double();
        }
    });
    private final @NotNull Pool<Point2D> debugPoints = new Pool<>(100, new Factory<Point2D>() {
        @Override
        public @NotNull Point2D get() {
            return new Point2D.Double();
        }
    });
    private final @NotNull WallDistance wallDistance = new WallDistance();
    private final @NotNull Rectangle2D field = new Rectangle2D.Double();
    private final @NotNull Rectangle2D safeField = new Rectangle2D.Double();
    private final @NotNull Point2D pos = new Point2D.Double();
    private final @NotNull Collection<Point2D> dests = new ArrayList<>();
    private final @NotNull Point2D lastDest = new Point2D.Double();
    /**
     * One entry per onStatus; onStatus looks back through it to choose avoidPos.
     */
    private final @NotNull Pool<Point2D> recentPoses = new Pool<>(10091, new Factory<Point2D>() {
        @Override
        public @NotNull Point2D get() {
            return new Point2D.Double();
        }
    });
    private final Point2D.Double defaultAvoidPos = new Point2D.Double(500, 500);
    /**
     * After onStatus this refers to an entry of recentPoses itself, not a copy; the default is the
     * fixed point (500, 500).
     */
    private @NotNull Point2D avoidPos = defaultAvoidPos;
    /**
     * Written by onUpdated and read by the next onStatus to set how far back avoidPos is taken.
     */
    private double lastDistToNearest = 400;
    private Bot bot;

    public SimpleMeleeMovement(@NotNull Move move) {
        this.move = move;
    }

    @Override
    public void onInitBattle(@NotNull Bot bot) {
        this.bot = bot;
        field.setRect(0, 0, bot.getBattleFieldWidth(), bot.getBattleFieldHeight());
        // The battlefield is inset by 20 on every side, so an 800×600 field gives x 20..780 and y
        // 20..580. Every candidate is tested against this rectangle.
        safeField.setRect(field.getX() + 20, field.getY() + 20, field.getWidth() - 40, field.getHeight() - 40);
    }

    @Override
    public void onInitRound(StatusEvent e) {
        // NaN means "no previous destination", so the first onUpdated of a round does not offer
        // lastDest.
        lastDest.setLocation(Double.NaN, Double.NaN);
        recentPoses.clear();
        avoidPos = defaultAvoidPos;
        lastDistToNearest = 400;
    }

    @Override
    public void onStatus(@NotNull StatusEvent e) {
        RobotStatus status = e.getStatus();
        pos.setLocation(status.getX(), status.getY());
        recentPoses.push().setLocation(pos);

        int c = 0;
        Point2D avoid = null;
        for (Iterator<Point2D> it = recentPoses.descendingIterator(); it.hasNext(); ) {
            avoid = it.next();
            c++;
            // The walk stops once c reaches lastDistToNearest / 11. At 400 that is the 37th entry,
            // so a nearer enemy gives a more recent avoidPos. With no enemy alive the value is
            // infinite and the walk goes through the whole history. With too few entries it stops
            // at the last one visited.
            if (c >= lastDistToNearest / 11) {
                break;
            }
        }
        if (avoid != null) {
            avoidPos = avoid;
        }
    }

    @Override
    public void onPaint(Graphics2D g) {

    }

    @Override
    public void onUpdated(CustomEvent e) {
        debugPoints.clear();
        dests.clear();
        // Fifteen scratch points are taken here and the finally block pops exactly fifteen, even
        // if an exception escapes. Adding a point needs a matching pop.
        Point2D dest = pointPool.push();
        Point2D antiGravity = pointPool.push();
        Point2D antiGravityDest = pointPool.push();
        Point2D smoothedClockwise = pointPool.push();
        Point2D smoothedCounterClockwise = pointPool.push();
        Point2D leaveWall1 = pointPool.push();
        Point2D leaveWall2 = pointPool.push();
        Point2D leaveWall3 = pointPool.push();
        Point2D leaveWall4 = pointPool.push();
        Point2D leaveWall5 = pointPool.push();
        Point2D leaveWall6 = pointPool.push();
        Point2D orbital1 = pointPool.push();
        Point2D orbital2 = pointPool.push();
        Point2D randomTemp = pointPool.push();
        Point2D randomDest = pointPool.push();
        // Only the direction from pos to the final antiGravity point is used afterwards.
        antiGravity.setLocation(pos.getX(), pos.getY());
        try {
            double distToNearest = Double.POSITIVE_INFINITY;
            for (MoveEnemy enemy : move.enemies.alive()) {
                double distSq = $.distanceSq(pos, enemy.pos);
                if (distSq < distToNearest) {
                    distToNearest = distSq;
                }
                // The amount passed is -energy/100 × 500 / (500 + distSq), so enemies with more
                // energy and a smaller distSq weigh more. An enemy with 100 energy gives -0.5 at
                // distSq 500 and -0.05 at 9500.
                $.assignProject(antiGravity, $.absoluteBearing(pos, enemy.pos), -enemy.getEnergy() / 100.0 * 500 / (500 + distSq));
            }
            distToNearest = Math.sqrt(distToNearest);
            // Read by the next onStatus; it stays infinite when no enemy is alive.
            lastDistToNearest = distToNearest;
            antiGravityDest.setLocation(pos);
            double antiGravityBearing = $.absoluteBearing(pos, antiGravity);
            if (Double.isNaN(antiGravityBearing)) {
                // todo 为何此处会出 NaN
                Log.debug.printf("antiGravityBearing is NaN");
            }
            $.assignProject(antiGravityDest, antiGravityBearing, 140);

            // Offering the previous destination again lets it win while its risk stays lowest.
            if (!Double.isNaN(lastDest.getX())) {
                dests.add(lastDest);
            }

            // When the anti-gravity point falls outside safeField it is replaced. The replacements
            // are wall-smoothed copies turned in both directions (1 and -1) plus leave-wall
            // points.
            if (!safeField.contains(antiGravityDest)) {
                smoothedClockwise.setLocation(antiGravityDest);
                smoothedCounterClockwise.setLocation(antiGravityDest);
                WallSmooth.smooth(safeField, pos, smoothedClockwise, 1, 140);
                WallSmooth.smooth(safeField, pos, smoothedCounterClockwise, -1, 140);
                dests.add(smoothedClockwise);
                dests.add(smoothedCounterClockwise);
                boolean wall1 = false;
                boolean wall2 = false;
                // (tx, ty) is the mean of the two smoothed offsets. leaveWall1 lies 140 against it
                // and leaveWall2 140 along it, and each is kept only inside safeField.
                double tx = (smoothedClockwise.getX() - pos.getX() + smoothedCounterClockwise.getX() - pos.getX()) / 2;
                double ty = (smoothedClockwise.getY() - pos.getY() + smoothedCounterClockwise.getY() - pos.getY()) / 2;
                double dsq = tx * tx + ty * ty;
                if (dsq > 0) {
                    double length = Math.sqrt(dsq);
                    leaveWall1.setLocation(pos.getX() - tx / length * 140, pos.getY() - ty / length * 140);
                    leaveWall2.setLocation(pos.getX() + tx / length * 140, pos.getY() + ty / length * 140);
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
                // Each accepted leave-wall point adds up to two more candidates via leaveWall34.
                if (wall1) {
                    leaveWall34(smoothedClockwise, smoothedCounterClockwise, leaveWall1, leaveWall3, leaveWall4);
                }
                if (wall2) {
                    leaveWall34(smoothedClockwise, smoothedCounterClockwise, leaveWall2, leaveWall5, leaveWall6);
                }
            } else {
                dests.add(antiGravityDest);
            }

            if (distToNearest != Double.POSITIVE_INFINITY) {
                // $.limit receives 0.1, distToNearest/500 and 1.5. With distToNearest 250 the
                // middle value is 0.5, and a factor of 0.5 places the orbital points ±45° off
                // antiGravityBearing. Orbital points need at least one enemy.
                double retreatFactor = $.limit(0.1, distToNearest / 500, 1.5);
                $.assignProject(orbital1, pos, antiGravityBearing + Math.PI / 2 * retreatFactor, 140);
                $.assignProject(orbital2, pos, antiGravityBearing - Math.PI / 2 * retreatFactor, 140);
                // An orbital point outside safeField is wall-smoothed in its own turning direction
                // and still added.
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

            double bestRisk = Double.POSITIVE_INFINITY;
            // The angle step averages 0.5, so about 100 samples are drawn over 16π. Each lies 140
            // to 540 from pos, with the square root skewing the radius toward 540. Only samples
            // inside safeField are scored.
            for (double a = 0; a < 16 * Math.PI; a += Math.random()) {
                $.assignProject(randomTemp, pos, a, 140 + 400 * Math.sqrt(Math.random()));
                if ($.nonStrictContains(safeField, randomTemp)) {
                    double risk = evaluateDest(randomTemp);
                    if (risk < bestRisk) {
                        randomDest.setLocation(randomTemp);
                        bestRisk = risk;
                    }
                }
            }
            // Nothing is added if no sample inside safeField scored below infinity.
            if (bestRisk < Double.POSITIVE_INFINITY) {
                dests.add(randomDest);
            }

            bestRisk = Double.POSITIVE_INFINITY;
            for (Point2D candidate : dests) {
                double risk = evaluateDest(candidate);
                if (risk < bestRisk) {
                    dest.setLocation(candidate);
                    bestRisk = risk;
                }
            }
            // If no candidate scored below infinity, the first one in dests is used; with dests
            // empty, dest is left as it is.
            if (bestRisk == Double.POSITIVE_INFINITY && !dests.isEmpty()) {
                dest.setLocation(dests.iterator().next());
            }
            // Kept so the next call offers it again.
            lastDest.setLocation(dest);
            double absoluteHeading = $.absoluteBearing(pos, dest);
            double turn = $.normalRelativeAngle(absoluteHeading - bot.getBodyHeading());
            double dir = 1;
            // Instead of turning more than 90°, the code turns by turn + π and negates the move,
            // so the bot drives backwards.
            if (Math.abs(turn) > Math.PI / 2) {
                turn = $.normalRelativeAngle(turn + Math.PI);
                dir = -dir;
            }
            double dist = pos.distance(dest);
            double move = dir * dist;
            bot.setMove(move);
            bot.setTurnBody(turn);

            for (Point2D point : dests) {
                debugPoints.push().setLocation(point);
            }
            $.assignProject(debugPoints.push(), pos, absoluteHeading, dist);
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
     * Adds candidates 140 from pos along the mean of the leave-wall offset and each smoothed
     * offset. A mean of zero length has no direction and is skipped.
     */
    private void leaveWall34(@NotNull Point2D smoothedClockwise,
                             @NotNull Point2D smoothedCounterClockwise, @NotNull Point2D leaveWall,
                             @NotNull Point2D leaveWall3, @NotNull Point2D leaveWall4) {
        double wx1 = (leaveWall.getX() - pos.getX() + smoothedClockwise.getX() - pos.getX()) / 2;
        double wy1 = (leaveWall.getY() - pos.getY() + smoothedClockwise.getY() - pos.getY()) / 2;
        double wx2 = (leaveWall.getX() - pos.getX() + smoothedCounterClockwise.getX() - pos.getX()) / 2;
        double wy2 = (leaveWall.getY() - pos.getY() + smoothedCounterClockwise.getY() - pos.getY()) / 2;
        double dsq1 = wx1 * wx1 + wy1 * wy1;
        double dsq2 = wx2 * wx2 + wy2 * wy2;
        if (dsq1 != 0) {
            double length = Math.sqrt(dsq1);
            leaveWall3.setLocation(pos.getX() + wx1 / length * 140, pos.getY() + wy1 / length * 140);
            dests.add(leaveWall3);
        }
        if (dsq2 != 0) {
            double length = Math.sqrt(dsq2);
            leaveWall4.setLocation(pos.getX() + wx2 / length * 140, pos.getY() + wy2 / length * 140);
            dests.add(leaveWall4);
        }
    }

    /**
     * Lower is better. Each alive enemy adds (0.5 × energy/100 + 0.5 × |$.cos(enemy, pos,
     * target)|) / $.distanceSq(enemy, target). For example, 100 energy and a cos term of 0 add 0.5
     * / distanceSq.
     */
    private double evaluateDest(@NotNull Point2D target) {
        double risk = 0;
        for (MoveEnemy enemy : move.enemies.alive()) {
            risk += (0.5 * enemy.getEnergy() / 100 + 0.5 * Math.abs($.cos(enemy.pos, pos, target))) / $.distanceSq(enemy.pos, target);
            // After tick 30, each enemy adds a second term at one tenth weight, built the same way
            // with avoidPos in place of pos and the enemy position.
            if (bot.getTime() > 30) {
                risk += 0.1 * (0.5 * enemy.getEnergy() / 100 + 0.5 * Math.abs($.cos(enemy.pos, avoidPos, target))) / $.distanceSq(avoidPos, target);
            }
        }
        return risk;
    }
}
