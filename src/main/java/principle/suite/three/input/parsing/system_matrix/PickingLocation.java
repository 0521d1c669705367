/*
 * Maps a PL element to a required id attribute and an optional text description, both read-only
 * after parsing.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * A picking location, written as a PL element: id and the description as text.
 */
@Element
public class PickingLocation {

    @Attribute
    private String id;

    @Text(required = false)
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
