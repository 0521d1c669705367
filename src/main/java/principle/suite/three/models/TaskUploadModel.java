/*
 * One shared instance holds the parts of one finished session: the session, its checks, its
 * answers and its group. The sender sets the fields and the receiver reads them back through
 * getInstance. Each setter replaces the previous value and nothing here clears them, so a reader
 * sees the last values set, or null where none was set.
 */
package principle.suite.three.models;

import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;

/**
 * Hands a finished session from TaskManager to UploadService, which writes it to the queue.
 */
public class TaskUploadModel {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TaskUploadModel instance = new TaskUploadModel();

    private TaskSession taskSession;
    private ArrayList<Check> checks;
    private ArrayList<Answer> answers;
    private TaskGroup taskGroup;

    public static TaskUploadModel getInstance() {
        return instance;
    }

    public TaskSession getTaskSession() {
        return taskSession;
    }

    public void setTaskSession(TaskSession taskSession) {
        this.taskSession = taskSession;
    }

    public ArrayList<Check> getChecks() {
        return checks;
    }

    public void setChecks(ArrayList<Check> checks) {
        this.checks = checks;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }
}
