/*
 * Upload model of a sub-location, serialized to XML by Simple XML and passed between Android
 * components as a Parcelable. It holds a type, an area, a location, a rating and roles, and it
 * takes its id, name and short name from a system-matrix record. The copy constructor builds new
 * child objects, while setSubLocation(SubLocation) shares them with its source and also looks up
 * the barcode in AppUtil's system matrix.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

import principle.suite.three.enums.SubLocationType;
import principle.suite.three.utils.AppUtil;

@Order(attributes = {"id", "desc"}, elements = {"SName", "SubLocationType", "Area", "Location", "Rating", "Roles", "Barcode"})
public class SubLocation extends IdAndDesc implements Parcelable {
    @Element(name = "SName", required = false)
    private String shortName = "";

    // Not marked optional, so Simple XML needs this element when reading.
    @Element(name = "SubLocationType")
    private IdAndDesc sublocationType;

    @Element(name = "Area", required = false)
    private Area area;

    @Element(name = "Location")
    private Location location;

    @Element(name = "Rating")
    private Rating rating;

    @Element(name = "Roles", required = false)
    private Roles roles;

    @Element(name = "Barcode", required = false)
    private String barcode;

    // Builds every child except the barcode so that callers such as SessionUtils can fill
    // getArea(), getLocation() and getRoles() in place without null checks.
    public SubLocation() {
        sublocationType = new IdAndDesc();
        area = new Area();
        location = new Location();
        rating = new Rating();
        roles = new Roles();
    }


    // Reads the fields in exactly the order writeToParcel writes them; changing one order without
    // the other mixes up the fields.
    public SubLocation(Parcel in) {
        super(in);
        shortName = in.readString();
        sublocationType = in.readParcelable(IdAndDesc.class.getClassLoader());
        area = in.readParcelable(Area.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        rating = in.readParcelable(Rating.class.getClassLoader());
        roles = in.readParcelable(Roles.class.getClassLoader());
        barcode = in.readString();
    }

    // Makes new child objects through their copy constructors, so changes to the copy do not reach
    // the source's children.
    public SubLocation(SubLocation subLocation) {
        super(subLocation.getId(), subLocation.getDescription());
        shortName = subLocation.getShortName();
        sublocationType = new IdAndDesc(subLocation.getSublocationType());
        area = new Area(subLocation.getArea());
        location = new Location(subLocation.getLocation());
        rating = new Rating(subLocation.getRating());
        roles = new Roles(subLocation.getRoles());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(shortName);
        dest.writeParcelable(sublocationType, flags);
        dest.writeParcelable(area, flags);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(rating, flags);
        dest.writeParcelable(roles, flags);
        dest.writeString(barcode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubLocation> CREATOR = new Creator<SubLocation>() {
        @Override
        public SubLocation createFromParcel(Parcel in) {
            return new SubLocation(in);
        }

        @Override
        public SubLocation[] newArray(int size) {
            return new SubLocation[size];
        }
    };

    // Keeps the current short name when the system record has none, so a null is never stored over
    // the default "".
    public void setSubLocation(principle.suite.three.input.parsing.system_matrix.SubLocation tmsysSubLoc) {
        this.setId(tmsysSubLoc.getId());
        this.setDescription(tmsysSubLoc.getSubLocationName());
        if (tmsysSubLoc.getSubLocationShortName() != null)
            this.shortName = tmsysSubLoc.getSubLocationShortName();
    }

    public void setSubLocationType(String type) {
        this.sublocationType.setId(type);
        // The description is the text that SubLocationType gives for the type id.
        this.sublocationType.setDescription(SubLocationType.fromString(type));
    }


    // Unlike the copy constructor, this shares the child objects with subLoc, so later changes to
    // either one's area, location, rating or roles show up in both.
    public void setSubLocation(SubLocation subLoc) {
        this.setId(subLoc.getId());
        this.setDescription(subLoc.getDescription());
        this.shortName = subLoc.getShortName();
        this.sublocationType = subLoc.getSublocationType();
        this.area = subLoc.getArea();
        this.location = subLoc.getLocation();
        this.rating = subLoc.getRating();
        this.roles = subLoc.getRoles();
        this.barcode = getTbarcode(subLoc.getId());
    }

    // Returns the barcode of the first system-matrix sub-location whose id equals subid, ignoring
    // case, or "" when none matches.
    private String getTbarcode(String subid) {
        for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
            if (AppUtil.systemMatrix.getSubLocations().get(i).getId().equalsIgnoreCase(subid)) {
                return AppUtil.systemMatrix.getSubLocations().get(i).getBarcode();
            }
        }
        return "";
    }

    //getters and setters
    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public IdAndDesc getSublocationType() {
        return sublocationType;
    }

    public void setSublocationType(IdAndDesc sublocationType) {
        this.sublocationType = sublocationType;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public Roles getRoles() {
        return roles;
    }

    public void setRoles(Roles roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return "SubLocation{" +
                "shortName='" + shortName + '\'' +
                ", sublocationType=" + sublocationType +
                ", area=" + area +
                ", location=" + location +
                ", rating=" + rating +
                ", roles=" + roles +
                '}';
    }
}
