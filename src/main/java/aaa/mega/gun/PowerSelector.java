/*
 * Chooses bullet power from own energy, enemy count, a self-aiming value and the highest enemy
 * energy. bestPower picks a starting power by the self-aiming thresholds 150 and 350, then lowers
 * it to the smallest table power whose damage still beats the enemy energy. When the self-aiming
 * value is 150 or more, it also caps the power by own-energy tiers, unless a killing shot costs
 * under a twentieth of own energy. Finally it keeps 0.1 energy in reserve and clamps to the Rules
 * limits. The legacy methods build other choices from the same helpers.
 */
package aaa.mega.gun;

import aaa.bot.Log;

import robocode.Rules;

final class PowerSelector {

    /**
     * Lets the 0.1 table entry pass the minimum test in isCriticalPower and guards the floor in
     * lowerPower against rounding.
     */
    public static final double EPSILON = 1e-8;

    /**
     * Example: energy 40, one enemy, selfAimingK 200, enemy energy 4: the start is 1.95, lowered
     * to 1.05 (damage 4.3 beats 4.01), which kills and costs under 40/20, so 1.05 is returned.
     */
    static double bestPower(double energyActual, int enemyCount, double minEnemyDirectSegment, double selfAimingK, double maxTotalEnemyEnergy) {
        double proposedPower;
        if (selfAimingK < 150) {
            proposedPower = 2.95;
        } else if (selfAimingK < 350) {
            if (enemyCount == 1) {
                proposedPower = 1.95;
            } else {
                proposedPower = 2.95;
            }
        } else {
            if (enemyCount == 1) {
                proposedPower = lowerPower(1.95, minEnemyDirectSegment);
            } else {
                proposedPower = 2.95;
            }
        }

        proposedPower = lowerCriticalPower(proposedPower, maxTotalEnemyEnergy);

        double providentPower;
        if (isCriticalPower(maxTotalEnemyEnergy, proposedPower)) {
            // выстрел добивает цель
            if (selfAimingK < 150) {
                providentPower = proposedPower;
            } else {
                // бить надо, экономим
                if (proposedPower < energyActual / 20) {
                    // выстрел дешёвый - нет смысла экономить
                    providentPower = proposedPower;
                } else {
                    providentPower = providentPower(energyActual, proposedPower);
                }
            }
        } else {
            if (selfAimingK < 150) {
                // вблизи стреляем без экономии
                providentPower = proposedPower;
            } else {
                providentPower = providentPower(energyActual, proposedPower);
            }
        }

        // оставляем запас энергии, чтобы не обездвижить себя
        providentPower = Math.min(providentPower, energyActual - POWER_MAX_DP_ENERGY);

        // Own energy 0.19 leaves 0.09 after the reserve, so the method returns 0; own energy 0.2
        // leaves 0.1 and fires the minimum.
        if (providentPower > 0.099) {
            return validPower(providentPower);
        } else {
            return 0.0;
        }
    }

    /**
     * Ограничивает мощность допустимым диапазоном [0.1; 3.0].
     */
    private static double validPower(double providentPower) {
        double value = Math.max(Rules.MIN_BULLET_POWER, providentPower);
        return Math.min(value, Rules.MAX_BULLET_POWER);
    }

    /**
     * Чем меньше своей энергии, тем слабее выстрел.
     */
    private static double providentPower(double energyActual, double proposedPower) {
        // Example: own energy 45 limits a 2.95 shot to 1.95; below 30, any shot drops to 0.1.
        return (
                energyActual <  30 ? Math.min(proposedPower, POWER_MAX_DP_ENERGY)
                : energyActual <  40 ? Math.min(proposedPower, 1.45)
                : energyActual <  50 ? Math.min(proposedPower, 1.95)
                : energyActual <  60 ? Math.min(proposedPower, 2.45)
                : proposedPower
        );
    }

    private static boolean isCriticalPower(double maxTotalEnemyEnergy, double power) {
        // The first test rejects the 0.0 sentinel; with enemy energy 4, power 0.95 deals 3.8 and
        // fails, while 1.05 deals 4.3 and passes.
        return power > (POWER_MAX_DP_ENERGY - EPSILON) && Rules.getBulletDamage(power) > maxTotalEnemyEnergy + 0.01;
    }

    private static boolean isCriticalPowerLegacy(double maxTotalEnemyEnergy, final double power) {
        return Rules.getBulletDamage(power) > maxTotalEnemyEnergy + 0.01;
    }

    /**
     * A cap of 1.3 gives 1.25 and a cap of 1.24 gives 1.15, matching the exploitPowers steps;
     * EPSILON keeps a cap of exactly 1.25 at 1.25, and results below 0.1 become 0.1.
     */
    private static double lowerPower(final double power, double maxEnemyEnergy) {
        // хотим целое число шагов, а не остаток в тысячных частях
        return Math.min(power, Math.max(POWER_MAX_DP_ENERGY, (Math.floor((0.05 + maxEnemyEnergy + EPSILON) * 10) / 10 - 0.05)));
    }

