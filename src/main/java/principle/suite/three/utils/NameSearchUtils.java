/*
 * Each lookup defers to Utils, which searches AppUtil.systemMatrix, and turns a null answer into
 * "".
 */
package principle.suite.three.utils;

import principle.suite.three.input.parsing.system_matrix.TaskList;

/**
 * Names of system matrix entries by id; "" when there is none.
 */
public class NameSearchUtils {

    public static String getProductNameById(String id) {
        return orEmpty(Utils.getProductNameFromSystemMatrixById(id));
    }

    public static String getSubLocationNameById(String id) {
        return orEmpty(Utils.getLocationNameFromSystemMatrixById(id));
    }

    public static String getFixedItemNameById(String id) {
        return orEmpty(Utils.getFixItemNameFromSystemMatrixById(id));
    }

    public static String getTaskDescById(String taskId) {
        int index = Utils.getIndexFromSystemMatrixById(taskId);
        // -1 means no task has this id; otherwise the index points into the matrix's task list.
        if (index == -1) {
            return "";
        }
        // Reads AppUtil.systemMatrix without a null check.
        TaskList taskList = AppUtil.systemMatrix.getTaskList().get(index);
        return orEmpty(taskList.getTaskName());
    }

    private static String orEmpty(String name) {
        return name == null ? "" : name;
    }
}
