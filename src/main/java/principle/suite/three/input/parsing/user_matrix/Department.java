/*
 * Simple XML maps one department element onto these two fields; there are no setters.
 */
package principle.suite.three.input.parsing.user_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * A department of a user, written as a DE element: id and the name as text.
 */
@Element
public class Department {

    /**
     * id is required, so an element without it fails to parse.
     */
    @Attribute
    private String id;

    /**
     * An empty element leaves name null.
     */
    @Text(required = false)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
