/*
 * A position estimate for one tick with an error radius; isNil marks an estimate that has no data
 * behind it.
 */
package aaa.mega.unit;

import aaa.util.Timestamped;
import aaa.util.V2;

public interface InterpolatedPos extends Timestamped {
    @Override
    long getTime();

    V2 getPos();

    double getPosError();

    boolean isNil();
}
