/*
 * A single flag tells success from failure.
 */
package principle.suite.three.interfaces;

/**
 * Result of one upload or task template download.
 */
public interface ServiceResponse {
    void onResponse(boolean isSuccess);
}
