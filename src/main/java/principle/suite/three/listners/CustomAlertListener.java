/*
 * A single callback with no arguments.
 */
package principle.suite.three.listners;

/**
 * The OK button of a CustomAlert.
 */
public interface CustomAlertListener {
    void onOk();
}
