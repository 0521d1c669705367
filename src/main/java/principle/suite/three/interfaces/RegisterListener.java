/*
 * Success gets the raw response text; every other outcome gets only the state.
 */
package principle.suite.three.interfaces;

/**
 * Result of the device registration call (APICalls.RegisterManager); each int is the registration state.
 */
public interface RegisterListener {
    void onSuccess(String response);

    void onFail(int state);

    void onNull(int state);

    void onNoLicences(int state);

    void onExpired(int state);
}
