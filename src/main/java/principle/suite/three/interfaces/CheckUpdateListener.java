/*
 * A single callback that receives the parsed PingResponse.
 */
package principle.suite.three.interfaces;

import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;

/**
 * Result of the check-for-updates call (APICalls.CheckForUpdates).
 */
public interface CheckUpdateListener {
    void onResponse(PingResponse pingResponse);
}
