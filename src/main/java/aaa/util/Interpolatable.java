/*
 * Contract for timestamped values that can copy one value or blend two values at a given time.
 */
package aaa.util;

import org.jetbrains.annotations.Nullable;

public interface Interpolatable<T extends Interpolatable<T>> extends Timestamped {
    void assign(T other);

    void assignInterpolate(T from, T to, long time);

    void assignInterpolateFuture(@Nullable T from, T to, long time);
}
