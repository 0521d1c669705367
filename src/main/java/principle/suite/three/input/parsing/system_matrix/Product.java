/*
 * Maps one product record between XML and Java through Simple XML: scalar facts arrive as
 * attributes, free text and nested blocks as child elements, and repeated entries as wrapped
 * lists. Reading fills the fields through the annotations, and code then reads them through
 * getters. Identity for equals and hashCode rests on the barcode alone. Only the no-argument
 * constructor starts the four lists empty; the barcode constructors leave all four null, so
 * callers using them must set a list before adding entries.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

import principle.suite.three.input.parsing.order.FixedItems;

/**
 * Sets the order of attributes and child elements in written XML.
 */
@Element
@Order(attributes = {"id",
        "cus",
        "cat",
        "typ",
        "bc",
        "isL",
        "isA",
        "wt",
        "pwt",
        "mn",
        "mx",
        "amn",
        "amx",
        "ut",
        "ul",
        "uh"}, elements = {
        "Name",
        "ICode",
        "SpecA",
        "SpecB",
        "SpecC",
        "SpecD",
        "Values",
        "Text",
        "Components",
        "Tasks",
        "TaskGroups",
        "Schedules",
        "FixedItems"
})
public class Product {

    // None of these attributes sets required to false, so under Simple XML's default each one is
    // mandatory and reading fails when the input lacks it; the double and boolean ones are also
    // parsed from the attribute text.
    @Attribute
    private String id;
    @Attribute(name = "cus")
    private String customerId;
    @Attribute(name = "cat")
    private String categoryId;
    @Attribute(name = "typ")
    private String productTypeId;
    @Attribute(name = "bc")
    private String barcode;
    @Attribute(name = "isL")
    private boolean isLive;
    @Attribute(name = "isA")
    private boolean isActive;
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
    @Attribute(name = "ut")
    private String useByTarget;
    @Attribute(name = "ul")
    private String useByLow;
    @Attribute(name = "uh")
    private String useByHigh;
    // The child elements from here on are optional, and each stays at its field default when its
    // element is missing.
    @Element(name = "Name", required = false)
    private String productName;
    @Element(name = "SpecA", required = false)
    private String specA;
    @Element(name = "SpecB", required = false)
    private String specB;
    @Element(name = "SpecC", required = false)
    private String specC;
    @Element(name = "SpecD", required = false)
    private String specD;
    @Element(name = "Values", required = false)
    private ProductValues values;
    @Element(name = "Text", required = false)
    private ProductText productText;
    @Element(name = "Components", required = false)
    private ProductComponents components;
    // Starts as an empty string rather than null, unlike the other optional child elements in this
    // class.
    @Element(name = "ICode", required = false)
    private String itemCode = "";
    // Tasks and FixedItems may be absent, but TaskGroups and Schedules carry no required flag and
    // so must appear in the input.
    @ElementList(entry = "TSK", name = "Tasks", required = false)
    ArrayList<Task> productTasks;
    @ElementList(entry = "GRP", name = "TaskGroups")
    ArrayList<TaskGroup> productTaskGroups;
    @ElementList(entry = "SCH", name = "Schedules")
    ArrayList<Schedule> productSchedules;
    @ElementList(entry = "FI", name = "FixedItems", required = false)
    ArrayList<FixedItems> fixedItems;


    // Creating all four lists here means the list getters return empty lists rather than null when
    // the optional lists are absent from the input.
    public Product() {

        this.productTasks = new ArrayList<>();
        this.productTaskGroups = new ArrayList<>();
        this.productSchedules = new ArrayList<>();
        this.fixedItems = new ArrayList<>();
    }

    // Sets only the barcode; every other field keeps its default, so all four list getters return
    // null.
    public Product(String barcode) {

        this.barcode = barcode;
    }

