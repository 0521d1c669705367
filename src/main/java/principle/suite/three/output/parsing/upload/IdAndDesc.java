/*
 * IdAndDesc is the shared base of this upload model: an id and a description written as the
 * optional XML attributes id and desc, and flattened to a Parcel as two strings. The subclasses
 * shown here call its Parcel constructor and writeToParcel before handling their own fields, so
 * these two strings lead their parcels.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Order;

@Order(attributes = {"id","desc"})
public class IdAndDesc implements Parcelable {

    public IdAndDesc() {}

    public IdAndDesc(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public IdAndDesc(IdAndDesc data) {
        this.id = data.getId();
        this.description = data.getDescription();
    }

    // Reads id then description, matching the write order in writeToParcel; swapping either side
    // would exchange the two values.
    protected IdAndDesc(Parcel in) {
        id = in.readString();
        description = in.readString();
    }

    // Because the attribute is optional, a missing id leaves the field null on reading, and a null
    // id is left out on writing.
    @Attribute(required = false)
    private String id;

    @Attribute(name = "desc", required = false)
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "IdAndDesc{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdAndDesc> CREATOR = new Creator<IdAndDesc>() {
        @Override
        public IdAndDesc createFromParcel(Parcel in) {
            return new IdAndDesc(in);
        }

        @Override
        public IdAndDesc[] newArray(int size) {
            return new IdAndDesc[size];
        }
    };
}
