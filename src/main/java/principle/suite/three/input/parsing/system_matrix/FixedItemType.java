/*
 * Declares nothing of its own and relies entirely on inherited NameAndId members.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;

@Element
@SuppressWarnings("unused")
public class FixedItemType extends NameAndId {
}
