package aaa.mega.gun;

import static aaa.mega.gun.PowerSelector.bestPower;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PowerSelectorTest {
    // bestPower(own energy, enemies, their lowest last power, distance, strongest enemy's energy)

    @Test
    void distanceBands() {
        assertEquals(2.95, bestPower(100, 1, 3, 100, 100), 1e-9);
        assertEquals(1.95, bestPower(100, 1, 3, 200, 100), 1e-9);
        assertEquals(2.95, bestPower(100, 3, 3, 200, 100), 1e-9);
        // Far one on one: no more than the enemy's own lowest shot, rounded down to a .x5 step.
        assertEquals(1.15, bestPower(100, 1, 1.23, 400, 100), 1e-9);
        assertEquals(2.95, bestPower(100, 3, 1.23, 400, 100), 1e-9);
    }

    @Test
    void neverMoreThanTheWeakestShotThatKills() {
        // 1.15 deals 4.9, 1.25 deals 5.5.
        assertEquals(1.25, bestPower(100, 3, 3, 100, 5), 1e-9);
        assertEquals(0.1, bestPower(100, 3, 3, 100, 0), 1e-9);
    }

    @Test
    void lowEnergyCutsTheShotAndKeepsAReserve() {
        assertEquals(1.45, bestPower(35, 3, 3, 200, 100), 1e-9);
        assertEquals(2.95, bestPower(35, 3, 3, 100, 100), 1e-9, "no saving up close");
        // A killing shot below a twentieth of own energy is not cut.
        assertEquals(1.25, bestPower(28, 3, 3, 200, 5), 1e-9);
        assertEquals(0.1, bestPower(24, 3, 3, 200, 5), 1e-9);
        assertEquals(0.9, bestPower(1.0, 3, 3, 100, 100), 1e-9);
        assertEquals(0, bestPower(0.15, 3, 3, 100, 100), 1e-9);
    }
}
