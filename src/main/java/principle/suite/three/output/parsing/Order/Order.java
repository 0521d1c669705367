/*
 * Maps an order to XML attributes with Simple XML and also passes it between Android components as
 * a Parcelable. The class has the same name as Simple XML's Order annotation, so the annotation is
 * written with its full name. That annotation fixes the attribute order of the output. The Parcel
 * constructor reads the five strings in the order writeToParcel writes them.
 */
package principle.suite.three.output.parsing.Order;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;

/**
 * The order a session was run for: its id, UID, pick reference, order number and status number.
 */
@org.simpleframework.xml.Order(attributes = {"id", "UID", "PickRef", "OrderNo", "StatusNo"})
public class Order implements Parcelable {

    @Attribute(name = "id", required = false)
    private String id;

    @Attribute(name = "UID", required = false)
    private String uid;

    @Attribute(name = "PickRef", required = false)
    private String pickRef;

    @Attribute(name = "OrderNo", required = false)
    private String orderNo;

    @Attribute(name = "StatusNo", required = false)
    private String statusNo;

    // Simple XML uses this constructor to create the object before it fills in the attributes.
    public Order() {
    }

    public Order(String id, String uid, String pickRef, String orderNo, String statusNo) {
        this.id = id;
        this.uid = uid;
        this.pickRef = pickRef;
        this.orderNo = orderNo;
        this.statusNo = statusNo;
    }

    // Reads id, uid, pickRef, orderNo and statusNo in the write order; a change on one side must
    // be made on the other as well.
    protected Order(Parcel in) {
        id = in.readString();
        uid = in.readString();
        pickRef = in.readString();
        orderNo = in.readString();
        statusNo = in.readString();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(pickRef);
        dest.writeString(orderNo);
        dest.writeString(statusNo);
    }
}
