/*
 * Success gives a single flag, the same as with the other outcomes.
 */
package principle.suite.three.interfaces;

/**
 * Result of the parcel removal call (APICalls.RemoveParcel).
 */
public interface RemoveParcelLintener {
    void onSuccess(boolean isSuccess);

    void onFail();

    void onNull();

    void onTimeOut();
}
