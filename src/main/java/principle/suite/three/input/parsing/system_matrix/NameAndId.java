/*
 * Holds an id and a name read by Simple XML, and carries them across an Android Parcel through
 * static helpers, since the class itself is not Parcelable; writeTo and readFrom must be used at
 * the same place in a parcel.
 */
package principle.suite.three.input.parsing.system_matrix;

import android.os.Parcel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * An id attribute and a name as the element text, the shape shared by countries, departments,
 * fixed item types, store types, and a template's task type, department, check types and workflows.
 */
public class NameAndId {

    @Attribute
    private String id;

    @Text(required = false)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // For the Parcelable checks and triggers that hold one; a null stays null.
    public static void writeTo(Parcel dest, NameAndId value) {
        dest.writeString(value == null ? null : value.id);
        dest.writeString(value == null ? null : value.name);
    }

    /**
     * Reads the two strings in writeTo's order; when both are null it returns null, so a value
     * whose id and name were both null also comes back as null.
     */
    public static NameAndId readFrom(Parcel in) {
        String id = in.readString();
        String name = in.readString();
        if (id == null && name == null) {
            return null;
        }
        NameAndId value = new NameAndId();
        value.id = id;
        value.name = name;
        return value;
    }
}
