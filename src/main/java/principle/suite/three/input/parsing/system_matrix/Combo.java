/*
 * Maps a TC element's id and cnt attributes; both are required, so an element missing either fails
 * to parse, and the count is kept as a string.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * A task combo used at a sub-location, written as a TC element: the combo id and how many times it
 * is asked there.
 */
@Element
@Order(attributes = {"id", "cnt"})
public class Combo {

    @Attribute
    private String id;

    @Attribute(name = "cnt")
    private String count;

    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }
}
