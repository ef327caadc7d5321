/*
 * Callback that EnergyDropTracker invokes once for each enemy shot it infers.
 */
package aaa.mega.unit;

public interface EnemyFireListener {
    void onEnemyFire(EnemyFireEvent e);
}
