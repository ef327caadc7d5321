/*
 * Keeps waves in an unordered list and, on each update, removes every wave whose front, reduced by
 * its sourceError, has passed the source's furthest corner.
 */
package aaa.mega.unit;

import aaa.util.$;
import aaa.util.UnorderedList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class WaveManager<W extends Wave> {

    private final UnorderedList<W> waves = new UnorderedList<W>(1);

    private final Collection<W> wavesView = Collections.unmodifiableCollection(waves);

    public void addWave(W wave) {
        waves.add(wave);
    }

    public void clear() {
        waves.clear();
    }

    public void update(long time, BattleField field) {
        for (Iterator<W> it = waves.iterator(); it.hasNext(); ) {
            W wave = it.next();

            // For example, power 3 gives speed 11, so after 100 ticks it has travelled 1100; with
            // sourceError 10, the value 1090 goes through $.sqIfPositive and is compared with the
            // squared corner distance.
            if ($.sqIfPositive(wave.traveledAt(time) - wave.sourceError()) > wave.distanceSqToFurthestCorner(field)) {
                it.remove();
            }
        }
    }

    public Collection<W> all() {
        return wavesView;
    }

}
