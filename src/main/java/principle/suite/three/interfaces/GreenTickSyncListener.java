/*
 * Hands back the loaded Tick along with an int type.
 */
package principle.suite.three.interfaces;

import principle.suite.three.input.parsing.Tick;

/**
 * Result of the tick-data load (APICalls.GreenTickLoad).
 */
public interface GreenTickSyncListener {
    void onLoad(Tick tick, int type);
}
