/*
 * Task kinds, each holding an integer code: PRODUCT 1, SUB_LOCATION 2, FIXED_ITEM 5.
 */
package principle.suite.three.enums;

public enum TaskType {
    FIXED_ITEM(5),
    PRODUCT (1),
    SUB_LOCATION (2);

    int taskType;

    TaskType(int type) {
        this.taskType = type;
    }
}
