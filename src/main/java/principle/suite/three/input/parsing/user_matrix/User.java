/*
 * Simple XML builds a user from the id and tid attributes, the Name and Password children and a
 * Departments list of DE entries.
 */
package principle.suite.three.input.parsing.user_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * A user, written as a US element: id, title id, login name, password and departments.
 */
@Element
@Order(attributes = {"id", "tid"}, elements = {"Name", "Password", "Departments"})
public class User {

    // Required: a US element without id fails to parse.
    @Attribute
    private String id;

    // Holds the tid attribute; it stays null when absent, since no default is set.
    @Attribute(name = "tid", required = false)
    private String titleId;

    // Required, unlike Password, which stays null when missing.
    @Element(name = "Name")
    private String name;

    @Element(name = "Password", required = false)
    private String password;

    // Starts empty, so an absent Departments element gives an empty list, not null.
    @ElementList(entry = "DE", name = "Departments", required = false)
    private ArrayList<Department> departments = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }
}
