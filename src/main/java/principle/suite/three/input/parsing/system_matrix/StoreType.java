package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;

/**
 * A store type, written as a ST element with an id and the name as text.
 */
@Element
public class StoreType extends NameAndId {
}
