/*
 * Chooses the radar turn each tick from the last scanned position and time of every opponent.
 * Until every remaining opponent has been scanned this round, the radar spins without limit.
 * Against one opponent it locks on by turning past the last known bearing, retries once after a
 * miss, then spins again. Against several it sweeps toward the opponent scanned longest ago and
 * issues no new command until that one is scanned or dies. Scans, deaths and round starts update
 * the shared ordered set, seek target, direction and miss count.
 */
package aaa.mega;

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
import robocode.util.Utils;

final class Radar implements Component {
    private static final boolean PAINT = false;
    private final Map<String, RadarEnemy> enemies = new HashMap<>();
    // ordered from least to most recently scanned
    private final Collection<RadarEnemy> recent = new LinkedHashSet<>();
    private Bot bot;
    private double lastRadarHeading;
    private double radarHeading;
    private double lastDir;
    private RadarEnemy seeking = null;
    /**
     * Ticks in a row, one-on-one, on which the target was not scanned; any scan resets it.
     */
    private long lostCount;

    @Override
    public void onInitBattle(Bot bot) {
        this.bot = bot;
    }

    @Override
    public void onInitRound(StatusEvent e) {
        // Forgets last round's scans so the radar spins until every opponent is found again; the
        // enemies map keeps its objects.
        recent.clear();
        seeking = null;
        lostCount = 0;

        // start spinning towards the center of the battlefield
        final double absBearing = $.absoluteBearing(
                bot.getX(),
                bot.getY(),
                bot.getBattleFieldWidth() / 2,
                bot.getBattleFieldHeight() / 2);
        final double turn = Utils.normalRelativeAngle(absBearing - bot.getRadarHeading());
        // First spin direction follows the sign of the shorter turn toward the centre.
        lastDir = $.nonZeroSign(turn);
    }

    @Override
    public void onStatus(StatusEvent e) {
        lastRadarHeading = radarHeading;
        radarHeading = bot.getRadarHeading();
    }

    @Override
    public void onPaint(Graphics2D g) {
    }

    @Override
    public void onScannedRobot(ScanEvent e) {
        RadarEnemy enemy = enemies.get(e.getName());
        if (enemy == null) {
            enemy = new RadarEnemy(e.getName());
            enemies.put(e.getName(), enemy);
        }
        // Reaching the sought enemy ends the current sweep, so the next update aims at whoever is
        // now oldest.
        if (enemy == seeking) {
            seeking = null;
        }
        enemy.time = e.getTime();
        enemy.x = e.getX();
        enemy.y = e.getY();
        // Removing before adding moves the enemy to the end, because adding an element a
        // LinkedHashSet already holds keeps its old place.
        recent.remove(enemy);
        recent.add(enemy);
        lostCount = 0;
    }

    @Override
    public void onUpdated(CustomEvent e) {
        // An infinite turn keeps spinning until a later command replaces it.
        if (recent.isEmpty() || recent.size() < bot.getOthers()) {
            bot.setTurnRadar(lastDir * Double.POSITIVE_INFINITY);
        } else if (bot.getOthers() == 1) {
            final RadarEnemy enemy = recent.iterator().next();
            final double absBearing = $.absoluteBearing(bot.getX(), bot.getY(), enemy.x, enemy.y);
            final double turn = Utils.normalRelativeAngle(absBearing - bot.getRadarHeading());
            // Zero means the opponent was scanned on this same tick.
            final long timeElapsed = bot.getTime() - enemy.time;
            if (timeElapsed == 0) {
                lastDir = $.nonZeroSign(turn);
                // overshoot to keep the lock
                bot.setTurnRadar(1.9 * turn);
            } else {
                lostCount++;
                // On the first missed tick, turns again toward the last known position; an offset
                // of 10 gives a turn of 19. From the second miss on it spins in the last direction
                // to find the opponent.
                if (lostCount == 1) {
                    bot.setTurnRadar(1.9 * turn);
                } else {
                    bot.setTurnRadar(lastDir * Double.POSITIVE_INFINITY);
                }
            }
        } else if (seeking == null) {
            // sweep towards the enemy seen longest ago
            final RadarEnemy enemy = recent.iterator().next();
            final double absBearing = $.absoluteBearing(bot.getX(), bot.getY(), enemy.x, enemy.y);
            final double turn = Utils.normalRelativeAngle(absBearing - bot.getRadarHeading());
            // If the radar points exactly at the enemy, the previous direction is kept.
            double dir = Math.signum(turn);
            if (dir == 0) {
                dir = lastDir;
            } else {
                lastDir = dir;
            }
            bot.setTurnRadar(dir * Double.POSITIVE_INFINITY);
            // No command is issued while seeking is set, so this sweep goes on until that enemy is
            // scanned or dies.
            seeking = enemy;
        }
    }

    @Override
    public void onRobotDeath(RobotDeathEvent e) {
        // Enemies never scanned have no entry, so their deaths change nothing here.
        final RadarEnemy enemy = enemies.get(e.getName());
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
