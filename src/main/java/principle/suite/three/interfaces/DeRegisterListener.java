/*
 * One method per outcome: success, fail or null.
 */
package principle.suite.three.interfaces;

/**
 * Result of the device de-registration call (APICalls.DeRegisterManager).
 */
public interface DeRegisterListener {
    void onSuccess();

    void onFail();

    void onNull();
}
