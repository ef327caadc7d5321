/*
 * Checks that ComponentRobot turns Robocode's peer and event-listener calls into component
 * callbacks. A dynamic proxy stands in for the peer, and a static Recorder logs each callback as a
 * string in calls. Each assertion compares one stretch of that log and then clears it. A robot's
 * first status event is what raises battle and round init, and its turn end is recognised by the
 * condition it registered with the peer.
 */
package aaa.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.Condition;
import robocode.CustomEvent;
import robocode.HitWallEvent;
import robocode.StatusEvent;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

class InterfaceRobotTest {
    /**
     * Static so the static nested Recorder can append to it.
     */
    private static final List<String> calls = new ArrayList<>();

    public static final class Recorder implements Component {
        private Bot bot;

        @Override public void onInitBattle(Bot bot) { calls.add("initBattle"); }
        @Override public void onInitRound(StatusEvent e) { calls.add("initRound"); }
        @Override public void onStatus(StatusEvent e) { calls.add("status"); }
        @Override public void onUpdated(CustomEvent e) { calls.add("updated"); }
        @Override public void onTurnEnded(CustomEvent e) { calls.add("turnEnded"); }
        @Override public void onHitWall(MyHitWallEvent e) { calls.add("hitWall " + e.getDamage()); }
        @Override public void onBulletFired(BulletFiredEvent e) { calls.add("fired " + e.getBullet().getPower() + " " + e.getEnergy()); }
        @Override public void onCanFireBullet() {
            // Three entries means initBattle, initRound and status have just been logged, which
            // happens only at the first robot's first status. The shot shows up as "fired 2.0
            // 98.0": the power is echoed back by the proxy's setFire, and the energy is what its
            // getEnergy reports.
            if (calls.size() == 3) {
                bot.setFire(2);
            }
        }
    }

    public static final class Robot extends ComponentRobot {
        /**
         * Static, so every Robot in the test, including the second round's, logs through the same
         * Recorder.
         */
        private static final Recorder recorder = new Recorder();

        @Override
        protected void initComponent(Bot bot) {
            recorder.bot = bot;
            addComponent(recorder);
        }
    }

    /**
     * Holds the turn-end condition the robot registered through addCustomEvent. Wrapping it in a
     * CustomEvent is how the test delivers the end of a turn.
     */
    private Condition turnEnded;

    /** A peer that moves at 6 with 100 to go, and records the turn-ended condition it is given. */
    private ITeamRobotPeer peer() {
        return (ITeamRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITeamRobotPeer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addCustomEvent": turnEnded = (Condition) args[0]; return null;
                        case "setFire": return new Bullet(0, 0, 0, (Double) args[0], "me", null, true, 1);
                        case "getEnergy": return 98.0;
                        case "getVelocity": return 6.0;
                        case "getDistanceRemaining": return 100.0;
                        case "getName": return "me";
                        default:
                            Class<?> type = method.getReturnType();
                            // Unhandled peer methods return zero or false for primitive return
                            // types, because a proxy handler returning null there would throw on
                            // unboxing. Every other type gets null.
                            return type == double.class ? 0.0 : type == long.class ? 0L : type == int.class ? 0
                                    : type == boolean.class ? false : null;
                    }
                });
    }

    private Robot round(FakeBot status) {
        Robot robot = new Robot();
        robot.setPeer(peer());
        robot.getBasicEventListener().onStatus(status.status());
        return robot;
    }

    @Test
    void adaptsRobocodeEventsIntoComponentCallbacks() {
        FakeBot status = new FakeBot();
        Robot robot = round(status);
        assertEquals(Arrays.asList("initBattle", "initRound", "status", "fired 2.0 98.0"), calls);

        // After the clear, the status makes calls one entry long, so the Recorder does not fire a
        // second shot.
        calls.clear();
        robot.getBasicEventListener().onStatus(status.status());
        robot.getAdvancedEventListener().onCustomEvent(new CustomEvent(turnEnded));
        // A custom event with any other condition must raise no callback, which the next assertion
        // checks by its absence.
        robot.getAdvancedEventListener().onCustomEvent(new CustomEvent(new Condition("other") {
            @Override
            public boolean test() {
                return true;
            }
        }));
        // The speed predicted at the turn's end, 7, gives 7 / 2 - 1 wall damage.
        robot.getBasicEventListener().onHitWall(new HitWallEvent(0));
        assertEquals(Arrays.asList("status", "updated", "turnEnded", "hitWall 2.5"), calls);

        calls.clear();
        round(status);
        assertEquals(Arrays.asList("initRound", "status"), calls, "the battle is initialised once, each round again");
    }
}
