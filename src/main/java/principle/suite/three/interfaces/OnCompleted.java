/*
 * A single callback with no arguments.
 */
package principle.suite.three.interfaces;

/**
 * Called once a suspended task has been saved (TaskManager.processSuspendTask).
 */
public interface OnCompleted {
    void onComplete();
}
