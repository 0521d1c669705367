/*
 * Holds a schedule id read from an SCH element and passes it between Android components as a
 * Parcelable whose parcel carries just that one string.
 */
package principle.suite.three.input.parsing.system_matrix;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A link to a schedule of the ScheduleList, written as a SCH element with the schedule id.
 */
@Element
public class Schedule implements Parcelable {

    @Attribute
    private String id;

    /**
     * No-argument constructor that Simple XML uses to create the object before filling id.
     */
    public Schedule() {
    }

    /**
     * Reads the single string that writeToParcel writes; the two must stay in step if a field is
     * added.
     */
    protected Schedule(Parcel in) {
        id = in.readString();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