    /**
     * Descending by 0.1; the +infinity head kills any finite energy and the 0.0 tail never passes
     * isCriticalPower, which gives the search its starting bounds.
     */
    private static final double[] exploitPowers = {
            Double.POSITIVE_INFINITY,
            2.95,
            2.85,
            2.75,
            2.65,
            2.55,
            2.45,
            2.35,
            2.25,
            2.15,
            2.05,
            1.95,
            1.85,
            1.75,
            1.65,
            1.55,
            1.45,
            1.35,
            1.25,
            1.15,
            1.05,
            0.95,
            0.85,
            0.75,
            0.65,
            0.55,
            0.45,
            0.35,
            0.25,
            0.15,
            0.1,
            0.0,
    };

    private static final double POWER_MAX_DP_SHOT = 3;
    private static final double POWER_MAX_DP_TICK = 2.5;
    /**
     * Serves as the minimum power, the energy reserve kept after firing and the step of the legacy
     * search.
     */
    private static final double POWER_MAX_DP_ENERGY = 0.1;
    private static final double POWER_HIGH_DP_ENERGY = 1.43275;

    private static double lowerCriticalPower(double power, final double maxEnemyEnergy) {
        // If no finite entry kills, +infinity is clamped to 3.0, so the power is left as it is.
        return Math.min(power, validPower(criticalPower(maxEnemyEnergy)));
    }

    private static double criticalPower(final double maxEnemyEnergy) {
        // бинарный поиск наименьшей мощности из таблицы, которая ещё добивает цель
        int lo = 0, hi = exploitPowers.length - 1;
        // lo always holds a killing entry and hi a non-killing one; because damage grows with
        // power, they end adjacent. Enemy energy 0.2 ends at 0.1, and enemy energy 4 ends at 1.05.
        while (lo + 1 < hi) {
            int mi = lo + (hi - lo) / 2;                // точка посередине
            if (isCriticalPower(maxEnemyEnergy, exploitPowers[mi])) {
                lo = mi;
            } else {
                hi = mi;
            }
        }
        return exploitPowers[lo];
    }

    /**
     * Ищем критическую мощность пошагово.
     */
    static double lowerCriticalPowerLegacy(double power, final double maxEnemyEnergy) {
        // Stops before the first step that no longer kills; from 2.95 against energy 4 it settles
        // near 1.05, and it returns power unchanged if the first step already fails.
        for (double lowerPower = power - POWER_MAX_DP_ENERGY; isCriticalPowerLegacy(maxEnemyEnergy, lowerPower); lowerPower -= POWER_MAX_DP_ENERGY) {
            power = lowerPower;
        }
        return power;
    }

    /**
     * Chains caps instead of branching; the own-energy, energy/20, 1300 / selfAimingK and segment
     * caps pass through lowerPower, so selfAimingK 1000 gives 1.25.
     */
    double bestPowerLegacy2(double energyActual, int enemyCount, double minEnemyDirectSegment, double selfAimingK, double maxTotalEnemyEnergy) {

        double power = 2.95;

        power = lowerPower(power, energyActual - POWER_MAX_DP_ENERGY);

        power = lowerCriticalPower(power, maxTotalEnemyEnergy);

        if (selfAimingK > 150) {
            if (enemyCount == 1) {
                power = Math.min(power, 1.95);
            }
            power = lowerPower(power, energyActual / 20);
        }

        power = lowerPower(power, 1300 / selfAimingK);

        if (selfAimingK > 350) {
            if (enemyCount == 1) {
                power = lowerPower(power, minEnemyDirectSegment);
            }
        }

        // слабый выстрел не добивает - стреляем минимальным
        if (Rules.getBulletDamage(power) < maxTotalEnemyEnergy - 0.10 && 0 < power && power <= 1) {
            power = 0.1;
        }

        // не хватает энергии на выстрел
        if (power > energyActual - POWER_MAX_DP_ENERGY) {
            return 0;
        }

        Log.debug.println("power = " + power);

        return power;
    }

    /**
     * Fixed tiers by enemy count and own energy; a count of 0 or less returns 0. The tier is then
     * only lowered: by the segment cap for one enemy with selfAimingK above 350, and by the
     * killing power.
     */
    double bestPowerLegacy(double energyActual, int enemyCount, double minEnemyDirectSegment, double selfAimingK, double maxTotalEnemyEnergy) {
        double power;
        if (enemyCount > 4) { // (4;∞)
            if (energyActual < 20) { // 0..20
                power = POWER_MAX_DP_ENERGY;
            } else { // 20..∞
                power = POWER_MAX_DP_SHOT;
            }
        } else if (enemyCount > 1) { // (1;4]
            if (energyActual < 20) { // 0..20
                power = POWER_MAX_DP_ENERGY;
            } else if (energyActual < 40) { // 20..40
                power = POWER_MAX_DP_TICK;
            } else { // 40..∞
                power = POWER_MAX_DP_SHOT;
            }
        } else if (enemyCount == 1) {
            if (energyActual < 25) { // 0..25
                power = POWER_MAX_DP_ENERGY;
            } else if (energyActual < 50) { // 25..50
                power = POWER_HIGH_DP_ENERGY;
            } else { // 50..∞
                power = POWER_MAX_DP_SHOT;
            }
            if (selfAimingK > 350) { // далеко
                power = lowerPower(power, minEnemyDirectSegment);
            }
        } else {
            return 0;
        }
        return lowerCriticalPower(power, maxTotalEnemyEnergy);
    }

}
