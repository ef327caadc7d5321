/*
 * Robot assembled from components at init: a UnitManager named after the bot is registered first
 * and shared by the movement and gun components, then movement, gun and radar are registered.
 */
package aaa.mega;

import aaa.bot.Bot;
import aaa.bot.ComponentRobot;
import aaa.bot.Log;
import aaa.mega.gun.Gun;
import aaa.mega.move.Move;
import aaa.mega.radar.Radar;
import aaa.mega.unit.UnitManager;

public final class Scalar extends ComponentRobot {

    @Override
    protected void initComponent(final Bot bot) {
        Log.debug.printf("initComponent");

        UnitManager units = new UnitManager(bot.getName());
        addComponent(units);

        Move move = new Move(units);
        Gun gun = new Gun(units);
        Radar radar = new Radar();

        addComponent(move);
        addComponent(gun);
        addComponent(radar);
    }
}
