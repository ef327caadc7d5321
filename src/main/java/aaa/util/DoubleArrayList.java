/*
 * Append-only growable list of doubles; getBuffer returns the backing array itself, valid only up
 * to getSize.
 */
package aaa.util;

import java.util.Arrays;

public final class DoubleArrayList {
    private double[] buffer;
    private int size = 0;

    public double[] getBuffer() {
        return buffer;
    }

    public int getSize() {
        return size;
    }

    public DoubleArrayList(int initialCapacity) {
        this.buffer = new double[initialCapacity];
    }

    public DoubleArrayList add(double value) {
        if (size == buffer.length) {
            // Capacity doubles when full; max(1, ...) lets a zero initial capacity grow to 1.
            buffer = Arrays.copyOf(buffer, Math.max(1, size * 2));
        }
        buffer[size++] = value;
        return this;
    }
}
