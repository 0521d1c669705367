/*
 * Maps one Combo entry of the TaskCombos section: required id and desc attributes, optional type
 * and store attributes, and an optional Choices list of Choice entries, which Simple fills
 * directly into the fields.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

@Order(attributes = {"id", "desc", "type", "store"}, elements = {"Choices"})
public class TaskCombos {

    @Attribute
    private String id;

    @Attribute
    private String desc;

    // Defaults to an empty string, so a combo without a type attribute reads as "" rather than
    // null; storeType below behaves the same way for a missing store attribute.
    @Attribute(name = "type", required = false)
    private String tcType = "";

    @Attribute(name = "store", required = false)
    private String storeType = "";

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    // Unlike the two optional string attributes, this list has no default, so it stays null when
    // the XML has no Choices element.
    @ElementList(entry = "Choice", name = "Choices", required = false)
    private ArrayList<Choice> choices;

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setChoices(ArrayList<Choice> choices) {
        this.choices = choices;
    }

    public String getTcType() {
        return tcType;
    }

    public void setTcType(String tcType) {
        this.tcType = tcType;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "id='" + id + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + tcType + '\'' +
                ", store='" + storeType + '\'' +
                ", choices=" + choices +
                '}';
    }
}
