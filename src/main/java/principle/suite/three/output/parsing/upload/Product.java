/*
 * Product is the upload form of a product: an inherited id and description, a nested Customer,
 * category and type, six weight values and three use-by strings. Simple annotations map the
 * numbers and strings to short XML attributes and the nested objects to child elements. Parcelable
 * support writes the same data into an Android Parcel. setProduct fills the scalar fields from the
 * input-side system-matrix Product, while the customer, category and type are filled through their
 * own setters. Parcel writing and reading follow one sequence: base strings, six doubles, three
 * strings, then three nested objects.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Sets the XML attribute order, with the inherited id and desc first; the child elements follow as
 * Customer, Category, Type.
 */
@Order(attributes = {"id","desc","wt","pwt","mn","mx","amn","amx","ut","ul","uh"}, elements = {"Customer",
        "Category", "Type"})
public class Product extends IdAndDesc
        implements Parcelable {

    @Element(name = "Customer")
    private Customer customer;

    @Element(name = "Category")
    private IdAndDesc category;

    @Element(name = "Type")
    private IdAndDesc type;

    // The weight attributes are required primitives, so an unset weight is written as 0.0 rather
    // than omitted.
    @Attribute(name = "wt")
    private double weight;

    @Attribute(name = "pwt")
    private double packagingWeight;

    @Attribute(name = "mn")
    private double minWeight;

    @Attribute(name = "mx")
    private double maxWeight;

    @Attribute(name = "amn")
    private double averageMinWeight;

    @Attribute(name = "amx")
    private double averageMaxWeight;

    // The use-by values are kept as strings and are required attributes, unlike the optional id
    // and desc of the base class.
    @Attribute(name = "ut")
    private String useByTarget;

    @Attribute(name = "ul")
    private String useByLow;

    @Attribute(name = "uh")
    private String useByHigh;

    // The nested objects start as empty instances so that the in-place setters setCategory(String,
    // String) and setType(String, String) have something to update.
    public Product() {
        customer = new Customer();
        category = new IdAndDesc();
        type = new IdAndDesc();
    }

    // Copies the numeric and use-by fields directly and builds fresh customer, category and type
    // objects, so later in-place edits on the copy do not reach the source. All three of those
    // must be non-null in the source.
    public Product(Product product) {
        weight = product.getWeight();
        packagingWeight = product.getPackagingWeight();
        minWeight = product.getMinWeight();
        maxWeight = product.getMaxWeight();
        averageMinWeight = product.getAverageMinWeight();
        averageMaxWeight = product.getAverageMaxWeight();
        useByTarget = product.getUseByTarget();
        useByLow = product.getUseByLow();
        useByHigh = product.getUseByHigh();
        customer = new Customer(product.getCustomer());
        category = new IdAndDesc(product.getCategory());
        type = new IdAndDesc(product.getType());
    }

    // Reads in the exact order writeToParcel writes. For example, the first readDouble after
    // super(in) gets weight because weight is the first double written. Adding a field on one side
    // only would shift every later value.
    protected Product(Parcel in) {
        super(in);
        weight = in.readDouble();
        packagingWeight = in.readDouble();
        minWeight = in.readDouble();
        maxWeight = in.readDouble();
        averageMinWeight = in.readDouble();
        averageMaxWeight = in.readDouble();
        useByTarget = in.readString();
        useByLow = in.readString();
        useByHigh = in.readString();
        customer = in.readParcelable(Customer.class.getClassLoader());
        category = in.readParcelable(IdAndDesc.class.getClassLoader());
        type = in.readParcelable(IdAndDesc.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(weight);
        dest.writeDouble(packagingWeight);
        dest.writeDouble(minWeight);
        dest.writeDouble(maxWeight);
        dest.writeDouble(averageMinWeight);
        dest.writeDouble(averageMaxWeight);
        dest.writeString(useByTarget);
        dest.writeString(useByLow);
        dest.writeString(useByHigh);
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(category, flags);
        dest.writeParcelable(type, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    // Maps the input product's name to this object's description and copies the weights and use-by
    // values one to one; customer, category and type are not touched.
    public void setProduct(principle.suite.three.input.parsing.system_matrix.Product data) {
        setId(data.getId());
        setDescription(data.getProductName());
        setWeight(data.getWeight());
        setPackagingWeight(data.getPackagingWeight());
        setMinWeight(data.getMinWeight());
        setMaxWeight(data.getMaxWeight());
        setAverageMinWeight(data.getAverageMinWeight());
        setAverageMaxWeight(data.getAverageMaxWeight());
        setUseByTarget(data.getUseByTarget());
        setUseByLow(data.getUseByLow());
        setUseByHigh(data.getUseByHigh());
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getPackagingWeight() {
        return packagingWeight;
    }

    public void setPackagingWeight(double packagingWeight) {
        this.packagingWeight = packagingWeight;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(double minWeight) {
        this.minWeight = minWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public double getAverageMinWeight() {
        return averageMinWeight;
    }

    public void setAverageMinWeight(double averageMinWeight) {
        this.averageMinWeight = averageMinWeight;
    }

    public double getAverageMaxWeight() {
        return averageMaxWeight;
    }

    public void setAverageMaxWeight(double averageMaxWeight) {
        this.averageMaxWeight = averageMaxWeight;
    }

    public String getUseByTarget() {
        return useByTarget;
    }

    public void setUseByTarget(String useByTarget) {
        this.useByTarget = useByTarget;
    }

    public String getUseByLow() {
        return useByLow;
    }

    public void setUseByLow(String useByLow) {
        this.useByLow = useByLow;
    }

    public String getUseByHigh() {
        return useByHigh;
    }

    public void setUseByHigh(String useByHigh) {
        this.useByHigh = useByHigh;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public IdAndDesc getCategory() {
        return category;
    }

    public void setCategory(IdAndDesc category) {
        this.category = category;
    }

    // Updates the existing category in place, so category must be non-null, as the default
    // constructor ensures.
    public void setCategory(String id, String desc) {
        category.setId(id);
        category.setDescription(desc);
    }

    public IdAndDesc getType() {
        return type;
    }

    public void setType(IdAndDesc type) {
        this.type = type;
    }

    public void setType(String id, String desc) {
        type.setId(id);
        type.setDescription(desc);
    }
}
