/*
 * Keeps a 200-entry history of own positions, one scan per status event, cleared at each round
 * start. MoveEnemy reads it through move.selfScans.scans to place a wave target at the fire time.
 */
package aaa.mega.move;

import aaa.bot.Component;
import aaa.util.InterpolatableRecent;
import aaa.util.Factory;

import org.jetbrains.annotations.NotNull;

import robocode.RobotStatus;
import robocode.StatusEvent;

final class SelfScanManager implements Component {
    final @NotNull InterpolatableRecent<MoveScan> scans = new InterpolatableRecent<>(200, new Factory<MoveScan>() {
        @Override
        public @NotNull MoveScan get() {
            return new MoveScan();
        }
    });

    @Override
    public void onInitRound(StatusEvent e) {
        scans.clear();
    }

    @Override
    public void onStatus(StatusEvent e) {
        RobotStatus status = e.getStatus();
        scans.add().setScan(e.getTime(), status.getX(), status.getY());
    }
}
