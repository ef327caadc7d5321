/*
 * Implements Bot by forwarding each call to a robot peer that onRoundInit must supply first; until
 * then every peer-backed method throws IllegalStateException. setFire also reports each shot to an
 * optional BulletFiredListener as a BulletFiredEvent holding the tick, the returned Bullet and the
 * energy read right after the call. The canFire and painting flags are set from inside the
 * package. canFire only decides whether setFire logs a warning, and the painting flag only answers
 * isPainting, so neither flag ever blocks a call.
 */
package aaa.bot;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import robocode.Bullet;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

final class BotImpl implements Bot {
    /**
     * Null until the first onRoundInit, and replaced on every later onRoundInit call.
     */
    @Nullable
    private ITeamRobotPeer peer;

    private boolean isPainting = false;
    /**
     * Only consulted by setFire to log a warning; the shot goes ahead either way.
     */
    private boolean canFire = false;

    private BulletFiredListener bulletFiredListener = null;

    void onRoundInit(ITeamRobotPeer peer) {
        this.peer = peer;

        // Lets the gun turn independently of body turns and the radar independently of gun turns,
        // so the separate turn commands do not add up.
        peer.setAdjustGunForBodyTurn(true);
        peer.setAdjustRadarForGunTurn(true);

        // Hands the new peer to Log each round, after the peer field is set.
        Log.initLog(peer);
    }

    public void setCanFire(boolean canFire) {
        this.canFire = canFire;
    }

    void setBulletFiredListener(BulletFiredListener bulletFiredListener) {
        this.bulletFiredListener = bulletFiredListener;
    }

    @Override
    public void setTurnBody(double radians) {
        if (peer != null) {
            peer.setTurnBody(radians);
        } else throw getUninitialized();
    }

    @Override
    public void setTurnGun(double radians) {
        if (peer != null) {
            peer.setTurnGun(radians);
        } else throw getUninitialized();
    }

    @Override
    public void setTurnRadar(double radians) {
        if (peer != null) {
            peer.setTurnRadar(radians);
        } else throw getUninitialized();
    }

    @Override
    public void setMove(double distance) {
        if (peer != null) {
            peer.setMove(distance);
        } else throw getUninitialized();
    }

    @Override
    @Nullable
    public Bullet setFire(double power) {
        // A false flag logs a warning but does not stop the shot.
        if (!canFire)
            Log.debug.println("WARNING: bullet fired in bad routine");
        if (peer != null) {
            // May be null; it is passed to the event and returned to the caller unchanged.
            Bullet bullet = peer.setFire(power);
            // The event is built after setFire, so its time and energy are read from the peer at
            // that point; with no listener, only a warning is logged.
            if (bulletFiredListener != null)
                bulletFiredListener.onBulletFired(new BulletFiredEvent(peer.getTime(), bullet, peer.getEnergy()));
            else
                Log.debug.println("WARNING: bulletFiredListener is null");
            return bullet;
        } else throw getUninitialized();
    }

    @Override
    public void setColor(Color bodyColor, Color gunColor, Color radarColor) {
        if (peer != null) {
            peer.setBodyColor(bodyColor);
            peer.setGunColor(gunColor);
            peer.setRadarColor(radarColor);
        } else throw getUninitialized();
    }

    @Override
    public void setColor(Color robotColor) {
        // Uses one color for all three parts, so it shares the three-argument method's null check.
        setColor(robotColor, robotColor, robotColor);
    }

    @Override
    public boolean isPainting() {
        // Needs no peer, so unlike the other getters it works before round init.
        return isPainting;
    }

    @Override
    public double getX() {
        if (peer != null) {
            return peer.getX();
        } else throw getUninitialized();
    }

    @Override
    public double getY() {
        if (peer != null) {
            return peer.getY();
        } else throw getUninitialized();
    }

    @Override
    public double getBodyHeading() {
        if (peer != null) {
            return peer.getBodyHeading();
        } else throw getUninitialized();
    }

    @Override
    public double getGunHeading() {
        if (peer != null) {
            return peer.getGunHeading();
        } else throw getUninitialized();
    }

    @Override
    public double getRadarHeading() {
        if (peer != null) {
            return peer.getRadarHeading();
        } else throw getUninitialized();
    }

    @Override
    public double getEnergy() {
        if (peer != null) {
            return peer.getEnergy();
        } else throw getUninitialized();
    }

    @Override
    public double getVelocity() {
        if (peer != null) {
            return peer.getVelocity();
        } else throw getUninitialized();
    }

    @Override
    public double getGunHeat() {
        if (peer != null) {
            return peer.getGunHeat();
        } else throw getUninitialized();
    }

    @Override
    public double getDistanceRemaining() {
        if (peer != null) {
            return peer.getDistanceRemaining();
        } else throw getUninitialized();
    }

    @Override
    public double getBodyTurnRemaining() {
        if (peer != null) {
            return peer.getBodyTurnRemaining();
        } else throw getUninitialized();
    }

    @Override
    public double getGunTurnRemaining() {
        if (peer != null) {
            return peer.getGunTurnRemaining();
        } else throw getUninitialized();
    }

    @Override
    public double getRadarTurnRemaining() {
        if (peer != null) {
            return peer.getRadarTurnRemaining();
        } else throw getUninitialized();
    }

    @Override
    public int getOthers() {
        if (peer != null) {
            return peer.getOthers();
        } else throw getUninitialized();
    }

    @Override
    public int getRoundNum() {
        if (peer != null) {
            return peer.getRoundNum();
        } else throw getUninitialized();
    }

    @Override
    public long getTime() {
        if (peer != null) {
            return peer.getTime();
        } else throw getUninitialized();
    }

    @Override
    public double getBattleFieldWidth() {
        if (peer != null) {
            return peer.getBattleFieldWidth();
        } else throw getUninitialized();
    }

    @Override
    public double getBattleFieldHeight() {
        if (peer != null) {
            return peer.getBattleFieldHeight();
        } else throw getUninitialized();
    }

    @Override
    public String getName() {
        if (peer != null) {
            return peer.getName();
        } else throw getUninitialized();
    }

    @NotNull
    private IllegalStateException getUninitialized() {
        // Returns rather than throws, so each caller can write a throw statement and the compiler
        // sees that branch end without a return; a new exception is made per call.
        return new IllegalStateException("call to Bot interface methods before round init");
    }

    /**
     * Package-private, and the only writer of the flag reported by isPainting.
     */
    void setPainting(boolean painting) {
        isPainting = painting;
    }
}
