/*
 * Maps a string role id "0" to "3" to its display label and returns null for any other id; the id
 * must be non-null, since a switch on a null string throws.
 */
package principle.suite.three.enums;

public class PeopleRole {
    int peopleRole;

    PeopleRole(int peopleRole) {
        this.peopleRole = peopleRole;
    }

    public static String fromId(String id) {
        switch (id) {
            case "0":
                return "Not Set";
            case "1":
                return "Store Manager";
            case "2":
                return "Area Manager";
            case "3":
                return "Regional Director";
        }
        return null;
    }
}
