/*
 * Carries a single bell state, set once at construction and then read by subscribers.
 */
package principle.suite.three.events;

/**
 * Refresh Event: the state of the schedule bell: 0 nothing new, 1 new tasks, 2 overdue tasks.
 *
 */
public class RefreshBellIcon {

	private int status;

	public RefreshBellIcon(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
