/*
 * Maps a LO element to a required id, an optional co country id and an optional text name, all
 * read-only after parsing.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;

/**
 * A location, written as a LO element: id, country id and the name as text.
 */
@Element
@Order(attributes = {"id", "co"})
public class Location {

    @Attribute
    private String id;

    @Attribute(name = "co", required = false)
    private String countryId;

    // Has no initial value, so it stays null when the text is absent.
    @Text(required = false)
    private String locationName;

    public String getId() {
        return id;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getLocationName() {
        return locationName;
    }
}
