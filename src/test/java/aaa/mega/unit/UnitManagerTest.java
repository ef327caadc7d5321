/*
 * Tests UnitManager on its own as the root of a FakeBot tree, mostly through a scripted enemy that
 * drives east one pixel a tick. The manager turns unexplained enemy energy drops into waves and
 * hands each one to the new-wave listener, which collects it in waves for the assertions. Other
 * tests call units, waves and positions directly to check liveness, nearest units, painting, wave
 * removal and interpolation.
 */
package aaa.mega.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aaa.bot.FakeBot;
import aaa.util.V;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;

class UnitManagerTest {
    private final UnitManager units = new UnitManager("me");
    private final List<Wave> waves = new ArrayList<>();
    private final FakeBot bot = FakeBot.start(units);

    UnitManagerTest() {
        // Each inferred wave is appended here in the order the manager announces it.
        units.addNewWaveListener(waves::add);
    }

    /** The enemy drives east one pixel a tick along y = 500, scanned every tick. */
    private void turn(long time, double enemyEnergy) {
        bot.time = time;
        bot.turn(bot.scan("enemy", enemyEnergy, 100 + time, 500, Math.PI / 2, 1));
    }

    private void turns(long from, long to, double enemyEnergy) {
        for (long time = from; time <= to; time++) {
            turn(time, enemyEnergy);
        }
    }

    @Test
    void infersAnEnemyShotFromAnUnexplainedEnergyDrop() {
        // Before any shot, the unit's last power is 3, the strongest Robocode allows.
        assertEquals(3, units.unit("enemy").lastPower(), "full power is assumed before any shot");
        turns(1, 39, 100);
        turn(40, 98);

        assertEquals(1, waves.size());
        Wave wave = waves.get(0);
        assertSame(units.unit("enemy"), wave.firer());
        assertEquals(39, wave.fireTime());
        assertEquals(2, wave.power(), 1e-9);
        // The enemy stood at 100 + 39 = 139 on tick 39, the tick before the drop was seen. It was
        // scanned then, so the source carries no error.
        assertEquals(139, wave.source().x(), 1e-9);
        assertEquals(500, wave.source().y(), 1e-9);
        assertEquals(0, wave.sourceError(), 1e-9);
        assertEquals(2, units.unit("enemy").lastPower(), 1e-9);
    }

    private List<Wave> shotsWhen(Consumer<UnitManagerTest> tick40) {
        // A fresh test instance gives each case its own manager, bot and wave list, already played
        // through 39 quiet ticks. This way the cases do not share energy history.
        UnitManagerTest test = new UnitManagerTest();
        test.turns(1, 39, 100);
        test.bot.time = 40;
        tick40.accept(test);
        return test.waves;
    }

    @Test
    void dropsThatHitsRamsOrOurZapExplainAreNoShots() {
        Bullet ours = new Bullet(0, 0, 0, 2, "me", "enemy", true, 1);
        assertEquals(0, shotsWhen(t -> {
            // A power-2 bullet deals 4 × 2 + 2 × (2 - 1) = 10 damage, which matches the drop from
            // 100 to 90.
            t.units.onBulletHit(new BulletHitEvent("enemy", 90, ours));
            t.turn(40, 90);
        }).size(), "our power-2 bullet took 10");
        assertEquals(0, shotsWhen(t -> {
            t.units.onHitRobot(new HitRobotEvent("enemy", 0, 99.4, false));
            t.turn(40, 99.4);
        }).size(), "a ram took 0.6");
        assertEquals(0, shotsWhen(t -> {
            // Everybody loses 0.1 a tick once the battle goes on too long without hits.
            t.bot.energy = 99.9;
            t.turn(40, 99.9);
        }).size());
        assertEquals(0, shotsWhen(t -> t.turn(40, 96.8)).size(), "3.2 is more than a shot costs");
    }

