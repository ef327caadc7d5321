/*
 * Keeps a bounded pool of timestamped samples, filled through add(), and answers a time query with
 * a fresh factory object. That object copies an exact match or is blended from the samples around
 * the time.
 */
package aaa.util;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InterpolatableRecent<T extends Interpolatable<T>> {
    private final RecentPool<T> recentPool;
    private final Factory<T> factory;

    public InterpolatableRecent(int capacity, @NotNull Factory<T> factory) {
        recentPool = new RecentPool<>(capacity, factory);
        this.factory = factory;
    }

    public void clear() {
        recentPool.clear();
    }

    @NotNull
    public T add() {
        return recentPool.add();
    }

    @NotNull
    public T nearestInterpolated(long time) {
        // Walks the pool, with last holding the previous sample whose time is above the query. The
        // first sample below the query is interpolated with last, or, if none precedes it,
        // extrapolated with the next sample (null if absent). An empty pool, or one with no sample
        // at or below the query, returns the object unassigned.
        T ret = create();
        T last = null;
        Iterator<T> iterator = recentPool.iterator();
        while (iterator.hasNext()) {
            T cur = iterator.next();
            if (cur.getTime() == time) {
                ret.assign(cur);
                return ret;
            }
            if (cur.getTime() < time) {
                if (last != null) {
                    ret.assignInterpolate(last, cur, time);
                    return ret;
                }
                ret.assignInterpolateFuture(nextOrNull(iterator), cur, time);
                return ret;
            }
            last = cur;
        }
        return ret;
    }

    @Nullable
    private T nextOrNull(Iterator<T> iterator) {
        return iterator.hasNext() ? iterator.next() : null;
    }

    @NotNull
    private T create() {
        return factory.get();
    }
}
