/*
 * Mutable event payload holding a check number and a completion flag; the one-argument constructor
 * leaves the flag false, and both values can be changed later through setters.
 */
package principle.suite.three.events;

/**
 * Task Navigation Event for checkId
 *
 */
public class TaskNavigation {
	
	private int checkNumber;
	private boolean isCheckComplete;
	
	public TaskNavigation(int checkNumber) {
		this.checkNumber = checkNumber;
	}
	
	public TaskNavigation(int checkNumber, boolean isCheckComplete) {
		this.checkNumber = checkNumber;
		this.isCheckComplete = isCheckComplete;
	}

	public int getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(int checkNumber) {
		this.checkNumber = checkNumber;
	}

	public boolean isCheckComplete() {
		return isCheckComplete;
	}

	public void setCheckComplete(boolean isCheckComplete) {
		this.isCheckComplete = isCheckComplete;
	}
	

}
