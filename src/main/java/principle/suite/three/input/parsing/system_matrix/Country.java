/*
 * Serialized under element name CO; every member is inherited from NameAndId.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;

@Element(name = "CO")
@SuppressWarnings("unused")
public class Country extends NameAndId {
}
