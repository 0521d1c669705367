/*
 * Success reports whether the parcel was added and whether the weight was exceeded.
 */
package principle.suite.three.interfaces;

/**
 * Result of the parcel-add call (APICalls.AddParcel).
 */
public interface AddParcelListener {
    void onSuccess(boolean isAdded, boolean weightExceeded);

    void onFail();

    void onNull();

    void onTimeOut();
}
