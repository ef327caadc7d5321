/*
 * Holds a target point and its error radius; setWaveTarget writes the given point into this
 * object's own vector.
 */
package aaa.mega.move;

import aaa.util.V;
import aaa.util.V2;

final class WaveTarget {
    private final V pos = new V();
    private double posError;

    void setWaveTarget(V2 pos, double posError) {
        this.pos.set_(pos);
        this.posError = posError;
    }

    public V2 pos() {return pos;}

    public double getPosError() {return posError;}
}
