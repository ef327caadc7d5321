/*
 * Routes each Robocode callback for a team robot to the Component from getComponent(), through
 * anonymous listener objects handed to the engine. All instances share one static BotImpl. A
 * static flag runs battle setup once, while a per-instance flag runs round setup on each round's
 * first status event, since Robocode builds a new robot object for every round. setPeer keeps the
 * peer and registers a condition that raises a custom event every turn. That event's handler
 * updates the component and predicts the next velocity, which the wall-hit handler turns into a
 * damage value.
 */
package aaa.bot;

import aaa.util.Predictor;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.Condition;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.RobotStatus;
import robocode.RoundEndedEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.StatusEvent;
import robocode.WinEvent;
import robocode.robotinterfaces.IAdvancedEvents;
import robocode.robotinterfaces.IBasicEvents;
import robocode.robotinterfaces.IBasicEvents3;
import robocode.robotinterfaces.IInteractiveEvents;
import robocode.robotinterfaces.IInteractiveRobot;
import robocode.robotinterfaces.IPaintEvents;
import robocode.robotinterfaces.IPaintRobot;
import robocode.robotinterfaces.ITeamEvents;
import robocode.robotinterfaces.ITeamRobot;
import robocode.robotinterfaces.peer.IBasicRobotPeer;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * Component implements interface, that implemented by robot team.<br>
 * This component adapts interface for using in component.
 */
