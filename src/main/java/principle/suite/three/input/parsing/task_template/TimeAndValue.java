/*
 * Holds one photo or signature both for Simple XML and as a Parcelable. Only time and value are
 * annotated, so XML carries just those two, while the parcel and clone carry all four fields.
 */
package principle.suite.three.input.parsing.task_template;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * A photo or signature of an answer: the time it was taken and, once converted for upload, the
 * image as base64 text. The path of the file on the device and its position on the screen stay on
 * the device.
 */
public class TimeAndValue implements Parcelable {

    @Attribute(name = "time", required = false)
    private String time;

    /**
     * Optional text that stays null until it is parsed or set through setValue.
     */
    @Text(required = false)
    private String value;

    /**
     * No annotation, so the path is left out when the object is written as XML and is null after
     * parsing.
     */
    private String path;

    private int imagePosition;

    public TimeAndValue() {
    }

    /**
     * Reads the four fields in the order writeToParcel writes them (time, value, path, then
     * position); the two must change together.
     */
    protected TimeAndValue(Parcel in) {
        time = in.readString();
        value = in.readString();
        path = in.readString();
        imagePosition = in.readInt();
    }

    public static final Creator<TimeAndValue> CREATOR = new Creator<TimeAndValue>() {
        @Override
        public TimeAndValue createFromParcel(Parcel in) {
            return new TimeAndValue(in);
        }

        @Override
        public TimeAndValue[] newArray(int size) {
            return new TimeAndValue[size];
        }
    };

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override
    public TimeAndValue clone() {
        // Every field is an immutable string or an int, so a field-by-field copy is fully
        // independent.
        TimeAndValue copy = new TimeAndValue();
        copy.time = time;
        copy.value = value;
        copy.path = path;
        copy.imagePosition = imagePosition;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(value);
        dest.writeString(path);
        dest.writeInt(imagePosition);
    }
}
