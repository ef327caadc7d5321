/*
 * A pooled wave in Move's wave manager: it stands for one inferred enemy wave at a time, set by
 * setWave, with the robots it may be aimed at (targets) and the distance from its source to the
 * nearest of them.
 */
package aaa.mega.move;

import aaa.mega.unit.PaintableWave;
import aaa.mega.unit.ProxyWave;
import aaa.mega.unit.Wave;
import aaa.util.Factory;
import aaa.util.Pool;

import org.jetbrains.annotations.NotNull;

final class MoveWave extends ProxyWave implements PaintableWave {
    final @NotNull Pool<WaveTarget> targets = new Pool<>(10, new Factory<WaveTarget>() {
        @Override
        public @NotNull WaveTarget get() {
            return new WaveTarget();
        }
    });
    double distToNearestTarget;

    @NotNull MoveWave setWave(@NotNull Wave wave) {
        setWaveInternal(wave);
        targets.clear();
        return this;
    }
}
