/*
 * Event payload that pairs a task session with its task group plus state and resume strings; the
 * fields are set once in the constructor and only read through getters.
 */
package principle.suite.three.events;

import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;

public class GroupSuspendedTask {
    private TaskSession taskSession;
    private TaskGroup taskGroup;
    private String state;
    private String resume;

    /**
     * No argument is checked, so any of them may be null and the getters return it as given.
     */
    public GroupSuspendedTask(TaskSession taskSession, TaskGroup taskGroup, String state, String resume) {
        this.taskSession = taskSession;
        this.taskGroup = taskGroup;
        this.state = state;
        this.resume = resume;
    }

    public TaskSession getTaskSession() {
        return taskSession;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public String getState() {
        return state;
    }

    public String getResume() {
        return resume;
    }
}
