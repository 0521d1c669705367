/*
 * Maps a PSN element: a required id, an optional tid title id, and five optional child elements
 * holding names, email and two contact numbers, all kept as strings.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * A person of the site, written as a PSN element: id, title id and contact details.
 */
@Element
@Order(attributes = {"id", "tid"}, elements = {"FirstName", "LastName", "Email", "Contact1", "Contact2"})
public class People {

    @Attribute
    private String id;

    @Attribute(name = "tid", required = false)
    private String titleId;

    // These are child elements rather than attributes, and @Order fixes their written order from
    // FirstName to Contact2.
    @Element(name = "FirstName", required = false)
    private String firstName;

    @Element(name = "LastName", required = false)
    private String lastName;

    @Element(name = "Email", required = false)
    private String email;

    // None of these fields has an initial value, so each child left out of the element keeps its
    // field null.
    @Element(name = "Contact1", required = false)
    private String contactNumner1;

    @Element(name = "Contact2", required = false)
    private String contactNumber2;

    public String getId() {
        return id;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getContactNumner1() {
        return contactNumner1;
    }

    public String getContactNumber2() {
        return contactNumber2;
    }
}
