/*
 * Maps an element with a required id attribute and an optional text name; unlike NameAndId, the
 * name can be replaced after parsing through setName.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * An id attribute and a name as the element text, shared by product categories and types.
 */
public class ProductDetail {

    @Attribute
    private String id;

    @Text(required = false)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
