/*
 * Maps a choice element with required id and desc attributes and an optional bc barcode attribute.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * One choice of a task combo: id, description and barcode.
 */
@Element
@Order(attributes = {"id", "desc", "bc"})
public class Choice {

    @Attribute
    private String id;

    @Attribute
    private String desc;

    // Starts empty, so a choice without bc has an empty barcode rather than null.
    @Attribute(name = "bc", required = false)
    private String barCode = "";

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getBarCode() {
        return barCode;
    }
}
