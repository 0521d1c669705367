/*
 * PersonRole extends the contact fields of PersonalInfo with a role id, written as the pid
 * attribute, and a nested Role id-and-description. Through the super calls, its parcel holds the
 * PersonalInfo fields first, then the role id and the role, and reading follows the same order.
 * The Roles converter writes these same fields by hand when a Roles object is serialized.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The element order also names the inherited PersonalInfo elements, so Role is emitted before the
 * contact fields.
 */
@Order(attributes = "pid", elements = {"Role", "FirstName", "LastName", "Email", "CNum1", "CNum2", "Title"})
public class PersonRole extends PersonalInfo implements Parcelable {
    @Attribute(name = "pid", required = false)
    private String personalRoleId;

    @Element(name = "Role", required = false)
    private IdAndDesc role;

    public PersonRole() {
        role = new IdAndDesc();
    }

    // The copy takes the role id and a fresh Role object built from the source's role, which must
    // be non-null because the IdAndDesc copy constructor reads from it.
    public PersonRole(PersonRole personRole) {
        this.personalRoleId = personRole.getPersonalRoleId();
        this.role = new IdAndDesc(personRole.getRole());
    }

    protected PersonRole(Parcel in) {
        super(in);
        personalRoleId = in.readString();
        role = in.readParcelable(IdAndDesc.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(personalRoleId);
        dest.writeParcelable(role, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonRole> CREATOR = new Creator<PersonRole>() {
        @Override
        public PersonRole createFromParcel(Parcel in) {
            return new PersonRole(in);
        }

        @Override
        public PersonRole[] newArray(int size) {
            return new PersonRole[size];
        }
    };

    public String getPersonalRoleId() {
        return personalRoleId;
    }

    public void setPersonalRoleId(String personalRoleId) {
        this.personalRoleId = personalRoleId;
    }

    public IdAndDesc getRole() {
        return role;
    }

    public void setRole(IdAndDesc role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return "PersonRole{" +
                "personalRoleId='" + personalRoleId + '\'' +
                ", role=" + role +
                '}';
    }
}
