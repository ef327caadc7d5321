/*
 * Exposes one long time value through getTime for implementing types.
 */
package aaa.util;

public interface Timestamped {
    long getTime();
}
