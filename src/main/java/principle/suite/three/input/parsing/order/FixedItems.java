/*
 * Maps one fixed item element to its required id attribute, which Simple XML fills and getId
 * returns.
 */
package principle.suite.three.input.parsing.order;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A fixed item (dispenser) linked to a product, written as a FI element with the fixed item id.
 */
@Element
public class FixedItems {

    @Attribute
    private String id;

    public String getId() {
        return id;
    }
}
