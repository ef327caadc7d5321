/*
 * Tracks our own energy to detect a drop of exactly 0.1 in one turn. Firing, hits, rams and wall
 * damage adjust the expected energy, and onUpdated compares it with the energy from the latest
 * status each turn. isEnergyZap reports the resulting flag.
 */
package aaa.mega.unit;

import aaa.bot.BulletFiredEvent;
import aaa.bot.Component;
import aaa.bot.Log;
import aaa.bot.MyHitWallEvent;
import aaa.util.U;

import robocode.BulletHitEvent;
import robocode.CustomEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.StatusEvent;

final class EnergyZapDetector implements Component {
    private double knownEnergy;
    private double newEnergy;
    private boolean energyZap;

    public boolean isEnergyZap() {
        return energyZap;
    }

    @Override public void onInitRound(StatusEvent e) {
        knownEnergy = 100;
        newEnergy = 100;
        energyZap = false;
    }

    @Override public void onStatus(StatusEvent e) {
        newEnergy = e.getStatus().getEnergy();
    }

    @Override public void onBulletFired(BulletFiredEvent e) {
        // Firing costs the bullet's power, and newEnergy is taken from the event so the comparison
        // uses the energy after firing.
        knownEnergy -= e.getBullet().getPower();
        newEnergy = e.getEnergy();
    }

    @Override public void onBulletHit(BulletHitEvent e) {
        // Our hit gains the bullet bonus.
        knownEnergy += Rules.getBulletHitBonus(e.getBullet().getPower());
    }

    @Override public void onHitRobot(HitRobotEvent e) {
        knownEnergy -= Rules.ROBOT_HIT_DAMAGE;
    }

    @Override public void onHitWall(MyHitWallEvent e) {
        knownEnergy -= e.getDamage();
    }

    @Override public void onHitByBullet(HitByBulletEvent e) {
        knownEnergy -= Rules.getBulletDamage(e.getBullet().getPower());
    }

    @Override public void onUpdated(CustomEvent e) {
        if (knownEnergy < 0) {
            knownEnergy = 0;
            Log.debug.println("I die");
        }
        // A drop of 0.1 within U.eq sets the flag and a zero drop clears it; any other drop is
        // only logged and leaves the flag unchanged.
        double drop = -(newEnergy - knownEnergy);
        if (!U.eq(drop, 0)) {
            if (U.eq(drop, 0.1)) {
                setEnergyZap(true);
            } else {
                Log.debug.printf("my drop=%g", drop);
            }
        } else {
            setEnergyZap(false);
        }
        // Resyncing each turn makes every comparison see only that turn's unexplained change.
        knownEnergy = newEnergy;
    }

    private void setEnergyZap(boolean energyZap) {
        // XOR is true only when the flag changes, so each transition is logged once.
        if (this.energyZap ^ energyZap) {
            if (energyZap) {
                Log.debug.println("EnergyZap begins");
            } else {
                Log.debug.println("EnergyZap ends");
            }
        }
        this.energyZap = energyZap;
    }
}
