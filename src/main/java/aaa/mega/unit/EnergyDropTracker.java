/*
 * Infers when one enemy fired, and with what power, from unexplained drops in its energy. Scan,
 * bullet-hit and ram events record the newest energy reading, and every event that changes the
 * enemy's energy for another reason adjusts the expected energy so that change is not taken for a
 * shot. detectDrop, called each turn, compares the two readings. handleEnergyDrop then checks that
 * the gun could have cooled, estimates the firing tick and reports the shot with a position
 * interpolated from posFrames. onBeforeFirstScan must run before the round's first scan.
 */
package aaa.mega.unit;

import aaa.bot.Log;
import aaa.bot.ScanEvent;
import aaa.util.$;
import aaa.util.InterpolatableRecent;
import aaa.util.V;

import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.Rules;

final class EnergyDropTracker {
    private final String name;
    private final EnemyFireListener enemyFireListener;
    private final InterpolatableRecent<PosFrame> posFrames;
    /**
     * knownEnergy is the expected energy as of knownEnergyTime; newEnergy and newEnergyTime hold
     * the latest reading, and newEnergyTime is -1 once detectDrop has used it.
     */
    private long knownEnergyTime;
    private double knownEnergy;
    private long lastFireTime;
    private double lastPower;
    private double newEnergy;
    private long newEnergyTime;

    EnergyDropTracker(String name, EnemyFireListener enemyFireListener, InterpolatableRecent<PosFrame> posFrames) {
        this.name = name;
        this.enemyFireListener = enemyFireListener;
        this.posFrames = posFrames;
    }

    public double getLastPower() {
        // A lastFireTime of 0 means no shot has been seen yet, so full power 3 is assumed.
        return lastFireTime == 0 ? 3 : lastPower;
    }

    void onBeforeFirstScan() {
        knownEnergy = 100;
        lastFireTime = 0;
    }

    void onBulletHit(BulletHitEvent e) {
        double newEnergy = e.getEnergy();
        long time = e.getTime();

        // Our hit lowers its energy by the bullet damage, so the expected energy drops with it and
        // the loss is not read as a shot.
        knownEnergy -= Rules.getBulletDamage(e.getBullet().getPower());

        setNewEnergy(newEnergy, time);
    }

    void onHitRobot(HitRobotEvent e) {
        double newEnergy = e.getEnergy();
        long time = e.getTime();

        knownEnergy -= Rules.ROBOT_HIT_DAMAGE;

        setNewEnergy(newEnergy, time);
    }

    private void setNewEnergy(double energy, long time) {
        newEnergy = energy;
        newEnergyTime = time;
    }

    void onHitByBullet(HitByBulletEvent e) {
        // Its hit on us gains it the bullet bonus, which raises the expected energy.
        knownEnergy += Rules.getBulletHitBonus(e.getBullet().getPower());
    }

    private void callEnemyFire(EnemyFireEvent e) {
        if (enemyFireListener != null) {
            enemyFireListener.onEnemyFire(e);
        }
    }
    
    void onScan(ScanEvent e) {
        setNewEnergy(e.getEnergy(), e.getTime());
    }

    void detectDrop(boolean energyZap) {
        // Runs only when a new reading has arrived since the last call.
        if (newEnergyTime != -1) {
            if (energyZap) {
                // When energyZap is set, a further 0.1 is expected to be lost, the same amount
                // EnergyZapDetector looks for in our own energy.
                knownEnergy -= 0.1;
            }
            if (knownEnergy < 0) {
                knownEnergy = 0;
            }
            long lastKnownEnergyTime = knownEnergyTime;
            // Positive when energy fell more than explained; expected 50 and a reading of 48 give
            // a drop of 2.
            double energyDrop = -(newEnergy - knownEnergy);
            // A reading taken at tick t can reflect a shot fired at t - 1 at the latest.
            long latestPossibleFireTime = newEnergyTime - 1;
            knownEnergy = newEnergy;
            knownEnergyTime = newEnergyTime;
            newEnergyTime = -1L;
            handleEnergyDrop(lastKnownEnergyTime, energyDrop, latestPossibleFireTime);
        }
    }

    private void handleEnergyDrop(long lastDetectEnergyTime, double energyDrop, long latestPossibleFireTime) {
        // Only drops strictly between 0 and 3.1 count as shots; all others are ignored.
        if (!(0 < energyDrop && energyDrop < Rules.MAX_BULLET_POWER + 0.1)) {
            return;
        }
        // The drop is discarded if the gun cannot have cooled to zero by the latest possible tick;
        // 1e-8 absorbs floating-point error.
        double lowestHeat = getHeat(latestPossibleFireTime);
        if (!(lowestHeat < 1e-8)) {
            return;
        }
        // Power is clamped to 0.1..3, so a drop of 3.05 is reported as 3.
        double power = $.limit(Rules.MIN_BULLET_POWER, energyDrop, Rules.MAX_BULLET_POWER);
        double tempHeat = getHeatLastFireTime();
        long coolTime = this.lastFireTime;
        // Steps forward from the last shot at 0.1 per tick until the heat reaches zero, but not
        // past the latest possible tick. Example: a power-2 shot leaves heat 1.4, so cooling ends
        // 14 ticks later.
        while (coolTime < latestPossibleFireTime) {
            coolTime++;
            tempHeat -= 0.1;
            if (tempHeat < 1e-8) {
                break;
            }
        }
        long earliestFireTime = lastDetectEnergyTime;
        // A shot cannot precede the previous reading, so the later of the cooled tick and that
        // reading is used.
        if (coolTime < earliestFireTime) {
            lastFireTime = earliestFireTime;
        } else {
            lastFireTime = coolTime;
        }
        lastPower = power;
        handleEnemyFire(lastFireTime, power);
    }

    private void handleEnemyFire(long lastFireTime, double power) {
        InterpolatedPos interpolated = posFrames.nearestInterpolated(lastFireTime);
        // A nil frame is only logged; its position and error are still used for the event.
        if (interpolated.isNil()) {
            Log.debug.printf("PosFrame.isNil()");
        }
        V lastSource = new V();
        lastSource.set_(interpolated.getPos());
        double sourceError = interpolated.getPosError();
        callEnemyFire(new EnemyFireEvent(name, lastFireTime, power, lastSource, sourceError));
    }

    private double getHeat(long time) {
        double heat = getHeatLastFireTime();
        // Heat falls by 0.1 per tick since the last shot with no floor, so it can go negative.
        for (long i = this.lastFireTime; i < time; i++) {
            heat -= 0.1;
        }
        return heat;
    }

    private double getHeatLastFireTime() {
        double heatLastFireTime;
        if (lastFireTime == 0) {
            heatLastFireTime = 3;
        } else {
            heatLastFireTime = Rules.getGunHeat(lastPower);
        }
        return heatLastFireTime;
    }
}
