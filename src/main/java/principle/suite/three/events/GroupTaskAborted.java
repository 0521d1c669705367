/*
 * Event payload that bundles a task session, its task group and the abort reason text; all three
 * are fixed by the constructor and exposed only through getters.
 */
package principle.suite.three.events;

import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;

/**
 * Group Task Event on abort
 *
 */
public class GroupTaskAborted {
	
	private TaskSession taskSession;
	private TaskGroup taskGroup;
	private String abortedReason;

	public GroupTaskAborted(TaskSession taskSession, TaskGroup taskGroup, String abortedReason){
		this.taskSession = taskSession;
		this.taskGroup = taskGroup;
		this.abortedReason = abortedReason;
	}

	public TaskSession getTaskSession() {
		return taskSession;
	}

	public TaskGroup getTaskGroup() {
		return taskGroup;
	}

	public String getAbortedReason(){
		return abortedReason;
	}
}
