/*
 * Creates the per-enemy object for a robot name; it must never return null.
 */
package aaa.mega.mech;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public interface EnemyFactory<T> extends Function<String, T> {
    @Override
    @NotNull
    T apply(@NotNull String name);
}
