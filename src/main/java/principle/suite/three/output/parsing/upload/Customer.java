/*
 * Customer is an id-and-description pair, inherited from IdAndDesc, with a nested Country element.
 * Simple's annotations map it to XML, and it travels between Android components as a Parcelable.
 * Parcel writing and reading both put the inherited id and description first and the country
 * after, so the two orders must stay in step.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * The id and desc attributes are written before the Country child element.
 */
@Order(attributes = {"id","desc"}, elements = {"Country"})
public class Customer extends IdAndDesc implements Parcelable {
    @Element(name = "Country")
    private IdAndDesc country;

    public Customer() {
        country = new IdAndDesc();
    }

    // Builds a separate country object from the source's country, so the source's country must be
    // non-null.
    public Customer(Customer customer) {
        country = new IdAndDesc(customer.getCountry());
    }

    protected Customer(Parcel in) {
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

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public void setCustomer(String id, String desc) {
        setId(id);
        setDescription(desc);
    }

    public IdAndDesc getCountry() {
        return country;
    }

    public void setCountry(IdAndDesc country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "country=" + country +
                '}';
    }
}
