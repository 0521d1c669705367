/*
 * Roles wraps a single optional PersonRole under an Areas root element and can travel between
 * Android components as a Parcelable. Its XML output comes from the nested RolesConverter, named
 * in the Convert annotation, which Simple applies when the serializer uses its AnnotationStrategy.
 * The converter writes the PersonRole subtree node by node instead of relying on the field
 * annotations. The parcel holds only the person role, which may be null.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

@Order(elements = "PersonRole")
@Root(name = "Areas")
@Convert(Roles.RolesConverter.class)
public class Roles implements Parcelable {

    @Element(name = "PersonRole", required = false)
    private PersonRole personRole;

    public Roles() {}

    /**
     * Builds a new PersonRole from the source's, so the source must hold a non-null person role.
     */
    public Roles(Roles roles) {
        personRole = new PersonRole(roles.getPersonRole());
    }

    protected Roles(Parcel in) {
        personRole = in.readParcelable(PersonRole.class.getClassLoader());
    }

    public static final Creator<Roles> CREATOR = new Creator<Roles>() {
        @Override
        public Roles createFromParcel(Parcel in) {
            return new Roles(in);
        }

        @Override
        public Roles[] newArray(int size) {
            return new Roles[size];
        }
    };

    public PersonRole getPersonRole() {
        return personRole;
    }

    public void setPersonRole(PersonRole personRole) {
        this.personRole = personRole;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(personRole, flags);
    }

    @Override
    public String toString() {
        return "Roles{" +
                "personRole=" + personRole +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Child nodes are written in call order, so the sequence of getChild calls fixes the XML
     * layout: the pid attribute, then Role, the five contact elements, and Title.
     */
    static class RolesConverter implements Converter<Roles> {

        @Override
        public void write(OutputNode node, Roles value) throws Exception {
            // With no person role, nothing is added and the Areas element is left empty.
            if (value.getPersonRole() == null) return;

            OutputNode personRoleNode = node.getChild("PersonRole");
            personRoleNode.setAttribute("pid", value.getPersonRole().getPersonalRoleId());
            OutputNode roleNode = personRoleNode.getChild("Role");
            // Role and title are read through getRole and getTitle without null checks, so both
            // must be set before writing.
            roleNode.setAttribute("id", value.getPersonRole().getRole().getId());
            roleNode.setAttribute("desc", value.getPersonRole().getRole().getDescription());
            personRoleNode.getChild("FirstName").setValue(value.getPersonRole().getFirstName());
            personRoleNode.getChild("LastName").setValue(value.getPersonRole().getLastName());
            personRoleNode.getChild("Email").setValue(value.getPersonRole().getEmail());
            personRoleNode.getChild("CNum1").setValue(value.getPersonRole().getCnmu1());
            personRoleNode.getChild("CNum2").setValue(value.getPersonRole().getCnum2());
            OutputNode titleNode = personRoleNode.getChild("Title");
            titleNode.setAttribute("id", value.getPersonRole().getTitle().getId());
            titleNode.setAttribute("desc", value.getPersonRole().getTitle().getDescription());
        }

        // Only serialization is handled; reading is not supported.
        @Override
        public Roles read(InputNode node) throws Exception {
            return null;
        }
    }
}
