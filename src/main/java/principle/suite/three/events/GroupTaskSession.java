/*
 * Event payload that pairs a task session and its task group with a status string for the group
 * task; all three are fixed at construction and read through getters.
 */
package principle.suite.three.events;

import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;

/**
 * Group Task Event on submit
 *
 */
public class GroupTaskSession {
	
	private TaskSession taskSession;
	private TaskGroup taskGroup;
	private String groupTaskStatus;

	public GroupTaskSession(TaskSession taskSession, TaskGroup taskGroup, String groupTaskStatus){
		this.taskSession = taskSession;
		this.taskGroup = taskGroup;
		this.groupTaskStatus = groupTaskStatus;
	}

	public TaskSession getTaskSession() {
		return taskSession;
	}

	public TaskGroup getTaskGroup() {
		return taskGroup;
	}

	public String getGroupTaskStatus(){
		return groupTaskStatus;
	}
}