    @Test
    void aDropWhileTheGunIsStillHotIsNoShot() {
        turns(1, 39, 100);
        turn(40, 98);
        // A power-2 shot heats the gun by 1.4: it can fire again 14 ticks later, not sooner.
        turns(41, 45, 97);
        assertEquals(1, waves.size());
        turns(46, 55, 97);
        // The drop to 96 on tick 56 dates a power-1 shot to tick 55, after the gun has cooled, so
        // it counts.
        turn(56, 96);
        assertEquals(2, waves.size());
        assertEquals(55, waves.get(1).fireTime());
        assertEquals(1, waves.get(1).power(), 1e-9);
    }

    @Test
    void aUnitIsAliveFromTheRoundStartUntilItsDeath() {
        Unit enemy = units.unit("enemy");
        assertTrue(enemy.alive(), "not scanned yet, but alive");
        units.onRobotDeath(new RobotDeathEvent("enemy"));
        assertFalse(enemy.alive());
    }

    @Test
    void eachUnitKnowsItsNearestUnit() {
        bot.time = 1;
        bot.turn(bot.scan("far", 100, 100, 500, 0, 0), bot.scan("near", 100, 450, 300, 0, 0));
        Unit far = units.unit("far");
        Unit near = units.unit("near");
        // near at (450, 300) is 50 away, while far at (100, 500) is about 360.6 away.
        assertSame(near, units.me().nearestUnit());
        assertEquals(50, units.me().nearestDist(), 1e-9);
        // far is about 360.6 from this bot but about 403.1 from near, so this bot is its nearest.
        assertSame(units.me(), far.nearestUnit());
        assertSame(units.me(), near.nearestUnit());
    }

    @Test
    void paintsEachLiveWaveAtItsTravelledRadius() {
        turns(1, 39, 100);
        turn(40, 98);
        turns(41, 50, 98);
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        units.onPaint(g);
        g.dispose();
        // Fired on tick 39 from (139, 500) at 14 a tick: radius 154 on tick 50.
        assertTrue(painted(image, 139 + 154, 500));
        assertTrue(painted(image, 139, 500 - 154));
        assertTrue(!painted(image, 139 + 77, 500), "a circle, not a disc");
    }

    /**
     * Looks at a 5 by 5 patch for any pixel with nonzero alpha, so rounding in the drawn circle
     * cannot make the check miss it. The ARGB image starts fully transparent.
     */
    private static boolean painted(BufferedImage image, int x, int y) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                if ((image.getRGB(x + dx, y + dy) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void aWaveIsDroppedOncePastTheFurthestCorner() {
        BattleField field = new BattleField(800, 600);
        WaveManager<Wave> manager = new WaveManager<>();
        // Power 3 travels 11 a tick; the furthest corner from (0, 0) is 1000 away.
        manager.addWave(new WaveImpl(units.unit("enemy"), 0, 3, new V(0, 0), 10, field));
        manager.update(91, field);
        assertEquals(1, manager.all().size(), "1001 travelled, less the source error of 10");
        // By tick 92 the wave has travelled 1012, or 1002 less the error, which is past the 1000
        // to the corner.
        manager.update(92, field);
        assertEquals(0, manager.all().size());
    }

    @Test
    void positionsBetweenAndBeyondScansAreInterpolated() {
        Unit unit = units.unit("enemy");
        unit.update(10, 100, 100, 200, 0, 0);
        // Two ticks past the only scan, the position is held and the error grows by 8 a tick, the
        // fastest a robot drives.
        InterpolatedPos held = unit.posAt(12);
        assertEquals(100, held.getPos().x(), 1e-9);
        assertEquals(16, held.getPosError(), 1e-9);

        unit.update(14, 100, 108, 200, 0, 0);
        // Between the scans at ticks 10 and 14, tick 11 lies a quarter of the way from 100 to 108,
        // which gives 102.
        assertEquals(102, unit.posAt(11).getPos().x(), 1e-9);
        assertEquals(8, unit.posAt(11).getPosError(), 1e-9);
        InterpolatedPos ahead = unit.posAt(16);
        // Past the last scan, the position keeps the 2-per-tick pace between the two scans and
        // reaches 112 at tick 16. The error again grows to 16 over the two ticks.
        assertEquals(112, ahead.getPos().x(), 1e-9);
        assertEquals(16, ahead.getPosError(), 1e-9);
    }
}
