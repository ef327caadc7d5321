/*
 * Callbacks that EnemyManager delivers to one enemy's object; every method is a no-op by default,
 * so implementations override only the events they track.
 */
package aaa.mega.mech;

import aaa.bot.ScanEvent;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;

public interface Enemy {
    default void onBeforeFirstScan() {
    }

    default void onBulletHitBullet(BulletHitBulletEvent e) {
    }

    default void onBulletHit(BulletHitEvent e) {
    }

    default void onHitRobot(HitRobotEvent e) {
    }

    default void onHitByBullet(HitByBulletEvent e) {
    }

    default void onScan(ScanEvent e) {
    }
}
