/*
 * Rating carries the id and desc attributes that Simple XML writes in that order. It also crosses
 * between Android components as a Parcelable whose parcel fields IdAndDesc writes and reads, since
 * Rating adds none.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Order;

/**
 * The rating of a sub-location in an uploaded session. The device sends no rating of its own:
 * setRating gives the empty rating, id "0".
 */
@Order(attributes = {"id", "desc"})
public class Rating extends IdAndDesc implements Parcelable {

    public Rating() {
    }

    public Rating(Rating rating) {
        super(rating);
    }

    protected Rating(Parcel in) {
        super(in);
    }

    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel in) {
            return new Rating(in);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };

    // Overwrites whatever id and description were set before.
    public void setRating() {
        setId("0");
        setDescription("");
    }
}
