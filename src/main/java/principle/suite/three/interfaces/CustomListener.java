/*
 * The dialog calls onYes or onNo to match the button pressed.
 */
package principle.suite.three.interfaces;

/**
 * The two answers of a yes/no dialog (CustomDialog, ExitDialog).
 */
public interface CustomListener {
    void onYes();

    void onNo();
}
