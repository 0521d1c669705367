/*
 * Both outcomes carry the lock state as a Boolean.
 */
package principle.suite.three.interfaces;

/**
 * Result of the order lock call (APICalls.LockOrder).
 */
public interface LockOrderListener {
    void onSuccess(Boolean isLocked);

    void onFail(Boolean isLocked);
}
