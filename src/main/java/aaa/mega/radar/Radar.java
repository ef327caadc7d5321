/*
 * Steers the radar from scan results. It spins until every living enemy has been seen this round,
 * then either locks onto a single foe or, with several, sweeps toward the enemy scanned longest
 * ago. onScannedRobot records each enemy's last position and time and moves it to the end of an
 * insertion-ordered set, so the set's first element is the stalest. onUpdated reads that set every
 * turn to choose the turn, and onRobotDeath removes the dead. onInitBattle must run before
 * onInitRound, because onInitRound reads the bot.
 */
package aaa.mega.radar;

import aaa.bot.Bot;
import aaa.bot.Component;
import aaa.bot.ScanEvent;
import aaa.util.$;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import robocode.CustomEvent;
import robocode.RobotDeathEvent;
import robocode.StatusEvent;

public final class Radar implements Component {
    private static final boolean PAINT = false;
    /**
     * enemies keeps one record per name across rounds, while recent is cleared each round and
     * lists only enemies seen since then, stalest first.
     */
    private final Map<String, RadarEnemy> enemies = new HashMap<>();
    private final Collection<RadarEnemy> recent = new LinkedHashSet<>();
    private Bot bot;
    private double lastRadarHeading;
    private double radarHeading;
    private double lastDir;
    /**
     * The enemy the radar is sweeping toward in melee; clearing it on scan or death lets onUpdated
     * pick the next target.
     */
    private RadarEnemy seeking = null;
    /**
     * Counts turns without a scan in the one-foe branch and is reset by every scan.
     */
    private long lostCount;
    
    @Override public void onInitBattle(Bot bot) {
        this.bot = bot;
    }
    
    @Override public void onInitRound(StatusEvent e) {
        recent.clear();
        seeking = null;
        lostCount = 0;
        double absBearing = $.absoluteBearing(bot.getX(), bot.getY(), bot.getBattleFieldWidth() / 2, bot.getBattleFieldHeight() / 2);
        double turn = $.normalRelativeAngle(absBearing - bot.getRadarHeading());
        // The first spin goes the shorter way toward the field centre; nonZeroSign keeps the
        // direction nonzero even when the radar already faces it.
        lastDir = $.nonZeroSign(turn);
    }
    
    @Override public void onStatus(StatusEvent e) {
        lastRadarHeading = radarHeading;
        radarHeading = bot.getRadarHeading();
    }
    
    @Override public void onPaint(Graphics2D g) {
    }
    
    @Override public void onScannedRobot(ScanEvent e) {
        RadarEnemy enemy = enemies.get(e.getName());
        if (enemy == null) {
            enemy = new RadarEnemy(e.getName());
            enemies.put(e.getName(), enemy);
        }
        if (enemy == seeking) {
            seeking = null;
        }
        enemy.time = e.getTime();
        enemy.x = e.getX();
        enemy.y = e.getY();
        // Removing first matters, because re-adding an element already in a LinkedHashSet keeps
        // its old position; this moves the enemy to the end.
        recent.remove(enemy);
        recent.add(enemy);
        
        lostCount = 0;
    }
    
    @Override public void onUpdated(CustomEvent e) {
        // An infinite turn never completes, so the radar keeps spinning the last way until every
        // living enemy is in recent.
        if (recent.isEmpty() || recent.size() < bot.getOthers()) {
            bot.setTurnRadar(lastDir * Double.POSITIVE_INFINITY);
            return;
        }
        
        // 1 foe

        if (bot.getOthers() == 1) {
            RadarEnemy next = recent.iterator().next();
            double absBearing = $.absoluteBearing(bot.getX(), bot.getY(), next.x, next.y);
            double turn = $.normalRelativeAngle(absBearing - bot.getRadarHeading());
            long timeElapsed = bot.getTime() - next.time;
            if (timeElapsed == 0) {
                lastDir = $.nonZeroSign(turn);
                // Turning 1.9 times the offset overshoots the enemy so the beam sweeps across it
                // again next tick; for an enemy 10 degrees to the right, the radar turns 19.
                bot.setTurnRadar(1.9 * turn);
            } else {
                // We didn't scan last turn
                if (++lostCount == 1) {
                    // Try it once
                    bot.setTurnRadar(1.9 * turn);
                } else {
                    // Now spin
                    bot.setTurnRadar(lastDir * Double.POSITIVE_INFINITY);
                }
            }
        } else {
            // Engage only if not in progress
            if (seeking == null) {
                RadarEnemy next = recent.iterator().next();
                double absBearing = $.absoluteBearing(bot.getX(), bot.getY(), next.x, next.y);
                double turn = $.normalRelativeAngle(absBearing - bot.getRadarHeading());
                // signum is 0 only when the radar already points at the enemy, and then the
                // previous direction is kept.
                double dir = Math.signum(turn);
                if (dir == 0) {
                    dir = lastDir;
                } else {
                    lastDir = dir;
                }
                // The spin stays infinite until the enemy is scanned and seeking is cleared, after
                // which the new stalest enemy is chosen.
                bot.setTurnRadar(dir * Double.POSITIVE_INFINITY);
                seeking = next;
            }
        }
    }
    
    @Override public void onRobotDeath(RobotDeathEvent e) {
        RadarEnemy enemy = enemies.get(e.getName());
        // Removing the dead enemy keeps recent.size() comparable with getOthers in onUpdated.
        if (enemy != null) {
            recent.remove(enemy);
            if (seeking == enemy) {
                seeking = null;
            }
        }
    }
    
    private static class RadarEnemy {
        private double x;
        private double y;
        private long time;
        private final String name;
        
        RadarEnemy(String name) {
            this.name = name;
        }
    }
}
