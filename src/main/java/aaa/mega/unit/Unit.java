/*
 * Holds the tracked state of one named robot: its latest reading as a MoveState, its energy, and
 * derived acceleration, turn rate and time since slowing. It also keeps its nearest other unit and
 * a history of position frames that it shares with its EnergyDropTracker. UnitManager calls
 * onBeforeFirstScan to reset it and update on each scan or status reading. It calls
 * updateRelations once that tick's readings are in, and the getters then expose the results.
 */
package aaa.mega.unit;

import aaa.util.$;
import aaa.util.Factory;
import aaa.util.InterpolatableRecent;
import aaa.util.U;
import aaa.util.V2;

import org.jetbrains.annotations.NotNull;

public final class Unit {

    static final Unit NIL_UNIT = new Unit("(null)", null);

    private final String name;

    /**
     * Both flags are written by UnitManager's setAvailable and setDead as well as reset by
     * onBeforeFirstScan.
     */
    boolean available;
    boolean alive;
    private double energy;
    private MoveState state = MoveState.NIL;

    /**
     * Only changed when velocity is nonzero, so a stopped unit keeps the direction it last moved
     * in.
     */
    private int velDir = 1;
    private double accel;
    private double turnRate;
    private long timeSinceDecel;

    private Unit nearestUnit;
    private double nearestDist;

    /**
     * The tracker is given the same posFrames instance, so frames added in update are visible to
     * it.
     */
    final EnergyDropTracker dropTracker;

    private final InterpolatableRecent<PosFrame> posFrames = new InterpolatableRecent<>(200, new Factory<PosFrame>() {
        @NotNull
        @Override
        public PosFrame get() {
            return new PosFrame();
        }
    });

    Unit(final String name, EnemyFireListener enemyFireListener) {
        this.name = name;
        dropTracker = new EnergyDropTracker(name, enemyFireListener, posFrames);
    }

    void onBeforeFirstScan() {
        available = false;
        alive = true;
        energy = 100;
        state = MoveState.NIL;
        velDir = 1;
        accel = 0.0;
        turnRate = 0.0;
        timeSinceDecel = 0;
        // Pointing at itself with infinite distance marks that no other unit has been measured
        // yet; updateRelations keeps this state when it sees no other unit.
        nearestUnit = this;
        nearestDist = Double.POSITIVE_INFINITY;
        posFrames.clear();

        dropTracker.onBeforeFirstScan();
    }

    public String name() {
        return name;
    }

    public boolean alive() {
        return alive;
    }

    public long time() {
        return state.time;
    }

    public double energy() {
        return energy;
    }

    public V2 pos() {
        return state.pos;
    }

    public double heading() {
        return state.heading;
    }

    public double velocity() {
        return state.velocity;
    }

    public double accel() {
        return accel;
    }

    public double turnRate() {
        return turnRate;
    }

    public double timeSinceDecel() {
        return timeSinceDecel;
    }

    public Unit nearestUnit() {
        return nearestUnit;
    }

    public double nearestDist() {
        return nearestDist;
    }

    public InterpolatedPos posAt(long time) {
        return posFrames.nearestInterpolated(time);
    }

    void update(long time, double energy, double x, double y, double heading, double velocity) {
        // The position frame is added on every call, including the first one after a reset, whose
        // derived values are skipped below.
        posFrames.add().setScan(time, x, y);

        MoveState old = state;

        this.energy = energy;
        this.state = new MoveState(time, x, y, heading, velocity);

        // The first reading after a reset has no previous state, so accel, turnRate and
        // timeSinceDecel keep their reset values.
        if (old != MoveState.NIL) {
            // dt spans any missed ticks, so accel and turnRate are per-tick averages; e.g.
            // velocity 8 then 6 two ticks later with velDir 1 gives accel -1, which resets
            // timeSinceDecel.
            double dt = time - old.time;

            double oldVelDir = velDir;
            if (velocity != 0) {
                velDir = $.bidir(velocity);
            }

            double acc = (velocity - old.velocity) / dt;
            accel = acc * velDir;

            turnRate = $.normalRelativeAngle(heading - old.heading) / dt;

            // timeSinceDecel counts updates, not ticks, since the last slowing or change of
            // direction.
            if (accel < 0 || oldVelDir != velDir) {
                timeSinceDecel = 0;
            } else {
                ++timeSinceDecel;
            }
        }
    }

    void updateRelations(Iterable<Unit> units) {
        nearestUnit = this;
        // Squared distances are compared and one square root is taken at the end; with no other
        // unit in the iterable, nearestUnit stays this and nearestDist stays infinite.
        double minDistSq = Double.POSITIVE_INFINITY;
        for (Unit unit : units) {
            if (unit != this) {
                double distSq = U.distsq(pos(), unit.pos());
                if (distSq < minDistSq) {
                    minDistSq = distSq;
                    nearestUnit = unit;
                }
            }
        }
        nearestDist = Math.sqrt(minDistSq);
    }

    public double lastPower() {
        return dropTracker.getLastPower();
    }

    @Override
    public String toString() {
        return name;
    }

}
