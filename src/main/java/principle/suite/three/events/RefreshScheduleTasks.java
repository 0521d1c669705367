package principle.suite.three.events;

import java.util.ArrayList;

import principle.suite.three.models.ScheduleTask;

/**
 * Event bus to refresh the task scheduling data.
 *
 */
public class RefreshScheduleTasks {
	/**
	 * The list is kept by reference, so later changes by the sender are visible to receivers.
	 */
	public ArrayList<ScheduleTask> data;
	public RefreshScheduleTasks(ArrayList<ScheduleTask> data) {
		this.data=data;
	}
}
