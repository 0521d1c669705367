/*
 * Reuses ProductDetail unchanged under a separate type name for XML mapping.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;

@Element
public class ProductType extends ProductDetail {

}
