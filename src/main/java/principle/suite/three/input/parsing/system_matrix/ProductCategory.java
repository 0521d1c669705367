/*
 * Reuses ProductDetail unchanged under its own type name for XML mapping.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;

@Element
public class ProductCategory extends ProductDetail {

}
