/*
 * Maps a PZ element to a required id, an optional val attribute and an optional text description;
 * @Order writes id before val.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;

/**
 * A picking zone, written as a PZ element: id, value and the description as text.
 */
@Element
@Order(attributes = {"id", "val"})
public class PickingZone {

    @Attribute
    private String id;

    // Not converted to a number, so callers get the attribute text unchanged.
    @Attribute(name = "val", required = false)
    private String value;

    @Text(required = false)
    private String description;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
