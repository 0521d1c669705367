/*
 * Maps a ping reply's state block: task, user and product matrix identifiers, a UTC timestamp and
 * a validity flag, all kept as raw strings. Every element except ProductMatrixUID is required, so
 * reading fails when any other one is missing. Output follows the @Order list, not the order of
 * the field declarations.
 */
package principle.suite.three.input.parsing.checkUpdatesV2;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = {"TaskMatrixUID", "UserMatrixUID", "ProductMatrixUID", "TimeStampUTC", "IsValid" })
@Root
public class SystemState {

    @Element(name = "TaskMatrixUID")
    public String TaskMatrixUID;

    @Element(name = "TimeStampUTC")
    public String TimeStampUTC;

    // The field is named UserMatrix but binds the UserMatrixUID element; getUserMatrix and
    // setUserMatrix reach it.
    @Element(name = "UserMatrixUID")
    public String UserMatrix;

    // Kept as a string, so no boolean conversion happens here.
    @Element(name = "IsValid")
    public String isValid;

    // Optional, so an absent ProductMatrixUID leaves this null.
    @Element(name = "ProductMatrixUID", required = false)
    public String productMatrixUID;

    public String getTaskMatrixUID() {
        return TaskMatrixUID;
    }

    public void setTaskMatrixUID(String taskMatrixUID) {
        TaskMatrixUID = taskMatrixUID;
    }

    public String getUserMatrix() {
        return UserMatrix;
    }

    public void setUserMatrix(String userMatrix) {
        UserMatrix = userMatrix;
    }

    public String getTimeStampUTC() {
        return TimeStampUTC;
    }

    public void setTimeStampUTC(String timeStampUTC) {
        TimeStampUTC = timeStampUTC;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getProductMatrixUID() {
        return productMatrixUID;
    }

    public void setProductMatrixUID(String productMatrixUID) {
        this.productMatrixUID = productMatrixUID;
    }
}
