/*
 * Runs the packaged robot, named by the robot.name property, against Robocode's sample robots in a
 * real engine found through robocode.home. A Watcher listener gathers, turn by turn, the robot's
 * console output, distance driven, radar turning, distinct bullets and largest drawing. It also
 * keeps the robot's battle results and the engine's errors. assertPlayed then requires that the
 * robot played without errors or exceptions and that it moved, scanned, fired and hit.
 */
package aaa.mega;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Robocode loads the packaged robot jar and runs it through real battles.
 */
class ScalarBattleIT {
    private static final String SCALAR = System.getProperty("robot.name");

    private static final class Watcher extends BattleAdaptor {
        final StringBuilder console = new StringBuilder();
        final StringBuilder errors = new StringBuilder();
        final Set<Integer> bullets = new HashSet<>();
        double moved;
        int paintedBytes;
        double radarTurned;
        BattleResults scalarResults;
        private IRobotSnapshot last;

        @Override
        public void onTurnEnded(TurnEndedEvent e) {
            for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
                if (!robot.getName().equals(SCALAR)) {
                    continue;
                }
                paint(robot);
                String output = robot.getOutputStreamSnapshot();
                if (output != null) {
                    console.append(output);
                }
                // Turn numbers start again each round, so skipping turn 1 keeps the jump from the
                // last round's final position to the new start position out of moved.
                if (last != null && e.getTurnSnapshot().getTurn() > 1) {
                    moved += Math.hypot(robot.getX() - last.getX(), robot.getY() - last.getY());
                    // Heading changes are summed as absolute values, so radar motion counts
                    // whichever way the radar turns.
                    radarTurned += Math.abs(robot.getRadarHeading() - last.getRadarHeading());
                }
                last = robot;
                for (IBulletSnapshot bullet : e.getTurnSnapshot().getBullets()) {
                    // A bullet appears in every snapshot while it flies, so its id goes into a set
                    // to count each shot once. Explosion snapshots are left out.
                    if (bullet.getOwnerIndex() == robot.getRobotIndex() && !bullet.isExplosion()) {
                        bullets.add(bullet.getBulletId());
                    }
                }
            }
        }

        /**
         * Switches painting on for Scalar, as the robot console's Paint button does, and keeps the
         * size of the largest drawing it sent: the engine's own classes, reached through its loader.
         */
        private void paint(IRobotSnapshot robot) {
            try {
                // The engine's battle manager is reached only while painting is off; after that,
                // each turn just reads the drawing.
                if (!robot.isPaintEnabled()) {
                    ClassLoader engine = robot.getClass().getClassLoader();
                    Class<?> manager = engine.loadClass("net.sf.robocode.battle.IBattleManager");
                    Object battles = engine.loadClass("net.sf.robocode.core.Container").getMethod("getComponent", Class.class)
                            .invoke(null, manager);
                    manager.getMethod("setPaintEnabled", int.class, boolean.class).invoke(battles, robot.getRobotIndex(), true);
                }
                // getGraphicsCalls is called reflectively on the snapshot's concrete class. The
                // largest byte count seen over the battle is kept, so a single turn with waves on
                // screen is enough for the melee check.
                byte[] drawn = (byte[]) robot.getClass().getMethod("getGraphicsCalls").invoke(robot);
                if (drawn != null) {
                    paintedBytes = Math.max(paintedBytes, drawn.length);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onBattleCompleted(BattleCompletedEvent e) {
            for (BattleResults results : e.getIndexedResults()) {
                // Only the robot's own entry is kept, matched by team leader name against the same
                // robot.name value.
                if (results.getTeamLeaderName().equals(SCALAR)) {
                    scalarResults = results;
                }
            }
        }

        @Override
        public void onBattleError(BattleErrorEvent e) {
            // Without the robocode.ui module the engine reports that it has no window to show.
            if (!e.getError().startsWith("setVisible")) {
                errors.append(e.getError()).append('\n');
            }
        }
    }

    private static Watcher battle(String robots) {
        RobocodeEngine.setLogMessagesEnabled(false);
        RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
        Watcher watcher = new Watcher();
        engine.addBattleListener(watcher);
        try {
            // The comma list asks the local repository for the robot first, then the samples. The
            // checks fail early if any robot is missing or the order differs.
            RobotSpecification[] specs = engine.getLocalRepository(SCALAR + "," + robots);
            assertEquals(robots.split(",").length + 1, specs.length, "every robot, Scalar first, is loaded");
            assertEquals(SCALAR, specs[0].getNameAndVersion());
            // The battle runs two rounds on an 800 by 600 field. Passing true makes runBattle
            // block until the battle ends, so the Watcher is complete when battle returns.
            engine.runBattle(new BattleSpecification(2, new BattlefieldSpecification(800, 600), specs), true);
        } finally {
            // Closing in finally releases the engine even when a load check fails.
            engine.close();
        }
        return watcher;
    }

    private static void assertPlayed(Watcher watcher) {
        // The thresholds are summed over both rounds: over 100 pixels driven, over 1 radian of
        // radar turning, at least three distinct bullets, and some bullet damage dealt.
        assertEquals("", watcher.errors.toString());
        assertFalse(watcher.console.toString().contains("Exception"), watcher.console.toString());
        assertNotNull(watcher.scalarResults);
        assertTrue(watcher.moved > 100, "moved " + watcher.moved);
        assertTrue(watcher.radarTurned > 1, "radar turned " + watcher.radarTurned);
        assertTrue(watcher.bullets.size() > 2, "fired " + watcher.bullets.size());
        assertTrue(watcher.scalarResults.getBulletDamage() > 0);
    }

    @Test
    void playsMelee() {
        // Three samples make a four-robot melee.
        Watcher watcher = battle("sample.Crazy,sample.SpinBot,sample.Walls");
        assertPlayed(watcher);
        // Only the unit manager paints: an empty drawing is one byte, a wave's circles more.
        assertTrue(watcher.paintedBytes > 1, "drew the enemy waves");
    }

    @Test
    void playsOneOnOne() {
        // A single enemy gives the one-on-one case, held to the same checks but not to painting.
        assertPlayed(battle("sample.Tracker"));
    }
}
