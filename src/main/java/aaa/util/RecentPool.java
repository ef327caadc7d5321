/*
 * Keeps the most recent capacity objects in a ring of capacity + 1 factory-made slots, reusing the
 * oldest one when full. add moves head one slot back and returns that slot for the caller to fill;
 * when head reaches tail, tail also moves back, dropping the oldest. Iteration runs from head up
 * to tail, newest first.
 */
package aaa.util;

import java.lang.reflect.Array;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class RecentPool<T> implements Iterable<T> {
    private final T[] buffer;
    private final int size;
    private int head;
    private int tail;

    public RecentPool(int capacity, @NotNull Factory<T> factory) {
        if (capacity < 1) throw new IllegalArgumentException();
        // The spare slot lets head == tail mean empty. Example: capacity 2 gives 3 slots; three
        // adds put head at 2, 1, then 0, and the third also moves tail to 2, so iteration sees
        // slots 0 and 1.
        size = capacity + 1;
        T el = factory.get();
        buffer = createBuffer(size, el.getClass());
        buffer[0] = el;
        for (int i = 1; i < size; i++) {
            buffer[i] = factory.get();
        }
        tail = head = 0;
    }

    @SuppressWarnings("unchecked")
    private T[] createBuffer(int capacity, Class<?> type) {
        return (T[]) (Object[]) Array.newInstance(type, capacity);
    }

    @NotNull
    public final T add() {
        head = prev(head);
        if (head != tail) return buffer[head];
        tail = prev(tail);
        return buffer[head];
    }

    @NotNull
    public final T last() {
        return buffer[head];
    }

    private int prev(int cursor) {
        return cursor != 0 ? cursor - 1 : size - 1;
    }

    private int next(int cursor) {
        return cursor != size - 1 ? cursor + 1 : 0;
    }

    @Override
    @NotNull
    public final Iterator<T> iterator() {
        return new Iterator<T>() {
            private int i = head;

            @Override
            public boolean hasNext() {
                return i != tail;
            }

            @Override
            public T next() {
                int last = i;
                i = RecentPool.this.next(i);
                return buffer[last];
            }
        };
    }

    public void clear() {
        tail = head = 0;
    }
}
