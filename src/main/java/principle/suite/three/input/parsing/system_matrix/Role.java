/*
 * Maps a PR element, declared as a root so it can also be read or written on its own, with both
 * the id and rid attributes required.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Order;

/**
 * A person's role at a sub-location, area or region, written as a PR element: id is the People id,
 * rid the role.
 */
@Root(name = "PR")
@Order(attributes = {"id", "rid"})
public class Role {

    @Attribute
    private String id;

    @Attribute(name = "rid")
    private String roleId;

    public String getId() {
        return id;
    }

    public String getRoleId() {
        return roleId;
    }
}
