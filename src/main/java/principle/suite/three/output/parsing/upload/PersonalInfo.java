/*
 * PersonalInfo holds a person's first and last name, email, two contact numbers and a title
 * id-and-description. Simple annotations map these to XML elements, and the object is flattened to
 * an Android Parcel. setPersonalInfo fills it from the input-side People record, while the title
 * is set separately. Parcel writing and the Parcel constructor both go through the five strings
 * and then the title in one fixed order, and PersonRole appends its own fields after this layout.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

import principle.suite.three.input.parsing.system_matrix.People;

@Order(elements = {"FirstName","LastName","Email","CNum1","CNum2","Title"})
public class PersonalInfo implements Parcelable {
    // The string fields start empty rather than null, so a freshly built object writes empty
    // elements instead of leaving them out.
    @Element(name = "FirstName", required = false)
    private String firstName = "";

    @Element(name = "LastName", required = false)
    private String lastName = "";

    @Element(name = "Email", required = false)
    private String email = "";

    @Element(name = "CNum1", required = false)
    private String cnmu1 = "";

    @Element(name = "CNum2", required = false)
    private String cnum2 = "";

    // Title is a required element, which is why the default constructor creates an empty one
    // rather than leaving it null.
    @Element(name = "Title")
    private IdAndDesc title;

    public PersonalInfo() {
        title = new IdAndDesc();
    }

    // Reads fields in the exact order writeToParcel writes them. The title comes last and is read
    // with the IdAndDesc class loader so its Parcelable class can be found.
    protected PersonalInfo(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        cnmu1 = in.readString();
        cnum2 = in.readString();
        title = (IdAndDesc) in.readParcelable(IdAndDesc.class.getClassLoader());
    }

    public PersonalInfo(PersonalInfo info) {
        title = new IdAndDesc(info.getTitle());
        firstName = info.getFirstName();
        lastName = info.getLastName();
        email = info.getEmail();
        cnmu1 = info.getCnmu1();
        cnum2 = info.getCnum2();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalInfo> CREATOR = new Creator<PersonalInfo>() {
        @Override
        public PersonalInfo createFromParcel(Parcel in) {
            return new PersonalInfo(in);
        }

        @Override
        public PersonalInfo[] newArray(int size) {
            return new PersonalInfo[size];
        }
    };

    // Copies the five contact fields from the People record and leaves the title unchanged.
    public void setPersonalInfo(People people) {
        setFirstName(people.getFirstName());
        setLastName(people.getLastName());
        setEmail(people.getEmail());
        setCnmu1(people.getContactNumner1());
        setCnum2(people.getContactNumber2());
    }

    // Changes the existing title object in place, so title must not have been set to null
    // beforehand.
    public void setTitle(String id, String desc) {
        title.setId(id);
        title.setDescription(desc);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCnmu1() {
        return cnmu1;
    }

    public void setCnmu1(String cnmu1) {
        this.cnmu1 = cnmu1;
    }

    public String getCnum2() {
        return cnum2;
    }

    public void setCnum2(String cnum2) {
        this.cnum2 = cnum2;
    }

    public IdAndDesc getTitle() {
        return title;
    }

    public void setTitle(IdAndDesc title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PersonalInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", cnmu1='" + cnmu1 + '\'' +
                ", cnum2='" + cnum2 + '\'' +
                ", title=" + title +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(cnmu1);
        dest.writeString(cnum2);
        dest.writeParcelable(title, flags);
    }
}
