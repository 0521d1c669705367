/*
 * Extends TaskList so a search hit can be shown and started like a task, with extra fields saying
 * which item the scan matched and whether the hit is a group.
 */
package principle.suite.three.models;

import principle.suite.three.input.parsing.system_matrix.TaskList;

/**
 * A task (or task group) found for a scanned barcode, with the item it was found for: the task
 * type ("Fixed_Item", "Product" or "Sub_Location"), the item's ids and its title.
 */
public class BarCodeSearchItem extends TaskList {

    private final String taskType;
    private final String productId;
    private final String fixedItemId;
    private final String subLocationId;
    private final String title;
    private final boolean isGroup;

    public BarCodeSearchItem(TaskList task, String taskType, String productId, String fixedItemId,
                             String subLocationId, String title, boolean isGroup) {
        // Only id, build number, name and department are taken from the task; every other TaskList
        // field keeps its default.
        setId(task.getId());
        setBuildNo(task.getBuildNo());
        setTaskName(task.getTaskName());
        setDepartment(task.getDepartment());
        // The three item ids are stored as given; which one is meaningful depends on taskType, and
        // the others may be null.
        this.taskType = taskType;
        this.productId = productId;
        this.fixedItemId = fixedItemId;
        this.subLocationId = subLocationId;
        this.title = title;
        // Set once here with no setter, so a copy is needed to change it.
        this.isGroup = isGroup;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getProductId() {
        return productId;
    }

    public String getFixedItemId() {
        return fixedItemId;
    }

    public String getSubLocationId() {
        return subLocationId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
