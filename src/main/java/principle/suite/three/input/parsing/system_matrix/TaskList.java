/*
 * Maps a task entry with required id and bld attributes, an optional dep attribute and an optional
 * text name; every field has a setter, so callers can build or change an entry.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;

/**
 * A task the site can run: its id, the build of its template (the file Task{id}b{bld}.txt), the id
 * of its department and, as the element text, its name.
 */
@Element
@Order(attributes = {"id", "bld", "dep"})
public class TaskList {

    @Attribute
    private String id;

    // Required, so an entry without bld fails to parse.
    @Attribute(name = "bld")
    private String buildNo;

    // Starts empty, so a task without dep reports an empty department instead of null.
    @Attribute(name = "dep", required = false)
    private String department = "";

    @Text(required = false)
    private String taskName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
