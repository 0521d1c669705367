/*
 * Holds one schedule entry read from XML: id, schedule type, task type and department attributes,
 * three boolean flags and the element's text. It also lets Android pass the entry between
 * components as a Parcelable. Simple XML fills the fields after creating the object through the
 * public no-argument constructor, while the Parcel constructor and writeToParcel copy the same
 * eight values in one fixed sequence. CREATOR is the field Android uses to rebuild instances from
 * a Parcel.
 */
package principle.suite.three.input.parsing.system_matrix;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;

@Element
@Order( attributes = {"id","st", "tt", "did", "isPR", "isSL", "isFI"})
public class ScheduleList implements Parcelable{

    @Attribute
    private String id;

    @Attribute(name = "st")
    private String scheduleTypeId;

    @Attribute(name = "tt")
    private String taskTypeId;

    @Attribute(name = "did")
    private String departmentId;

    // Simple XML parses this attribute as a boolean. Like the other attributes it is required, so
    // an element missing isPR fails to read.
    @Attribute(name = "isPR")
    private boolean isProduct;

    @Attribute(name = "isSL")
    private boolean isSubLocation;

    @Attribute(name = "isFI")
    private boolean isFixedItem;

    // @Text binds the element's body text, and Simple XML does not allow it alongside @Element
    // fields in the same class.
    @Text
    private String scheduleText;



    // Reads the values in exactly the order writeToParcel writes them; changing the order on
    // either side shifts every later value into the wrong field. Each flag comes back as a byte,
    // and any non-zero byte means true.
    protected ScheduleList(Parcel in) {
        id = in.readString();
        scheduleTypeId = in.readString();
        taskTypeId = in.readString();
        departmentId = in.readString();
        isProduct = in.readByte() != 0;
        isSubLocation = in.readByte() != 0;
        isFixedItem = in.readByte() != 0;
        scheduleText = in.readString();
    }

    // Needed by Simple XML, which creates the object first and then fills in its fields.
    public ScheduleList() {

    }

    public static final Creator<ScheduleList> CREATOR = new Creator<ScheduleList>() {
        @Override
        public ScheduleList createFromParcel(Parcel in) {
            return new ScheduleList(in);
        }

        @Override
        public ScheduleList[] newArray(int size) {
            return new ScheduleList[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScheduleTypeId() {
        return scheduleTypeId;
    }

    public void setScheduleTypeId(String scheduleTypeId) {
        this.scheduleTypeId = scheduleTypeId;
    }

    public String getTaskTypeId() {
        return taskTypeId;
    }

    public void setTaskTypeId(String taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public boolean isProduct() {
        return isProduct;
    }

    public void setIsProduct(boolean product) {
        isProduct = product;
    }

    public boolean isSubLocation() {
        return isSubLocation;
    }

    public void setIsSubLocation(boolean subLocation) {
        isSubLocation = subLocation;
    }

    public boolean isFixedItem() {
        return isFixedItem;
    }

    public void setIsFixedItem(boolean fixedItem) {
        isFixedItem = fixedItem;
    }

    public String getScheduleText() {
        return scheduleText;
    }

    public void setScheduleText(String scheduleText) {
        this.scheduleText = scheduleText;
    }

    @Override
    public String toString() {
        return "ScheduleList{" +
                "id='" + id + '\'' +
                ", scheduleTypeId='" + scheduleTypeId + '\'' +
                ", taskTypeId='" + taskTypeId + '\'' +
                ", departmentId='" + departmentId + '\'' +
                ", isProduct=" + isProduct +
                ", isSubLocation=" + isSubLocation +
                ", isFixedItem=" + isFixedItem +
                ", scheduleText='" + scheduleText + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match ScheduleList(Parcel): four strings, then three flag
        // bytes with 1 for true and 0 for false, then the text. For example, isProduct=true and
        // isSubLocation=false are written as the bytes 1 then 0.
        dest.writeString(id);
        dest.writeString(scheduleTypeId);
        dest.writeString(taskTypeId);
        dest.writeString(departmentId);
        dest.writeByte((byte) (isProduct ? 1 : 0));
        dest.writeByte((byte) (isSubLocation ? 1 : 0));
        dest.writeByte((byte) (isFixedItem ? 1 : 0));
        dest.writeString(scheduleText);
    }
}
