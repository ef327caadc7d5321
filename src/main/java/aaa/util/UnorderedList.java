/*
 * Collection over an array that doubles when full, where removal during iteration moves the last
 * element into the freed slot instead of shifting the rest, so element order is not kept.
 */
package aaa.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public final class UnorderedList<T> extends AbstractCollection<T> {
    private Object[] buffer;
    private int size;

    public UnorderedList(int capacity) {
        // A nonpositive capacity throws AssertionError rather than IllegalArgumentException.
        if (capacity <= 0) throw new AssertionError("capacity must > 0");
        buffer = new Object[capacity];
    }

    @Override
    public void clear() {
        // Used slots are set to null so the list keeps no references to cleared elements.
        for (int i = 0; i < size; i++) {
            buffer[i] = null;
        }
        size = 0;
    }

    @Override
    public boolean add(T val) {
        if (size == buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
        buffer[size++] = val;
        return true;
    }

    @Override
    @NotNull
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int i = 0;

            @Override
            public boolean hasNext() {
                return i < size;
            }

            @Override
            public T next() {
                return (T) buffer[i++];
            }

            @Override
            public void remove() {
                // i - 1 is the slot next just returned; moving the last element into it and
                // stepping i back makes that element the next one visited.
                buffer[i - 1] = buffer[size - 1];
                buffer[size - 1] = null;
                i--;
                --size;
            }
        };
    }

    @Override
    public int size() {
        return size;
    }

    private void swap(int i, int j) {
        Object t = buffer[i];
        buffer[i] = buffer[j];
        buffer[j] = t;
    }
}
