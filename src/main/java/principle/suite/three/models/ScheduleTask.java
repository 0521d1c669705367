/*
 * Extends the announced Task with the display fields the scheduled tasks list needs. It is built
 * once through the Task-taking constructor; the three extra fields are final and have only
 * getters.
 */
package principle.suite.three.models;

import principle.suite.three.input.parsing.checkUpdatesV2.Task;

/**
 * A scheduled task as the scheduled tasks screen lists it: the task the ping announced, the name of
 * its product, sub-location or fixed item, the task's name, and its state (1 new, 2 overdue).
 */
public class ScheduleTask extends Task {

    private final String productName;
    private final String taskName;
    private final int state;

    public ScheduleTask(Task task, String productName, String taskName, int state) {
        // The Task fields come from the given task through Task's own constructor, so a list row
        // can be used wherever a Task is expected.
        super(task);
        this.productName = productName;
        this.taskName = taskName;
        this.state = state;
    }

    public String getProductName() {
        return productName;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getState() {
        return state;
    }
}
