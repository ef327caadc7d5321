/*
 * Drives a Radar alone through FakeBot ticks and checks its turn commands, where an infinite turn
 * means keep spinning that way. In one on one the radar locks with a turn 1.9 times the angle to
 * the enemy. In melee it sweeps toward an enemy chosen by when each was last seen.
 */
package aaa.mega.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aaa.bot.Bot;
import aaa.bot.ComposedComponent;
import aaa.bot.FakeBot;

import org.junit.jupiter.api.Test;

import robocode.RobotDeathEvent;

class RadarTest {
    private static final double SPIN_RIGHT = Double.POSITIVE_INFINITY;
    private static final double SPIN_LEFT = Double.NEGATIVE_INFINITY;
    private final Radar radar = new Radar();
    private final FakeBot bot;

    RadarTest() {
        // At (100, 300) facing north: the field's centre lies to the right.
        bot = FakeBot.start(new ComposedComponent() {
            @Override
            protected void initComponent(Bot bot) {
                addComponent(radar);
            }
        });
        bot.x = 100;
        // bot.x is moved after start, so round init runs again to give the radar the new position.
        radar.onInitRound(bot.status());
    }

    @Test
    void locksOnOneOnOneRetriesOnceThenSpins() {
        bot.time = 1;
        bot.turn();
        assertEquals(SPIN_RIGHT, bot.turnRadar, "spins toward the centre until the enemy is seen");

        bot.time = 2;
        // 0.2 rad to the left of the radar.
        bot.turn(bot.scan("enemy", 100, 100 - 200 * Math.sin(0.2), 300 + 200 * Math.cos(0.2), 0, 0));
        assertEquals(1.9 * -0.2, bot.turnRadar, 1e-3);

        // -0.38 is where the previous 1.9 × -0.2 turn left the radar. The retry turns back by 1.9
        // times the gap to the enemy's last bearing, -0.2.
        bot.radarHeading = -0.38;
        bot.time = 3;
        bot.turn();
        assertEquals(1.9 * (-0.2 + 0.38), bot.turnRadar, 1e-3, "one retry toward where it was");
        bot.time = 4;
        bot.turn();
        assertEquals(SPIN_LEFT, bot.turnRadar, "then spins the way it last locked");
    }

    @Test
    void inMeleeSweepsTowardTheEnemySeenLongestAgo() {
        bot.others = 3;
        bot.time = 1;
        bot.turn(bot.scan("left", 100, 50, 400, 0, 0), bot.scan("right", 100, 300, 400, 0, 0));
        assertEquals(SPIN_RIGHT, bot.turnRadar, "spins until every enemy is seen");

        bot.time = 2;
        bot.turn(bot.scan("behind", 100, 150, 100, 0, 0));
        // 'left' at (50, 400) lies about 0.46 rad left of north, so the sweep runs left.
        assertEquals(SPIN_LEFT, bot.turnRadar, "toward 'left', seen longest ago");

        // Clearing the command lets the next assertion tell a new command from the one left over.
        bot.turnRadar = null;
        bot.time = 3;
        bot.turn(bot.scan("right", 100, 300, 400, 0, 0));
        assertEquals(null, bot.turnRadar, "no new command until 'left' is seen again");

        radar.onRobotDeath(new RobotDeathEvent("left"));
        bot.others = 2;
        bot.time = 4;
        bot.turn();
        // 'behind' is now the stalest, to the right of the radar's heading 0 (south-east).
        assertEquals(SPIN_RIGHT, bot.turnRadar);
    }
}
