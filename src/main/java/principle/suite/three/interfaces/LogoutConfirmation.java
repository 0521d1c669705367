/*
 * A single callback with no arguments.
 */
package principle.suite.three.interfaces;

/**
 * A logout confirmed from the settings page.
 */
public interface LogoutConfirmation {
    void onLogoutConfirmationClick();
}
