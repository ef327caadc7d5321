/*
 * Fans every Component callback out to a list of child components, so a robot can be built from
 * independent parts that all see the same events. Children are called in the order they were
 * added. A child can itself be a ComposedComponent, which gives a tree that receives events
 * depth-first. A composite learns its Bot through initComponentInternal, which passes it to the
 * subclass's initComponent, and nested composites added later are handed the same bot at add time.
 */
package aaa.bot;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;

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

public abstract class ComposedComponent implements Component {
    /**
     * ArrayList keeps insertion order and allows duplicates, so a child added twice gets every
     * event twice. Adding a child while an event is being forwarded makes the for-each iterator
     * fail with ConcurrentModificationException.
     */
    private final Collection<Component> components = new ArrayList<>();
    /**
     * Null until initComponentInternal runs.
     */
    private Bot bot;

    protected abstract void initComponent(Bot bot);

    /**
     * The bot is stored before initComponent runs, so children added inside initComponent already
     * see it when addComponent passes it on.
     */
    void initComponentInternal(Bot bot) {
        this.bot = bot;
        initComponent(bot);
    }

    protected void addComponent(Component component) {
        components.add(component);
        // Only composites are initialized here; plain components get the bot later through
        // onInitBattle. A composite added before this one has its own bot receives null.
        if (component instanceof ComposedComponent)
            ((ComposedComponent) component).initComponentInternal(bot);
    }

    @Override
    public void onInitBattle(Bot bot) {
        // Passes on the argument, not the stored field, so children see the bot given for this
        // battle.
        for (Component component : components)
            component.onInitBattle(bot);
    }

    @Override
    public void onInitRound(StatusEvent event) {
        for (Component component : components)
            component.onInitRound(event);
    }

    @Override
    public void onRoundEnded(RoundEndedEvent event) {
        for (Component component : components)
            component.onRoundEnded(event);
    }

    @Override
    public void onBattleEnded(BattleEndedEvent event) {
        // Battle-level calls fan out exactly like per-tick ones; the composite keeps no state of
        // its own beyond the list and the bot.
        for (Component component : components)
            component.onBattleEnded(event);
    }

    @Override
    public void onWin(WinEvent event) {
        for (Component component : components)
            component.onWin(event);
    }

    @Override
    public void onSkippedTurn(SkippedTurnEvent event) {
        for (Component component : components)
            component.onSkippedTurn(event);
    }

    @Override
    public void onStatus(StatusEvent event) {
        for (Component component : components)
            component.onStatus(event);
    }

    @Override
    public void onCanFireBullet() {
        for (Component component : components)
            component.onCanFireBullet();
    }

    @Override
    public void onBulletFired(BulletFiredEvent event) {
        // Lets the whole tree act as one BulletFiredListener, so a single registration reaches
        // every child.
        for (Component component : components)
            component.onBulletFired(event);
    }

    @Override
    public void onRobotDeath(RobotDeathEvent event) {
        for (Component component : components)
            component.onRobotDeath(event);
    }

    @Override
    public void onBulletMissed(BulletMissedEvent event) {
        for (Component component : components)
            component.onBulletMissed(event);
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent event) {
        for (Component component : components)
            component.onBulletHitBullet(event);
    }

    @Override
    public void onBulletHit(BulletHitEvent event) {
        for (Component component : components)
            component.onBulletHit(event);
    }

    @Override
    public void onHitRobot(HitRobotEvent event) {
        for (Component component : components)
            component.onHitRobot(event);
    }

    @Override
    public void onHitWall(MyHitWallEvent event) {
        for (Component component : components)
            component.onHitWall(event);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent event) {
        for (Component component : components)
            component.onHitByBullet(event);
    }

    @Override
    public void onScannedRobot(ScanEvent event) {
        // Children share one event object rather than getting copies.
        for (Component component : components)
            component.onScannedRobot(event);
    }

    @Override
    public void onDeath(DeathEvent event) {
        for (Component component : components)
            component.onDeath(event);
    }

    @Override
    public void onPaint(Graphics2D g) {
        // All children draw on the same Graphics2D in add order, so later children paint over
        // earlier ones and see any color, stroke or transform an earlier child left set.
        for (Component component : components)
            component.onPaint(g);
    }

    @Override
    public void onUpdated(CustomEvent customEvent) {
        for (Component component : components)
            component.onUpdated(customEvent);
    }

    @Override
    public void onKeyPressed(KeyEvent event) {
        for (Component component : components)
            component.onKeyPressed(event);
    }

    @Override
    public void onKeyReleased(KeyEvent event) {
        for (Component component : components)
            component.onKeyReleased(event);
    }

    @Override
    public void onKeyTyped(KeyEvent event) {
        for (Component component : components)
            component.onKeyTyped(event);
    }

    @Override
    public void onMouseClicked(MouseEvent event) {
        for (Component component : components)
            component.onMouseClicked(event);
    }

    @Override
    public void onMouseEntered(MouseEvent event) {
        for (Component component : components)
            component.onMouseEntered(event);
    }

    @Override
    public void onMouseExited(MouseEvent event) {
        for (Component component : components)
            component.onMouseExited(event);
    }

    @Override
    public void onMousePressed(MouseEvent event) {
        for (Component component : components)
            component.onMousePressed(event);
    }

    @Override
    public void onMouseReleased(MouseEvent event) {
        for (Component component : components)
            component.onMouseReleased(event);
    }

    @Override
    public void onMouseMoved(MouseEvent event) {
        for (Component component : components)
            component.onMouseMoved(event);
    }

    @Override
    public void onMouseDragged(MouseEvent event) {
        for (Component component : components)
            component.onMouseDragged(event);
    }

    @Override
    public void onMouseWheelMoved(MouseWheelEvent event) {
        for (Component component : components)
            component.onMouseWheelMoved(event);
    }

    @Override
    public void onTurnEnded(CustomEvent customEvent) {
        // Like every hook here, it returns only after each child has handled the event, and an
        // exception from one child stops delivery to the children after it.
        for (Component component : components)
            component.onTurnEnded(customEvent);
    }
}
