/*
 * Maps a Task root element to required id and build attributes, optional name, short name, type
 * and department elements, and an ordered list of Check entries under Checks. @Order fixes the
 * order of the attributes and child elements when a template is written back. The checks are the
 * only mutable part: setChecks swaps the whole list and clone gives each copy its own checks.
 */
package principle.suite.three.input.parsing.task_template;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import principle.suite.three.input.parsing.system_matrix.NameAndId;
import principle.suite.three.utils.ArraysUtils;

/**
 * A task template as GetTaskXml sends it and TaskTemplates/Task{id}b{build}.txt keeps it: the task's
 * names, type and department, and its checks in order.
 */
@Root(name = "Task")
@Order(attributes = {"id", "build"}, elements = {"Name", "ShortName", "TaskType", "Department", "Checks"})
public class TaskTemplate {

    @Attribute(name = "id")
    private String taskId;

    // Required, like taskId, so a template without build fails to parse.
    @Attribute(name = "build")
    private String buildNo;

    @Element(name = "Name", required = false)
    private String taskName;

    @Element(name = "ShortName", required = false)
    private String taskShortName;

    @Element(name = "TaskType", required = false)
    private NameAndId taskType;

    @Element(name = "Department", required = false)
    private NameAndId department;

    // Starts empty, and the list keeps the Check entries in document order.
    @ElementList(entry = "Check", name = "Checks", required = false)
    private ArrayList<Check> checks = new ArrayList<>();

    public String getTaskId() {
        return taskId;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskShortName() {
        return taskShortName;
    }

    public NameAndId getTaskType() {
        return taskType;
    }

    public NameAndId getDepartment() {
        return department;
    }

    public ArrayList<Check> getChecks() {
        return checks;
    }

    // Keeps the caller's list itself rather than a copy, so later changes to that list show here.
    public void setChecks(ArrayList<Check> checks) {
        this.checks = checks;
    }

    // The checks are cloned one by one; names, type and department are shared, as nothing
    // changes them.
    @Override
    public TaskTemplate clone() {
        TaskTemplate copy = new TaskTemplate();
        copy.taskId = taskId;
        copy.buildNo = buildNo;
        copy.taskName = taskName;
        copy.taskShortName = taskShortName;
        copy.taskType = taskType;
        copy.department = department;
        copy.checks = ArraysUtils.deepCopy(checks);
        return copy;
    }
}
