/*
 * Simple XML maps this class to an ActiveSchedules root whose optional Instances element holds
 * Instance entries, with each entry's values read from attributes. Missing optional attributes
 * keep their field defaults: "0" for the product, sub-location and fixed item ids, and null for
 * the department and state. state is the only field that can change after reading, and the copy
 * constructor gives a separate instance whose state can be changed without touching the original.
 * @Order fixes the order in which the attributes are written.
 */
package principle.suite.three.input.parsing;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The schedule instances running or suspended on the site, the reply of
 * GetActiveScheduleInstances.
 */
@Root(name = "ActiveSchedules")
public class ActiveSchedules {

    /**
     * Not required; when the element is absent, the list keeps this empty starting value.
     */
    @ElementList(entry = "Instance", name = "Instances", required = false)
    private ArrayList<Instance> instances = new ArrayList<>();

    public ArrayList<Instance> getInstances() {
        return instances;
    }

    /**
     * One running instance of a schedule (sid, an id of the ScheduleList) for a product, a
     * sub-location or a fixed item ("0" where none).
     */
    @Order(attributes = {"id", "sid", "tt", "pid", "slid", "fiid", "did", "state"})
    public static class Instance {

        @Attribute
        private String id;

        @Attribute(name = "sid")
        private String scheduledId;

        @Attribute(name = "tt")
        private String taskType;

        // "0" stands for no product, and the same default applies to the sub-location and fixed
        // item ids below.
        @Attribute(name = "pid", required = false)
        private String productID = "0";

        @Attribute(name = "slid", required = false)
        private String sublocationID = "0";

        @Attribute(name = "fiid", required = false)
        private String fixedItemID = "0";

        // Optional with no default, so it stays null when absent, and so does state.
        @Attribute(name = "did", required = false)
        private String departmentId;

        @Attribute(name = "state", required = false)
        private String state;

        // Simple XML needs this constructor to create each entry while reading.
        public Instance() {
        }

        // Copies every field; the values are immutable strings, so later setState calls on either
        // instance leave the other unchanged.
        public Instance(Instance item) {
            id = item.id;
            scheduledId = item.scheduledId;
            taskType = item.taskType;
            productID = item.productID;
            sublocationID = item.sublocationID;
            fixedItemID = item.fixedItemID;
            departmentId = item.departmentId;
            state = item.state;
        }

        public String getId() {
            return id;
        }

        public String getScheduledId() {
            return scheduledId;
        }

        public String getTaskType() {
            return taskType;
        }

        public String getProductID() {
            return productID;
        }

        public String getSublocationID() {
            return sublocationID;
        }

        public String getFixedItemID() {
            return fixedItemID;
        }

        public String getDepartmentId() {
            return departmentId;
        }

        public String getState() {
            return state;
        }

        // The only setter, used to change an instance's state after reading.
        public void setState(String state) {
            this.state = state;
        }
    }
}
