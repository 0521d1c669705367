/*
 * Maps one PRD product entry. Its id, code, name, required quantity, picker note and dispenser
 * text come from XML attributes, and QuantityPicked is the only optional one. dispenserList has no
 * annotation, so Simple neither reads nor writes it. It starts null and is filled only through
 * setDispenserList.
 */
package principle.suite.three.input.parsing.order;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Order is fully qualified because this package has its own Order class, which the simple name
 * would otherwise resolve to.
 */
@Element
@org.simpleframework.xml.Order(attributes = {"id", "Code", "Name", "QuantityRequired", "QuantityPicked", "PickerNote", "Dispenser"})
public class Product{

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "Code")
    private String code;

    @Attribute(name = "Name")
    private String name;

    @Attribute(name = "QuantityRequired")
    private String quantityRequired;

    // Optional, so a missing QuantityPicked leaves this null, and toString then shows
    // quantityPicked='null'.
    @Attribute(name = "QuantityPicked", required = false)
    private String quantityPicked;

    @Attribute(name = "PickerNote")
    private String pickerNote;

    // Kept as the raw attribute string. No code here links it to the Dispenser objects in
    // dispenserList.
    @Attribute(name = "Dispenser")
    private String dispenser;

    // Unannotated, so it is left out of XML reading and writing and holds only what
    // setDispenserList stores.
    private ArrayList<Dispenser> dispenserList;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getQuantityRequired() {
        return quantityRequired;
    }

    public String getPickerNote() {
        return pickerNote;
    }

    public String getDispenser() {
        return dispenser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantityRequired(String quantityRequired) {
        this.quantityRequired = quantityRequired;
    }

    public void setPickerNote(String pickerNote) {
        this.pickerNote = pickerNote;
    }

    public void setDispenser(String dispenser) {
        this.dispenser = dispenser;
    }

    // Returns null until setDispenserList has been called with a list.
    public ArrayList<Dispenser> getDispenserList() {
        return dispenserList;
    }

    public void setDispenserList(ArrayList<Dispenser> dispenserList) {
        this.dispenserList = dispenserList;
    }

    public String getQuantityPicked() {
        return quantityPicked;
    }

    public void setQuantityPicked(String quantityPicked) {
        this.quantityPicked = quantityPicked;
    }

    // Prints with the prefix "Products" and leaves out dispenserList, so two products that differ
    // only in their dispensers print the same.
    @Override
    public String toString() {
        return "Products{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", quantityRequired='" + quantityRequired + '\'' +
                ", quantityPicked='" + quantityPicked + '\'' +
                ", pickerNote='" + pickerNote + '\'' +
                ", dispenser='" + dispenser + '\'' +
                '}';
    }
}
