/*
 * Declares every robot event a component may react to, each with an empty default body, so an
 * implementer overrides only the handlers it needs. It joins Robocode battle events, AWT key and
 * mouse input, painting and per-round and per-battle lifecycle calls into one callback set.
 * Because it extends BulletFiredListener, any component can also be registered wherever a shot
 * listener is expected.
 */
package aaa.bot;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.RoundEndedEvent;
import robocode.SkippedTurnEvent;
import robocode.StatusEvent;
import robocode.WinEvent;

public interface Component extends BulletFiredListener {
    /**
     * The only handler given the Bot, so a component that needs the bot must keep the reference
     * from here.
     */
    default void onInitBattle(Bot bot) {
    }

    default void onInitRound(StatusEvent event) {
    }

    default void onRoundEnded(RoundEndedEvent event) {
    }

    default void onBattleEnded(BattleEndedEvent event) {
    }

    default void onWin(WinEvent event) {
    }

    default void onSkippedTurn(SkippedTurnEvent event) {
    }

    default void onStatus(StatusEvent event) {
    }

    default void onCanFireBullet() {
    }

    /**
     * Redeclared as a no-op default, so implementers are not forced to handle shots.
     */
    @Override
    default void onBulletFired(BulletFiredEvent event) {
    }

    default void onRobotDeath(RobotDeathEvent event) {
    }

    default void onBulletMissed(BulletMissedEvent event) {
    }

    default void onBulletHitBullet(BulletHitBulletEvent event) {
    }

    default void onBulletHit(BulletHitEvent event) {
    }

    default void onHitRobot(HitRobotEvent event) {
    }

    /**
     * Takes MyHitWallEvent rather than Robocode's own wall event type.
     */
    default void onHitWall(MyHitWallEvent event) {
    }

    default void onHitByBullet(HitByBulletEvent event) {
    }

    default void onScannedRobot(ScanEvent event) {
    }

    default void onDeath(DeathEvent event) {
    }

    default void onPaint(Graphics2D g) {
    }

    default void onUpdated(CustomEvent customEvent) {
    }

    default void onKeyPressed(KeyEvent event) {
    }

    default void onKeyReleased(KeyEvent event) {
    }

    default void onKeyTyped(KeyEvent event) {
    }

    default void onMouseClicked(MouseEvent event) {
    }

    default void onMouseEntered(MouseEvent event) {
    }

    default void onMouseExited(MouseEvent event) {
    }

    default void onMousePressed(MouseEvent event) {
    }

    default void onMouseReleased(MouseEvent event) {
    }

    default void onMouseMoved(MouseEvent event) {
    }

    default void onMouseDragged(MouseEvent event) {
    }

    default void onMouseWheelMoved(MouseWheelEvent event) {
    }

    /**
     * Like onUpdated it receives a CustomEvent, but the two are separate hooks.
     */
    default void onTurnEnded(CustomEvent customEvent) {
    }
}
