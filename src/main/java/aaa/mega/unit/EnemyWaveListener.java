/*
 * Callback that is handed each new enemy Wave, one call per wave.
 */
package aaa.mega.unit;

public interface EnemyWaveListener {
    void onNewWave(Wave wave);
}
