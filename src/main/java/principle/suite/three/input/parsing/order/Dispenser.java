/*
 * A plain value holder for a dispenser's fixed item id, bar code and name. It is built with its
 * three-argument constructor, changed through setters, and carries no XML annotations.
 */
package principle.suite.three.input.parsing.order;

public class Dispenser {

    private String fixedItemsID;
    private String barCode;
    private String name;

    /**
     * Arguments are stored exactly as given, with no null or format checks.
     */
    public Dispenser(String fixedItemsID, String barCode, String name) {
        this.fixedItemsID = fixedItemsID;
        this.barCode = barCode;
        this.name = name;
    }

    public String getFixedItemsID() {
        return fixedItemsID;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setFixedItemsID(String fixedItemsID) {
        this.fixedItemsID = fixedItemsID;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
