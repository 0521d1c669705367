/*
 * Simple XML builds the root UserMatrix element into these fields, each of them optional.
 */
package principle.suite.three.input.parsing.user_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The users of the site with their passwords and departments, the titles, and the lowest app
 * version (VersionCode) the site accepts. ver is the UserMatrixUID of this copy.
 */
@Root(name = "UserMatrix")
@Order(attributes = {"ver"}, elements = {"VersionCode", "VersionName", "Users", "Titles"})
public class UserMatrix {

    // Stays null when the ver attribute is missing.
    @Attribute(name = "ver", required = false)
    private String version;

    // Kept as text; nothing here turns it into a number, so any comparison must parse it first.
    @Element(name = "VersionCode", required = false)
    private String versionCode;

    @Element(name = "VersionName", required = false)
    private String versionName;

    // Both lists start empty, so a missing Users or Titles element leaves an empty list rather
    // than null; the getters hand out these same lists, not copies.
    @ElementList(entry = "US", name = "Users", required = false)
    private ArrayList<User> users = new ArrayList<>();

    @ElementList(entry = "TI", name = "Titles", required = false)
    private ArrayList<Title> titles = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public ArrayList<Title> getTitles() {
        return titles;
    }
}
