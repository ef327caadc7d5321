/*
 * Drives a UnitManager and a Gun through FakeBot ticks and checks the gun's turn commands and shot
 * powers. JUnit makes a new instance for each test, so each test starts from a fresh tree with the
 * gun at heading 1.0 and hot. Tests cool the gun by setting gunHeat to 0.
 */
package aaa.mega.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import aaa.bot.Bot;
import aaa.bot.ComposedComponent;
import aaa.bot.FakeBot;
import aaa.mega.unit.UnitManager;

import org.junit.jupiter.api.Test;

class GunTest {
    private final FakeBot bot = FakeBot.start(new ComposedComponent() {
        @Override
        protected void initComponent(Bot bot) {
            UnitManager units = new UnitManager("me");
            addComponent(units);
            addComponent(new Gun(units));
        }
    });

    GunTest() {
        bot.gunHeading = 1.0;
        // Hot until the test lets it fire.
        bot.gunHeat = 3;
    }

    @Test
    void turnsToThePredictedHitsAndFiresOnThePlannedTick() {
        // A robot standing still 200 north: every replayed path ends where it stands.
        for (bot.time = 1; bot.time <= 60; bot.time++) {
            bot.turn(bot.scan("enemy", 100, 400, 500, 0, 0));
        }
        // The enemy is due north, at absolute bearing 0, so from gun heading 1.0 the turn is -1.0.
        // The gun is still hot, so nothing has been fired.
        assertEquals(-1.0, bot.turnGun, 0.02);
        assertNull(bot.firedPower);

        bot.gunHeat = 0;
        bot.turn(bot.scan("enemy", 100, 400, 500, 0, 0));
        // One on one at 200: the 150 to 350 band's 1.95.
        assertEquals(1.95, bot.firedPower, 1e-9);
    }

    @Test
    void firesOnlyOnThePlannedTickWithTheGunTurnedAndCool() {
        for (bot.time = 1; bot.time <= 60; bot.time++) {
            bot.turn(bot.scan("enemy", 100, 400, 500, 0, 0));
        }
        bot.gunHeat = 0;
        bot.gunTurnRemaining = 0.3;
        bot.turn(bot.scan("enemy", 100, 400, 500, 0, 0));
        assertNull(bot.firedPower, "the gun is still turning");

        bot.gunTurnRemaining = 0;
        bot.time += 2;
        bot.turn(bot.scan("enemy", 100, 400, 500, 0, 0));
        assertNull(bot.firedPower, "the planned tick was skipped");
    }

    @Test
    void aimsHeadOnAtAnEnemyWithNoEnergy() {
        // Driving east along y = 500, then disabled at (348, 500).
        for (bot.time = 1; bot.time <= 30; bot.time++) {
            // x is 100 + 8 × time, so the loop ends with time at 31, and 348 continues the same
            // track.
            bot.turn(bot.scan("enemy", 50, 100 + 8 * bot.time, 500, Math.PI / 2, 8));
        }
        bot.turn(bot.scan("enemy", 0, 348, 500, Math.PI / 2, 0));
        // From (400, 300) the enemy is 52 west and 200 north. Gun heading 1.0 is subtracted to get
        // the relative turn.
        double bearing = Math.atan2(348 - 400, 500 - 300);
        assertEquals(bearing - 1.0, bot.turnGun, 1e-3);

        bot.gunHeat = 0;
        bot.time++;
        bot.turn(bot.scan("enemy", 0, 348, 500, Math.PI / 2, 0));
        assertEquals(0.1, bot.firedPower, 1e-9, "the weakest shot finishes it");
    }
}
