/*
 * A Supplier whose get is annotated as never returning null.
 */
package aaa.util;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public interface Factory<T> extends Supplier<T> {
    @Override
    @NotNull T get();
}
