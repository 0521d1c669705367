/*
 * Describes one fixed item as read from XML. Identity, barcode, type, optional sub-location and
 * active flag come from attributes; an optional name and three child lists of tasks, task groups
 * and schedules come from elements. Attributes and elements are written in the order the Order
 * annotation gives. The lists are package-visible and returned by reference, so a caller that
 * changes a returned list changes the item itself.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

@Order(attributes = {"id","bc","fit", "sl", "isA"}, elements = {"Name","Tasks", "TaskGroups", "Schedules"})
@SuppressWarnings("unused")
public class FixedItem {
    // id, bc, fit and isA are required attributes; a document lacking any of them fails to
    // deserialize.
    @Attribute
    private String id;

    @Attribute(name = "bc")
    private String barcode;

    @Attribute(name = "fit")
    private String fixedItemTypeId;

    // Optional; null when the sl attribute is absent.
    @Attribute(name = "sl", required = false)
    private String subLocationId;

    @Attribute(name = "isA")
    private boolean isActive;

    // Optional; null when no Name element is present.
    @Element(name ="Name", required = false)
    private String fixedItemName;

    //This tag doesn't show if there are no tasks
    @ElementList(entry = "TSK", name = "Tasks", required = false)
    ArrayList<Task> fixedItemTasks = new ArrayList<>();

    // Unlike Tasks, the TaskGroups and Schedules wrappers are required, so each must appear in the
    // document even when it holds no GRP or SCH entries.
    @ElementList(entry = "GRP", name = "TaskGroups")
    ArrayList<TaskGroup> fixedItemTaskGroups = new ArrayList<>();

    @ElementList(entry = "SCH", name = "Schedules")
    ArrayList<Schedule> fixedItemSchedules = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getFixedItemTypeId() {
        return fixedItemTypeId;
    }

    public void setFixedItemTypeId(String fixedItemTypeId) {
        this.fixedItemTypeId = fixedItemTypeId;
    }

    public String getSubLocationId() {
        return subLocationId;
    }

    public void setSubLocationId(String subLocationId) {
        this.subLocationId = subLocationId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public String getFixedItemName() {
        return fixedItemName;
    }

    public void setFixedItemName(String fixedItemName) {
        this.fixedItemName = fixedItemName;
    }

    public ArrayList<Task> getFixedItemTasks() {
        return fixedItemTasks;
    }

    // Replaces the list instance; a null passed here is stored as is and later returned by the
    // getter.
    public void setFixedItemTasks(ArrayList<Task> fixedItemTasks) {
        this.fixedItemTasks = fixedItemTasks;
    }

    public ArrayList<TaskGroup> getFixedItemTaskGroups() {
        return fixedItemTaskGroups;
    }

    public void setFixedItemTaskGroups(ArrayList<TaskGroup> fixedItemTaskGroups) {
        this.fixedItemTaskGroups = fixedItemTaskGroups;
    }

    public ArrayList<Schedule> getFixedItemSchedules() {
        return fixedItemSchedules;
    }

    public void setFixedItemSchedules(ArrayList<Schedule> fixedItemSchedules) {
        this.fixedItemSchedules = fixedItemSchedules;
    }

    // Includes each list's own toString, so the output grows with the number of tasks, groups and
    // schedules.
    @Override
    public String toString() {
        return "FixedItem{" +
                "id='" + id + '\'' +
                ", barcode='" + barcode + '\'' +
                ", fixedItemTypeId='" + fixedItemTypeId + '\'' +
                ", subLocationId='" + subLocationId + '\'' +
                ", isActive=" + isActive +
                ", fixedItemName='" + fixedItemName + '\'' +
                ", fixedItemTasks=" + fixedItemTasks +
                ", fixedItemTaskGroups=" + fixedItemTaskGroups +
                ", fixedItemSchedules=" + fixedItemSchedules +
                '}';
    }
}
