/*
 * Immutable snapshot of a unit's time, position, heading and velocity; NIL, with time -1 and all
 * zeros, serves as the empty value.
 */
package aaa.mega.unit;

import aaa.util.V;
import aaa.util.V2;

public final class MoveState {
    public static final MoveState NIL = new MoveState(-1L, 0, 0, 0, 0);
    final long time;
    final V2 pos;
    final double heading;
    final double velocity;

    public MoveState(long time, double x, double y, double heading, double velocity) {
        this.time = time;
        this.pos = new V(x, y);
        this.heading = heading;
        this.velocity = velocity;
    }
}
