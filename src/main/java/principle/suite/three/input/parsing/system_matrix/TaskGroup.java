/*
 * Maps a GRP element to one required id attribute, read back only through getId.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A link to a group of the TaskGroupsList, written as a GRP element with the group id.
 */
@Element
public class TaskGroup {

    @Attribute
    private String id;

    public String getId() {
        return id;
    }
}
