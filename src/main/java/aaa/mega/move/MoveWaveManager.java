/*
 * Keeps the waves fired at one unit and drops each wave once it has gone past that unit. add hands
 * out a pooled wave for the caller to fill in, and onTurnEnded prunes passed waves every turn.
 * Iteration exposes only the waves still live, and onInitRound empties the pool so no wave carries
 * over into a new round.
 */
package aaa.mega.move;

import aaa.bot.Component;
import aaa.mega.unit.PaintableWave;
import aaa.mega.unit.Unit;
import aaa.util.$;
import aaa.util.Factory;
import aaa.util.Pool;
import aaa.util.U;

import java.awt.Graphics2D;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import robocode.CustomEvent;
import robocode.StatusEvent;

final class MoveWaveManager<T extends PaintableWave> implements Component, Iterable<T> {
    private final Pool<T> waves;
    private final Unit me;

    MoveWaveManager(Unit me, Factory<T> factory) {
        waves = new Pool<>(400, factory);
        this.me = me;
    }

    public T add() {return waves.push();}

    @Override public void onInitRound(StatusEvent e) {waves.clear();}

    @Override public void onPaint(Graphics2D g) {
        for (PaintableWave wave : waves) {
        }
    }

    @Override public void onTurnEnded(CustomEvent e) {
        for (Iterator<T> iterator = waves.iterator(); iterator.hasNext(); ) {
            T wave = iterator.next();
            double bulletSpeed = wave.speed();
            double traveled = wave.traveledAt(e.getTime());
            // drop waves that have passed this unit
            if ($.sqIfPositive(traveled + bulletSpeed - 26 - wave.sourceError()) > U.distsq(wave.source(), me.pos())) {
                iterator.remove();
            }
        }
    }

    @Override public @NotNull Iterator<T> iterator() {return waves.iterator();}
}
