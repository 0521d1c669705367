/*
 * Location holds an id and description with a nested Country element. Simple annotations shape it
 * for XML, and it moves between Android components as a Parcelable. The parcel holds the inherited
 * id and description first and the country after, and the Parcel constructor reads them back in
 * that order.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Order(attributes = {"id","desc"}, elements = {"Country"})
public class Location extends IdAndDesc implements Parcelable {
    @Element(name = "Country")
    private IdAndDesc country;

    public Location() {
        country = new IdAndDesc();
    }

    // Gives the copy its own country object, so setCountry(String, String) on the copy does not
    // change the source.
    public Location(Location data) {
        country = new IdAndDesc(data.getCountry());
    }

    protected Location(Parcel in) {
        super(in);
        country = in.readParcelable(IdAndDesc.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(country, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public void setLocation(String id, String desc) {
        setId(id);
        setDescription(desc);
    }

    // Updates the existing country in place instead of replacing it, so it relies on country being
    // non-null.
    public void setCountry(String id, String desc) {
        country.setId(id);
        country.setDescription(desc);
    }

    public IdAndDesc getCountry() {
        return country;
    }

    public void setCountry(IdAndDesc country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "Location{" +
                "country=" + country +
                '}';
    }
}
