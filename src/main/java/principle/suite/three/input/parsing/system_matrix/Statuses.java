/*
 * Maps a status element for Simple XML, with an id attribute, an optional Name element and an
 * optional Tasks list of TSK entries, and writes them in the order id, Name, Tasks.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

@Element
@Order(attributes = {"id"}, elements = {"Name", "Tasks"})
public class Statuses {

    @Attribute
    private String id;

    // This element is optional, and when Name is missing the field remains null.
    @Element(name = "Name", required = false)
    private String statusName;

    // When the Tasks list is missing, the field keeps the empty list it starts with rather than
    // becoming null, unless setStatusTasks has replaced it.
    @ElementList(entry = "TSK", name = "Tasks", required = false)
    ArrayList<Task> statusTasks = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    // Returns the live list, so a caller that adds or removes tasks changes this object.
    public ArrayList<Task> getStatusTasks() {
        return statusTasks;
    }

    public void setStatusTasks(ArrayList<Task> statusTasks) {
        this.statusTasks = statusTasks;
    }

    @Override
    public String toString() {
        return "Statuses{" +
                "id='" + id + '\'' +
                ", name='" + statusName + '\'' +
                ", statusTasks=" + statusTasks +
                '}';
    }
}
