/*
 * Callback receiving one BulletFiredEvent per setFire call made through the bot.
 */
package aaa.bot;

public interface BulletFiredListener {
    void onBulletFired(BulletFiredEvent event);
}