abstract class InterfaceRobot implements ITeamRobot, IPaintRobot, IInteractiveRobot {
    /**
     * Static, so this one BotImpl and its state outlive each round's robot object; onRoundInit
     * rebinds it to the current peer.
     */
    private static final BotImpl bot = new BotImpl();
    /**
     * Being static, it stays true across rounds, so battle setup happens on the first status event
     * only.
     */
    private static boolean battleInited = false;
    private final CustomEventManager customEventManager = new CustomEventManager();
    private final Runnable robotRunnable = null;
    private final IBasicEvents3 basicEventListener = new IBasicEvents3() {
        // Reused for every scan: each scanned-robot callback overwrites it, so a component that
        // keeps the reference will see later scans' values.
        private final ScanEvent scanEvent = new ScanEvent();
        private boolean roundInited = false;

        @Override
        public void onRoundEnded(RoundEndedEvent e) {
            getComponent().onRoundEnded(e);
        }

        @Override
        public void onBattleEnded(BattleEndedEvent e) {
            getComponent().onBattleEnded(e);
        }

        @Override
        public void onStatus(StatusEvent e) {
            RobotStatus status = e.getStatus();
            // Updated first so log lines printed by any later callback in this turn carry the
            // current round and time.
            Log.setBattleInfo(status.getRoundNum(), status.getTime());
            // The shared bot is rebound before battle and round setup so component code in them
            // sees this round's peer; if this throws, the flag stays false and it is retried on
            // the next status event.
            if (!roundInited) {
                onRoundInit(e);
            }
            if (!battleInited) {
                // The flag is set before the setup call, so an exception from onInitBattle still
                // prevents a second attempt in later turns or rounds.
                try {
                    battleInited = true;
                } finally {
                    onInitBattle(e);
                }
            }
            if (!roundInited) {
                // Here the flag is set in finally, so round setup is also attempted only once per
                // round, even when it throws.
                try {
                    onInitRound(e);
                } finally {
                    roundInited = true;
                }
            }
            getComponent().onStatus(e);
            // Firing is allowed only for the duration of onCanFireBullet, which runs once per
            // status event after the component has seen the new status; painting is then marked
            // off until onPaint sets it again.
            bot.setCanFire(true);
            getComponent().onCanFireBullet();
            bot.setCanFire(false);
            bot.setPainting(false);
        }

        @Override
        public void onBulletHit(BulletHitEvent e) {
            getComponent().onBulletHit(e);
        }

        @Override
        public void onBulletHitBullet(BulletHitBulletEvent e) {
            getComponent().onBulletHitBullet(e);
        }

        @Override
        public void onBulletMissed(BulletMissedEvent e) {
            getComponent().onBulletMissed(e);
        }

        @Override
        public void onDeath(DeathEvent e) {
            getComponent().onDeath(e);
        }

        @Override
        public void onHitByBullet(HitByBulletEvent e) {
            getComponent().onHitByBullet(e);
        }

        @Override
        public void onHitRobot(HitRobotEvent e) {
            getComponent().onHitRobot(e);
        }

        @Override
        public void onHitWall(HitWallEvent e) {
            // The engine event is replaced by one whose damage comes from the velocity predicted
            // at the end of the previous turn, using Robocode's rule max(|v| / 2 - 1, 0): an
            // expected velocity of 8 gives 3, while 2 or less gives 0, as does the initial 0
            // before any turn has ended.
            getComponent().onHitWall(new MyHitWallEvent(e.getTime(), Rules.getWallHitDamage(expectedVel)));
        }

        @Override
        public void onScannedRobot(ScannedRobotEvent e) {
            // Converted into world coordinates using the shared bot's current position and
            // heading.
            scanEvent.setScanEvent(bot, e);
            getComponent().onScannedRobot(scanEvent);
        }

        @Override
        public void onRobotDeath(RobotDeathEvent e) {
            getComponent().onRobotDeath(e);
        }

        @Override
        public void onWin(WinEvent e) {
            getComponent().onWin(e);
        }
    };
    private final IAdvancedEvents advancedEventListener = new IAdvancedEvents() {
        @Override
        public void onSkippedTurn(SkippedTurnEvent e) {
            getComponent().onSkippedTurn(e);
        }

        @Override
        public void onCustomEvent(CustomEvent e) {
            // Custom events go through the manager, which calls onTurnEnded for the turn-end
            // condition and throws if setPeer has not registered a listener.
            customEventManager.dispatch(e);
        }
    };
    private final ITeamEvents teamEventListener = new ITeamEvents() {
        @Override
        public void onMessageReceived(MessageEvent e) {
            //Null realization
        }
    };
    private final IPaintEvents paintEventListener = new IPaintEvents() {
        @Override
        public void onPaint(Graphics2D g) {
            // Marks the bot as painting for component code called from here; onStatus clears the
            // flag again.
            bot.setPainting(true);
            getComponent().onPaint(g);
        }
    };
    private final IInteractiveEvents interactiveEventListener = new IInteractiveEvents() {
        @Override
        public void onKeyPressed(KeyEvent e) {
            getComponent().onKeyPressed(e);
        }

        @Override
        public void onKeyReleased(KeyEvent e) {
            getComponent().onKeyReleased(e);
        }

        @Override
        public void onKeyTyped(KeyEvent e) {
            getComponent().onKeyTyped(e);
        }

        @Override
        public void onMouseClicked(MouseEvent e) {
            getComponent().onMouseClicked(e);
        }

        @Override
        public void onMouseEntered(MouseEvent e) {
            getComponent().onMouseEntered(e);
        }

        @Override
        public void onMouseExited(MouseEvent e) {
            getComponent().onMouseExited(e);
        }

        @Override
        public void onMousePressed(MouseEvent e) {
            getComponent().onMousePressed(e);
        }

        @Override
        public void onMouseReleased(MouseEvent e) {
            getComponent().onMouseReleased(e);
        }

        @Override
        public void onMouseMoved(MouseEvent e) {
            getComponent().onMouseMoved(e);
        }

        @Override
        public void onMouseDragged(MouseEvent e) {
            getComponent().onMouseDragged(e);
        }

        @Override
        public void onMouseWheelMoved(MouseWheelEvent e) {
            getComponent().onMouseWheelMoved(e);
        }
    };
    private final BulletFiredListener bulletFiredListener = new BulletFiredListener() {
        @Override
        public void onBulletFired(BulletFiredEvent e) {
            getComponent().onBulletFired(e);
        }
    };
    private ITeamRobotPeer peer;
    /**
     * Velocity predicted for the next turn, written at each turn end and read by onHitWall; 0
     * until the first turn has ended.
     */
    private double expectedVel;

    /**
     * Set bot interface implementation for component<br>
     * Invoked once in battle, inside onStatus method, before invoking onInitRound event in component
     *
     * @param bot - implementation of bot interface
     */
    protected abstract void setBot(@NotNull Bot bot);

