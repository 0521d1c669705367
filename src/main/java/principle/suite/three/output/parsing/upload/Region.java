/*
 * Region is serialised by Simple XML as id and desc attributes followed by an optional Roles
 * element, and parcelled as IdAndDesc's fields followed by the Roles object.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The region of a sub-location's area: id and desc attributes, then its Roles.
 */
@Order(attributes = {"id", "desc"}, elements = {"Roles"})
public class Region extends IdAndDesc implements Parcelable {

    @Element(name = "Roles", required = false)
    private Roles roles;

    public Region() {
        // The no-argument constructor gives every Region a Roles object.
        roles = new Roles();
    }

    public Region(Region region) {
        super(region);
        // The copy gets its own Roles object built from the source's, not the same reference.
        roles = new Roles(region.getRoles());
    }

    protected Region(Parcel in) {
        super(in);
        roles = in.readParcelable(Roles.class.getClassLoader());
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    public Roles getRoles() {
        return roles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields because the parcel constructor reads them back in that
        // order.
        dest.writeParcelable(roles, flags);
    }
}
