/*
 * One method per outcome: success, fail or null.
 */
package principle.suite.three.interfaces;

/**
 * Result of a ping or upload call (PingManager, SynchronizeManager).
 */
public interface ServerListener {
    void onSuccess();

    void onFail();

    void onNull();
}
