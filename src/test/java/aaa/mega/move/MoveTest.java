/*
 * Builds Move around a UnitManager and checks both the body commands and the waves Move keeps. The
 * UnitManager and Move are made before FakeBot.start so the tree can add them. Move's constructor
 * has by then subscribed to the manager's new waves, which is how an inferred shot reaches
 * move.waves.
 */
package aaa.mega.move;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aaa.bot.Bot;
import aaa.bot.ComposedComponent;
import aaa.bot.FakeBot;
import aaa.mega.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MoveTest {
    private final UnitManager units = new UnitManager("me");
    private final Move move = new Move(units);
    private final FakeBot bot = FakeBot.start(new ComposedComponent() {
        @Override
        protected void initComponent(Bot bot) {
            addComponent(units);
            addComponent(move);
        }
    });

    @Test
    void drivesTheBodyAndKeepsEachInferredShotAsAWaveWithItsTargets() {
        bot.others = 2;
        for (bot.time = 1; bot.time <= 40; bot.time++) {
            // The shooter loses 2 energy on tick 40 with nothing to explain it: a shot.
            double shooterEnergy = bot.time < 40 ? 100 : 98;
            bot.turn(bot.scan("shooter", shooterEnergy, 100, 500, 0, 0), bot.scan("other", 100, 700, 100, 0, 0));
        }

        assertNotNull(bot.move);
        assertTrue(Math.abs(bot.turnBody) <= Math.PI / 2, "turns over 90° are driven backwards");

        List<MoveWave> waves = new ArrayList<>();
        move.waves.forEach(waves::add);
        assertEquals(1, waves.size());
        MoveWave wave = waves.get(0);
        assertEquals("shooter", wave.firer().name());
        assertEquals(2, wave.power(), 1e-9);
        // The drop is seen on tick 40, and the shot is dated one tick earlier, to 39.
        assertEquals(39, wave.fireTime());
        // One target for this bot and one for the other alive enemy, none for the shooter.
        List<WaveTarget> targets = new ArrayList<>();
        wave.targets.forEach(targets::add);
        assertEquals(2, targets.size());
        // This bot at (400, 300) is about 360.6 from the shooter, and the other enemy at (700,
        // 100) about 721.1, so the nearest target is this bot.
        double toMe = Math.hypot(400 - 100, 300 - 500);
        double toOther = Math.hypot(700 - 100, 100 - 500);
        assertEquals(Math.min(toMe, toOther), wave.distToNearestTarget, 1e-6);
    }

    @Test
    void drivesBackwardsRatherThanTurningMoreThan90Degrees() {
        // With no enemy seen, the destination is the anti-gravity point 140 north.
        bot.bodyHeading = 0.5;
        bot.time = 1;
        bot.turn();
        // Reaching north from heading 0.5 takes a turn of -0.5 and a forward move of 140.
        assertEquals(140, bot.move, 1e-3);
        assertEquals(-0.5, bot.turnBody, 1e-3);

        bot.bodyHeading = Math.PI - 0.5;
        bot.time = 2;
        bot.turn();
        // From heading π - 0.5, facing north would take a turn of about -2.64. Turning by 0.5
        // instead points the back north, so the move becomes -140.
        assertEquals(-140, bot.move, 1e-3);
        assertEquals(0.5, bot.turnBody, 1e-3);
    }
}
