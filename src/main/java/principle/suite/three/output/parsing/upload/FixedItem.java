/*
 * FixedItem carries an id and description plus a nested item type and sub-location. Simple
 * annotations serialize it to XML, and it is carried across Android components as a Parcelable. It
 * can be filled from the input-side system-matrix FixedItem and FixedItemType models by copying
 * their id and name fields into this upload form. In the parcel the inherited id and description
 * come first, then the item type, then the sub-location, and the Parcel constructor must read them
 * back in that same order.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

import principle.suite.three.input.parsing.system_matrix.FixedItemType;

@Order(attributes = {"id","desc"}, elements = {"FixedItemType", "SubLocation"})
public class FixedItem extends IdAndDesc implements Parcelable {
    @Element(name = "FixedItemType")
    private IdAndDesc fixedItemType;

    @Element(name = "SubLocation")
    private SubLocation subLocation;

    public FixedItem() {
        fixedItemType = new IdAndDesc();
        subLocation = new SubLocation();
    }

    // Gives the copy its own item type and sub-location objects, so later in-place edits on the
    // copy, such as setFixedItemType(FixedItemType), leave the source untouched.
    public FixedItem(FixedItem fixedItem) {
        fixedItemType = new IdAndDesc(fixedItem.getFixedItemType());
        subLocation = new SubLocation(fixedItem.getSubLocation());
    }

    protected FixedItem(Parcel in) {
        super(in);
        fixedItemType = in.readParcelable(IdAndDesc.class.getClassLoader());
        subLocation = in.readParcelable(SubLocation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(fixedItemType, flags);
        dest.writeParcelable(subLocation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FixedItem> CREATOR = new Creator<FixedItem>() {
        @Override
        public FixedItem createFromParcel(Parcel in) {
            return new FixedItem(in);
        }

        @Override
        public FixedItem[] newArray(int size) {
            return new FixedItem[size];
        }
    };

    public IdAndDesc getFixedItemType() {
        return fixedItemType;
    }

    public void setFixedItemType(IdAndDesc fixedItemType) {
        this.fixedItemType = fixedItemType;
    }

    public void setFixedItem(principle.suite.three.input.parsing.system_matrix.FixedItem fixedItem) {
        setId(fixedItem.getId());
        setDescription(fixedItem.getFixedItemName());
    }

    // Writes into the existing fixedItemType object rather than replacing it, so a null stored
    // there by the other setter makes this throw. The input type's name becomes the desc.
    public void setFixedItemType(FixedItemType fixedItemType) {
        this.fixedItemType.setId(fixedItemType.getId());
        this.fixedItemType.setDescription(fixedItemType.getName());
    }

    public SubLocation getSubLocation() {
        return subLocation;
    }

    public void setSubLocation(SubLocation subLocation) {
        this.subLocation = subLocation;
    }

    @Override
    public String toString() {
        return "FixedItem{" +
                "fixedItemType=" + fixedItemType +
                ", subLocation=" + subLocation +
                '}';
    }
}
