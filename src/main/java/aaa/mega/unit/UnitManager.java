/*
 * Keeps one Unit per robot name for the whole battle and routes robot events into it. Status
 * readings update the own unit, scans update the others and feed their energy-drop trackers, and
 * hit events go to the named unit's tracker. Sets of available units, of others and of enemies are
 * kept and exposed as live read-only views. When a tracker reports an enemy shot, a wave is built
 * and handed to listeners. Once per tick, after that tick's status and scans, onUpdated runs drop
 * detection, nearest-unit relations and wave pruning.
 */
package aaa.mega.unit;

import aaa.bot.Bot;
import aaa.bot.BulletFiredEvent;
import aaa.bot.Component;
import aaa.bot.ComposedComponent;
import aaa.bot.ScanEvent;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.CustomEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.RobotStatus;
import robocode.StatusEvent;

public final class UnitManager extends ComposedComponent {

    /**
     * The views wrap the backing collections directly, so callers see every change without copying
     * but cannot modify them.
     */
    private final HashMap<String, Unit> units = new HashMap<String, Unit>();
    private final HashSet<Unit> availables = new HashSet<Unit>();
    private final HashSet<Unit> availableOthers = new HashSet<Unit>();
    private final HashSet<Unit> availableEnemies = new HashSet<Unit>();
    private final Collection<Unit> allView = Collections.unmodifiableCollection(units.values());
    private final Collection<Unit> availablesView = Collections.unmodifiableCollection(availables);
    private final Collection<Unit> availableOthersView = Collections.unmodifiableCollection(availableOthers);
    private final Collection<Unit> availableEnemiesView = Collections.unmodifiableCollection(availableEnemies);

    private final WaveManager<PaintableWave> waves = new WaveManager<PaintableWave>();
    private final EnergyZapDetector zapDetector = new EnergyZapDetector();

    private final ArrayList<EnemyWaveListener> enemyWaveListeners = new ArrayList<EnemyWaveListener>();

    /**
     * Runs when a Unit's EnergyDropTracker reports a shot; field must already be set by
     * onInitBattle, since WaveImpl reads the corner distance from it at construction.
     */
    private final EnemyFireListener enemyFireListener = new EnemyFireListener() {
        @Override
        public void onEnemyFire(EnemyFireEvent e) {
            Unit firer = unit(e.firerName());
            PaintableWave wave = new WaveImpl(firer, e.fireTime(), e.power(), e.source(), e.sourceError(), field);
            waves.addWave(wave);
            for (EnemyWaveListener listener : enemyWaveListeners) {
                listener.onNewWave(wave);
            }
        }
    };

    private final Unit me;

    private BattleField field;

    private long time;

    /**
     * Field initializers run before this body, so units and enemyFireListener already exist when
     * the own unit is created here.
     */
    public UnitManager(String botName) {
        this.me = unit(botName);
    }

    public Unit me() {
        return me;
    }

    public Collection<Unit> all() {
        return allView;
    }

    public Collection<Unit> availables() {
        return availablesView;
    }

    public Collection<Unit> availableOthers() {
        return availableOthersView;
    }

    public Collection<Unit> availableEnemies() {
        return availableEnemiesView;
    }

    @Override
    protected void initComponent(Bot bot) {
        // zapDetector is registered as a child component; onUpdated reads its isEnergyZap result
        // for every enemy.
        addComponent(zapDetector);

        addComponent(new Component() {
            @Override
            public void onInitBattle(Bot bot) {
                field = new BattleField(bot.getBattleFieldWidth(), bot.getBattleFieldHeight());
            }

            @Override
            public void onInitRound(StatusEvent e) {
                // Units stay in the map across rounds and are only reset, so references held
                // elsewhere remain valid; the availability sets and waves start empty each round.
                availables.clear();
                availableOthers.clear();
                availableEnemies.clear();
                waves.clear();
                for (Unit unit : all()) {
                    unit.onBeforeFirstScan();
                }
            }

            @Override
            public void onStatus(StatusEvent e) {
                RobotStatus s = e.getStatus();

                time = s.getTime();

                // The own unit is passed as a friend, so it joins availables but never
                // availableOthers or availableEnemies.
                setAvailable(me, true);

                me.update(s.getTime(), s.getEnergy(), s.getX(), s.getY(), s.getHeadingRadians(), s.getVelocity());
            }

            @Override
            public void onBulletFired(BulletFiredEvent e) {

            }

            @Override
            public void onBulletHit(BulletHitEvent e) {
                Unit unit = unit(e.getName());
                unit.dropTracker.onBulletHit(e);
            }

            @Override
            public void onBulletHitBullet(BulletHitBulletEvent e) {

            }

            @Override
            public void onHitByBullet(HitByBulletEvent e) {
                Unit unit = unit(e.getName());
                unit.dropTracker.onHitByBullet(e);
            }

            @Override
            public void onHitRobot(HitRobotEvent e) {
                Unit unit = unit(e.getName());
                unit.dropTracker.onHitRobot(e);
            }

            @Override
            public void onScannedRobot(ScanEvent e) {
                Unit unit = unit(e.getName());

                // Every scanned unit is passed as non-friend and so counts as an enemy; repeated
                // adds to the hash sets have no effect.
                setAvailable(unit, false);

                unit.update(e.getTime(), e.getEnergy(), e.getX(), e.getY(), e.getHeading(), e.getVelocity());

                // The tracker sees the scan after update, so the new position frame and energy are
                // already recorded.
                unit.dropTracker.onScan(e);
            }

            @Override
            public void onRobotDeath(RobotDeathEvent e) {
                Unit unit = unit(e.getName());
                setDead(unit);
            }

            @Override
            public void onUpdated(CustomEvent e) {
                // Drop detection runs only for enemies available this round, after this tick's
                // scans have updated their energy.
                for (Unit unit : availableEnemies()) {
                    unit.dropTracker.detectDrop(zapDetector.isEnergyZap());
                }
                // The relations use availables, which includes the own unit, so any unit's nearest
                // may be this bot.
                for (Unit unit : availables()) {
                    unit.updateRelations(availables());
                }

                // A null field is passed; the waves here are WaveImpl instances, which answer
                // distanceSqToFurthestCorner from their cached value and ignore the argument.
                waves.update(e.getTime(), null);
            }

            @Override
            public void onPaint(Graphics2D g) {
                for (PaintableWave wave : waves.all()) {
                    // time is the last status time, so each wave is drawn at that tick's radius.
                    wave.paint(g, time);
                }
            }
        });
    }

    private void setAvailable(Unit unit, boolean friend) {
        unit.available = true;
        availables.add(unit);
        if (unit != me) {
            availableOthers.add(unit);
        }
        if (!friend) {
            availableEnemies.add(unit);
        }
    }

    /**
     * Dead units leave every set but stay in the map, keeping their last state until onInitRound
     * resets them.
     */
    private void setDead(Unit unit) {
        unit.available = false;
        unit.alive = false;
        availables.remove(unit);
        availableOthers.remove(unit);
        availableEnemies.remove(unit);
    }

    /**
     * Units are created lazily on first mention by any event, so a hit or death event for an
     * unseen name still yields a freshly reset Unit.
     */
    public Unit unit(String name) {
        Unit ret = units.get(name);
        if (ret == null) {
            ret = new Unit(name, enemyFireListener);
            units.put(name, ret);
            ret.onBeforeFirstScan();
        }

        return ret;
    }

    public void addNewWaveListener(EnemyWaveListener l) {
        enemyWaveListeners.add(l);
    }

}