    // Same as the barcode-only constructor plus a name; the lists stay null here too.
    public Product(String barcode, String productName) {

        this.barcode = barcode;
        this.productName = productName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    // Turns a missing barcode into an empty string so callers can compare or print it without a
    // null check; the field itself stays null, and equals and hashCode read that field directly.
    public String getBarcode() {
        return this.barcode == null ? "" : barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    // Returns the live list, not a copy, so adding to it changes this product.
    public ArrayList<Task> getProductTasks() {
        return productTasks;
    }

    public void setProductTasks(ArrayList<Task> productTasks) {
        this.productTasks = productTasks;
    }

    public ArrayList<TaskGroup> getProductTaskGroups() {
        return productTaskGroups;
    }

    public void setProductTaskGroups(ArrayList<TaskGroup> productTaskGroups) {
        this.productTaskGroups = productTaskGroups;
    }

    public ArrayList<Schedule> getProductSchedules() {
        return productSchedules;
    }

    public void setProductSchedules(ArrayList<Schedule> productSchedules) {
        this.productSchedules = productSchedules;
    }

    public ArrayList<FixedItems> getFixedItems() {
        return fixedItems;
    }

    // Replaces the list outright; passing null makes the matching getter return null.
    public void setFixedItems(ArrayList<FixedItems> fixedItems) {
        this.fixedItems = fixedItems;
    }

    public String getSpecA() {
        return specA;
    }

    public String getSpecB() {
        return specB;
    }

    public String getSpecC() {
        return specC;
    }

    public String getSpecD() {
        return specD;
    }

    public void setSpecA(String specA) {
        this.specA = specA;
    }

    public void setSpecB(String specB) {
        this.specB = specB;
    }

    public void setSpecC(String specC) {
        this.specC = specC;
    }

    public void setSpecD(String specD) {
        this.specD = specD;
    }

    public ProductValues getValues() {
        return values;
    }

    public void setValues(ProductValues values) {
        this.values = values;
    }

    public ProductComponents getComponents() {
        return components;
    }

    public void setComponents(ProductComponents components) {
        this.components = components;
    }

    public ProductText getProductText() {
        return productText;
    }

    public void setProductText(ProductText productText) {
        this.productText = productText;
    }

    // Prints every field, each list through its own toString; fixedItems appears under the label
    // productFixedItems.
    @Override
    public String toString() {
        return "Product{" +
                "id='" + id + '\'' +
                ", customerId='" + customerId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", productTypeId='" + productTypeId + '\'' +
                ", barcode='" + barcode + '\'' +
                ", isLive=" + isLive +
                ", isActive=" + isActive +
                ", weight=" + weight +
                ", packagingWeight=" + packagingWeight +
                ", minWeight=" + minWeight +
                ", maxWeight=" + maxWeight +
                ", averageMinWeight=" + averageMinWeight +
                ", averageMaxWeight=" + averageMaxWeight +
                ", useByTarget='" + useByTarget + '\'' +
                ", useByLow='" + useByLow + '\'' +
                ", useByHigh='" + useByHigh + '\'' +
                ", productName='" + productName + '\'' +
                ", specA='" + specA + '\'' +
                ", specB='" + specB + '\'' +
                ", specC='" + specC + '\'' +
                ", specD='" + specD + '\'' +
                ", values='" + values + '\'' +
                ", productText='" + productText + '\'' +
                ", components='" + components + '\'' +
                ", itemCode='" + itemCode + '\'' +
                ", productTasks=" + productTasks +
                ", productTaskGroups=" + productTaskGroups +
                ", productSchedules=" + productSchedules +
                ", productFixedItems=" + fixedItems +

                '}';
    }

    // Matches another Product when their barcodes are equal, which keeps it in step with hashCode;
    // any object that is not a Product never matches. It calls equals on this object's barcode
    // field, so that barcode must be set first.
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Product) {
            Product p = (Product) obj;
            return this.barcode.equals(p.barcode) || (this.id != null && p.id != null && this.id.equals(p.barcode));
        } else {
            return false;
        }
    }

    // Derives the hash from the barcode field alone, so two products with the same barcode fall in
    // the same hash bucket; the barcode must be non-null before a Product is used as a hash set
    // entry or map key.
    @Override
    public int hashCode() {
        return this.barcode.hashCode();
    }

}
