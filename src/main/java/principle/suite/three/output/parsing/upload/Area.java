/*
 * Extends IdAndDesc with a Region and Roles, for XML through Simple XML and for passing between
 * components as a Parcelable. The @Order annotation puts the id and desc attributes first and
 * Region before Roles. The copy constructor builds a new Region and a new Roles from the source's,
 * through their own constructors.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The area of a sub-location: id and desc attributes, then its Region and Roles.
 */
@Order(attributes = {"id", "desc"}, elements = {"Region", "Roles"})
public class Area extends IdAndDesc implements Parcelable {

    @Element(name = "Region", required = false)
    private Region region;

    @Element(name = "Roles", required = false)
    private Roles roles;

    // Starts with an empty Region and Roles, so getRegion and getRoles do not return null on a new
    // Area.
    public Area() {
        region = new Region();
        roles = new Roles();
    }

    public Area(Area area) {
        super(area);
        region = new Region(area.getRegion());
        roles = new Roles(area.getRoles());
    }

    protected Area(Parcel in) {
        // IdAndDesc reads its own fields first, which matches writeToParcel writing the parent's
        // fields before region and roles.
        super(in);
        region = in.readParcelable(Region.class.getClassLoader());
        roles = in.readParcelable(Roles.class.getClassLoader());
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public Region getRegion() {
        return region;
    }

    public Roles getRoles() {
        return roles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(region, flags);
        dest.writeParcelable(roles, flags);
    }
}
