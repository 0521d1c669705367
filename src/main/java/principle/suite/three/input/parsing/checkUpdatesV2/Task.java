/*
 * Maps one scheduled task entry whose data sits entirely in short XML attributes: schedule and
 * task ids, start, overdue and expire times, a task type, and product, sublocation and fixed-item
 * ids. There is no element content. The no-arg constructor lets Simple create an instance before
 * it fills the fields. The copy constructor duplicates all nine fields, and because they are
 * strings the copy shares the same immutable values.
 */
package principle.suite.three.input.parsing.checkUpdatesV2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Order;

/**
 * Every attribute is required by default, so an entry missing any one of the nine, tt included,
 * fails to read.
 */
@Order(attributes = {"sid","tid", "st", "od", "ex", "pid","slid","fiid" })
public class Task {


    @Attribute(name = "sid")
    private String scheduledId;

    @Attribute(name = "tid")
    private String taskId;

    @Attribute(name = "st")
    private String startTime;

    @Attribute(name = "od")
    private String overdueTime;

    @Attribute(name = "ex")
    private String expireTime;

    @Attribute(name = "tt")
    private String taskType;

    @Attribute(name = "pid")
    private String productID;

    @Attribute(name = "slid")
    private String sublocationID;

    @Attribute(name = "fiid")
    private String fixedItemID;


    // Simple needs this constructor to create a Task before it sets the private fields by
    // reflection.
    public Task(){}

    // Copies field by field and dereferences item, so item must not be null. Changing the copy
    // later never affects the source.
    public Task(Task item){
        scheduledId = item.scheduledId;
        taskId = item.taskId;
        startTime = item.startTime;
        overdueTime = item.overdueTime;
        expireTime = item.expireTime;
        taskType = item.taskType;
        productID = item.productID;
        sublocationID = item.sublocationID;
        fixedItemID = item.fixedItemID;
    }


    public String getScheduledId() {
        return scheduledId;
    }

    public void setScheduledId(String scheduledId) {
        this.scheduledId = scheduledId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getOverdueTime() {
        return overdueTime;
    }

    public void setOverdueTime(String overdueTime) {
        this.overdueTime = overdueTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getSublocationID() {
        return sublocationID;
    }

    public void setSublocationID(String sublocationID) {
        this.sublocationID = sublocationID;
    }

    public String getFixedItemID() {
        return fixedItemID;
    }

    public void setFixedItemID(String fixedItemID) {
        this.fixedItemID = fixedItemID;
    }
}
