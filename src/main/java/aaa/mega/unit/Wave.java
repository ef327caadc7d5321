/*
 * Describes an enemy shot by firer, time, power, source and source error, and derives speed,
 * distance travelled and squared corner distance from these.
 */
package aaa.mega.unit;

import aaa.util.V2;

import robocode.Rules;

public interface Wave {

    Unit firer();

    long fireTime();

    double power();

    V2 source();

    double sourceError();

    default double speed() {
        return Rules.getBulletSpeed(power());
    }

    default double traveledAt(long time) {
        return (time - fireTime()) * speed();
    }

    default double distanceSqToFurthestCorner(BattleField field) {
        return field.distSqToFurthestCorner(source());
    }

}
