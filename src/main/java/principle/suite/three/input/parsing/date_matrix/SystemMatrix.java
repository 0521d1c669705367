/*
 * Maps a matrix element with two required text children, DateStamp and UID, exposed through plain
 * getters and setters. Reading fails if either child is missing.
 */
package principle.suite.three.input.parsing.date_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SystemMatrix {

    @Element(name = "DateStamp")
    public String DateStamp;

    @Element(name = "UID")
    public String UID;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getDateStamp() {
        return DateStamp;
    }

    public void setDateStamp(String dateStamp) {
        DateStamp = dateStamp;
    }
}