    /**
     * @return component
     */
    protected abstract @NotNull Component getComponent();

    /**
     * Invoked on onStatus event.
     *
     * @param e StatusEvent
     */
    private void onRoundInit(StatusEvent e) {
        // Points the shared bot at this round's peer and reattaches the fire listener that
        // forwards fire events to the component.
        bot.onRoundInit(peer);
        bot.setBulletFiredListener(bulletFiredListener);
    }

    private void onInitBattle(StatusEvent e) {
        // The subclass receives the bot before the component's own battle setup runs.
        setBot(bot);
        getComponent().onInitBattle(bot);
    }

    /**
     * Invoked on onStatus event after {@link #onRoundInit} invoked and {@link #onInitBattle} event for first time
     *
     * @param e StatusEvent
     */
    private void onInitRound(StatusEvent e) {
        getComponent().onInitRound(e);
    }

    /**
     * Invoked on custom event (onTurnEnded)
     *
     * @param e CustomEvent
     */
    private void onTurnEnded(CustomEvent e) {
        // The component gets onUpdated before onTurnEnded, and the velocity prediction is taken
        // only after both have run.
        getComponent().onUpdated(e);
        getComponent().onTurnEnded(e);
        // Predictor, given the current velocity, the distance remaining and Rules.MAX_VELOCITY,
        // supplies the velocity expected next turn for onHitWall.
        expectedVel = Predictor.getNewVelocity(bot.getVelocity(), bot.getDistanceRemaining(), Rules.MAX_VELOCITY);
    }

    @Override
    public final Runnable getRobotRunnable() {
        return robotRunnable;
    }

    @Override
    public final IBasicEvents getBasicEventListener() {
        return basicEventListener;
    }

    @Override
    public final IAdvancedEvents getAdvancedEventListener() {
        return advancedEventListener;
    }

    @Override
    public final ITeamEvents getTeamEventListener() {
        return teamEventListener;
    }

    @Override
    public final IPaintEvents getPaintEventListener() {
        return paintEventListener;
    }

    @Override
    public final IInteractiveEvents getInteractiveEventListener() {
        return interactiveEventListener;
    }

    @Override
    public final void setPeer(IBasicRobotPeer basicPeer) {
        // The cast requires the engine to pass a team robot peer; any other peer type fails here
        // with ClassCastException.
        peer = (ITeamRobotPeer) basicPeer;
        // Adds the per-turn condition and sets the listener that dispatch forwards to; dispatch
        // throws IllegalStateException for a custom event that arrives before this.
        customEventManager.register(peer, new CustomEventManager.CustomEventListener() {
            @Override
            public void onTurnEnded(CustomEvent e) {
                InterfaceRobot.this.onTurnEnded(e);
            }
        });
    }

    @Override
    public final void setOut(PrintStream printStream) {
        //Null realization - output stream is ignored
    }

    /**
     * Dispatch {@link CustomEvent} to listeners
     */
    private static class CustomEventManager {
        private CustomEventListener listener = null;

        private void register(ITeamRobotPeer peer, @NotNull CustomEventListener listener) {
            peer.addCustomEvent(new TurnEndedEventCondition());
            this.listener = listener;
        }

        private void dispatch(CustomEvent e) {
            if (listener != null) {
                // Only the turn-end condition is handled; custom events from other conditions are
                // dropped silently.
                if (e.getCondition() instanceof TurnEndedEventCondition) {
                    listener.onTurnEnded(e);
                }
            } else {
                throw new IllegalStateException("dispatch before register");
            }
        }

        private interface CustomEventListener {
            /**
             * Invoked at the end of each turn, after robot event handlers have been invoked.
             *
             * @param e CustomEvent
             */
            void onTurnEnded(CustomEvent e);
        }

        private static final class TurnEndedEventCondition extends Condition {
            TurnEndedEventCondition() {
                // Priority 0, the lowest Robocode allows, so this event is delivered after the
                // turn's other events; test always returning true makes it fire every turn.
                super("TurnEndedEventCondition", 0);
            }

            @Override
            public boolean test() {
                return true;
            }
        }
    }
}
