/*
 * Keeps a growable array of objects made up front by a factory and hands them out in order, so
 * callers reuse instances instead of allocating new ones. push returns the next object past the
 * free cursor and doubles the array when every object is handed out. pop and clear only move the
 * cursor back, and the objects keep their old state, so callers reset what they get. Iterators
 * walk the handed-out prefix, and their remove swaps the element with the last handed-out one
 * before shrinking.
 */
package aaa.util;

import aaa.bot.Log;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Pool<T> implements Iterable<T> {
    private final Factory<T> factory;
    private T[] buffer;
    // Count of handed-out objects: slots 0 to free - 1 are in use, and slots from free on are
    // spare.
    private int free; // cursor

    public Pool(int capacity, @NotNull Factory<T> factory) {
        if (capacity < 1) throw new IllegalArgumentException();
        this.factory = factory;
        T el = factory.get();
        // The array component type is the runtime class of the first object, so every later
        // factory result must be assignable to it.
        buffer = createBuffer(capacity, el.getClass());
        buffer[0] = el;
        for (int i = 1; i < capacity; i++) {
            buffer[i] = factory.get();
        }
        free = 0;
    }

    @SuppressWarnings("unchecked")
    private T[] createBuffer(int capacity, Class<?> type) {
        return (T[]) (Object[]) Array.newInstance(type, capacity);
    }

    @NotNull
    public T push() {
        // Example: with capacity 4, a fifth push doubles the array to 8, fills slots 4 to 7 from
        // the factory, then returns slot 4.
        if (free == buffer.length) {
            Log.debug.println(Arrays.toString(new Exception().getStackTrace()));
            doubleCapacity();
            Log.debug.printf("WARNING: Pool size not enough: doubled to %d", buffer.length);
        }
        return buffer[free++];
    }

    /**
     * @deprecated same as {@link #push()}
     */
    @Deprecated
    @NotNull
    public T acquire() {
        return push();
    }

    /**
     * Doubles capacity
     */
    private void doubleCapacity() {
        int oldCapacity = buffer.length;
        buffer = Arrays.copyOf(buffer, buffer.length * 2);
        for (int i = oldCapacity; i < buffer.length; i++) {
            buffer[i] = factory.get();
        }
    }

    public void clear() {
        free = 0;
    }

    public void release(T el) {

    }

    public void pop() {
        --free;
    }

    @Override
    @NotNull
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int i = 0;

            @Override
            public boolean hasNext() {
                return i < free;
            }

            @Override
            public T next() {
                return buffer[i++];
            }

            @Override
            public void remove() {
                i--;
                // i was stepped back onto the removed slot, so the element swapped in from the end
                // is the next one visited.
                Pool.this.swap(i, free - 1);
                pop();
            }
        };
    }

    private void swap(int i, int j) {
        T t = buffer[i];
        buffer[i] = buffer[j];
        buffer[j] = t;
    }

    @NotNull
    public Iterator<T> descendingIterator() {
        return new Iterator<T>() {
            int i = free - 1;

            @Override
            public boolean hasNext() {
                return i >= 0;
            }

            @Override
            public T next() {
                return buffer[i--];
            }

            @Override
            public void remove() {
                // next already moved i below the slot it returned, so that slot is i + 1; the
                // element swapped in from the top of the live range was already visited.
                Pool.this.swap(i + 1, free - 1);
                pop();
            }
        };
    }

    public int size() {
        return free;
    }
}
