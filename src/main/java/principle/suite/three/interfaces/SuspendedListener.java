/*
 * onConfirm passes the resume date and the state as strings.
 */
package principle.suite.three.interfaces;

/**
 * The choice made in a suspend dialog: resume date and suspend state, or no.
 */
public interface SuspendedListener {
    void onConfirm(String resumeDate, String state);

    void onNo();
}
