/*
 * A single callback with no arguments.
 */
package principle.suite.three.interfaces;

/**
 * Host of a running task, told after each move to the next check (TaskManager).
 */
public interface NextCallback {
    void triggerNextCallback();
}
