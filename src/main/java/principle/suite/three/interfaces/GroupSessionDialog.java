/*
 * showDialog and dismissDialog bracket the save.
 */
package principle.suite.three.interfaces;

/**
 * Host of a looped group task: shows a wait dialog while its session is saved (SaveTempSession).
 */
public interface GroupSessionDialog {
    void showDialog();

    void dismissDialog();
}
