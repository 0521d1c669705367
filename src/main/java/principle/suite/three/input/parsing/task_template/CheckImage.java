/*
 * Holds a check image's id and optional text both for Simple XML and as a Parcelable, and can copy
 * itself; clone, the parcel constructor and writeToParcel all handle the same two fields in the
 * same order.
 */
package principle.suite.three.input.parsing.task_template;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * An image shown with a check: id is the task image UID (TaskImages/{id}.jpg), the text its caption
 * or the answer it stands for.
 */
@Element
public class CheckImage implements Parcelable {

    @Attribute(name = "id")
    private String imageId;

    /**
     * Optional text with no initial value, so it stays null when absent and travels as a null
     * string in the parcel.
     */
    @Text(required = false)
    private String value;

    public CheckImage() {
    }

    protected CheckImage(Parcel in) {
        imageId = in.readString();
        value = in.readString();
    }

    public static final Creator<CheckImage> CREATOR = new Creator<CheckImage>() {
        @Override
        public CheckImage createFromParcel(Parcel in) {
            return new CheckImage(in);
        }

        @Override
        public CheckImage[] newArray(int size) {
            return new CheckImage[size];
        }
    };

    public String getImageId() {
        return imageId;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns a new object holding the same two immutable strings, so the copy is fully
     * independent of the original.
     */
    @Override
    public CheckImage clone() {
        CheckImage copy = new CheckImage();
        copy.imageId = imageId;
        copy.value = value;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(value);
    }
}
