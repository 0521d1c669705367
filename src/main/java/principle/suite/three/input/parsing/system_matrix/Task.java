/*
 * Maps a TSK element to its single required id attribute, exposed read-only.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A link to a task of the TaskList, written as a TSK element with the task id.
 */
@Element
public class Task {

    @Attribute
    private String id;

    public String getId() {
        return id;
    }
}
