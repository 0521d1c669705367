/*
 * Holds a whole system matrix document as Simple XML reads it: the root's version, format, product
 * count and matrix UID attributes, one list per reference-data section, and the device settings
 * and product label objects. A Simple Persister fills the annotated fields directly, so a section
 * missing from the XML keeps the empty list or default object that the no-argument constructor
 * created. Callers then reach each section through its getter. The copy constructor builds a
 * second instance that shares every list and object with its source. setProducts is the one setter
 * that appends to the current product list instead of replacing it, so calling it repeatedly
 * accumulates products from several lists.
 */
package principle.suite.three.input.parsing.system_matrix;

import android.util.Log;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(attributes = {"ver", "fmt", "Products", "ProdMatUID"}, elements = {"FixedItems", "Products",
        "Sublocations", "Statuses", "TaskList", "TaskGroupsList", "TaskImages",
        "ProductImages", "TaskCombos", "ProductCategories", "ProductTypes", "Customers",
        "Suppliers", "FixedItemTypes", "Locations", "Departments", "Countries",
        "Areas", "Regions", "PickingZone", "PickingLocation", "StoreType", "People", "ScheduleList", "DeviceSettings"})
@Root(name = "SystemMatrix")
public class SystemMatrix {

    // @Attribute is required by default, so reading a root that has no ver attribute fails rather
    // than leaving version null.
    @Attribute(name = "ver")
    private String version;

    // Also required, under its own field name; both this and version stay null on an instance
    // built by the no-argument constructor until they are set or parsed.
    @Attribute
    private String fmt;

    // Optional and kept as raw attribute text; nothing in this class parses it as a number or ties
    // it to the size of the products list.
    @Attribute(name = "Products", required = false)
    private String productsCount;

    // Optional; stays null when the root carries no ProdMatUID attribute.
    @Attribute(name = "ProdMatUID", required = false)
    private String smProductMatrixUID;

    //FIXED ITEMS
    @ElementList(entry = "FI", name = "FixedItems", required = false)
    private ArrayList<FixedItem> fixedItems;

    //PRODUCTS
    @ElementList(entry = "PD", name = "Products", required = false)
    private ArrayList<Product> products;

    //SUB LOCATIONS
    @ElementList(entry = "SL", name = "Sublocations", required = false)
    private ArrayList<SubLocation> subLocations;

    //STATUSES
    @ElementList(entry = "ST", name = "Statuses", required = false)
    private ArrayList<Statuses> statuses;

    //TASK LIST
    @ElementList(entry = "Task", name = "TaskList", required = false)
    private ArrayList<TaskList> taskList;

    //TASK GROUP
    @ElementList(entry = "Group", name = "TaskGroupsList", required = false)
    private ArrayList<TaskGroupList> taskGroupList;

    //TASK IMAGES
    @ElementList(entry = "Img", name = "TaskImages", required = false)
    private ArrayList<Image> taskImages;

    //PRODUCT IMAGES
    @ElementList(name = "ProductImages", required = false)
    private ArrayList<String> productImages;

    //PRODUCT CATEGORIES
    @ElementList(entry = "PC", name = "ProductCategories", required = false)
    private ArrayList<ProductCategory> productCategories;

    //PRODUCT TYPE
    @ElementList(entry = "PT", name = "ProductTypes", required = false)
    private ArrayList<ProductType> productTypes;

    //CUSTOMERS
    @ElementList(entry = "CU", name = "Customers", required = false)
    private ArrayList<Customer> customers;

    //SUPPLIERS
    @ElementList(entry = "SU", name = "Suppliers", required = false)
    private ArrayList<Suppliers> suppliers;

    //TASK COMBOS
    @ElementList(entry = "Combo", name = "TaskCombos", required = false)
    private ArrayList<TaskCombos> taskCombos;

    //FIXED ITEM TYPE
    @ElementList(entry = "FIT", name = "FixedItemTypes", required = false)
    private ArrayList<FixedItemType> fixedItemTypes;

    //LOCATIONS
    @ElementList(entry = "LO", name = "Locations", required = false)
    private ArrayList<Location> locations;

    //DEPARTMENT
    @ElementList(entry = "DE", name = "Departments", required = false)
    private ArrayList<Department> departments;

    //COUNTRIES
    @ElementList(entry = "CO", name = "Countries", required = false)
    private ArrayList<Country> countries;

    //AREAS
    @ElementList(entry = "AR", name = "Areas", required = false)
    private ArrayList<Area> areas;

    //REGION
    @ElementList(entry = "RE", name = "Regions", required = false)
    private ArrayList<Region> regions;

    //PICKING ZONE
    @ElementList(entry = "PZ", name = "PickingZone", required = false)
    private ArrayList<PickingZone> pickingZone;

    //PICKING LOCATIONS
    @ElementList(entry = "PL", name = "PickingLocation", required = false)
    private ArrayList<PickingLocation> pickingLocation;

    //STORE TYPES
    @ElementList(entry = "ST", name = "StoreType", required = false)
    private ArrayList<StoreType> storeType;

    //PEOPLE
    @ElementList(entry = "PSN", name = "People", required = false)
    private ArrayList<People> people;

    //SCHEDULE LIST
    @ElementList(entry = "Schedule ", name = "ScheduleList", required = false)
    private ArrayList<ScheduleList> scheduleLists;

    // Unlike every section list above, this element is required, so parsing fails when
    // DeviceSettings is absent, even though the no-argument constructor supplies a default object.
    @Element(name = "DeviceSettings")
    private DeviceSettings deviceSettings;

    /**
     * Contains the product label settings
     */
    @Element(name = "ProdLabels", required = false)
    private ProdLabels prodLabels;

    // Gives every list an empty ArrayList and both nested objects fresh defaults, so getters
    // return non-null values for sections missing from the XML and setProducts has a list to
    // append to; the four attributes are left null.
    public SystemMatrix() {
        fixedItems = new ArrayList<FixedItem>();
        products = new ArrayList<Product>();
        subLocations = new ArrayList<SubLocation>();
        statuses = new ArrayList<Statuses>();
        taskList = new ArrayList<TaskList>();
        taskGroupList = new ArrayList<TaskGroupList>();
        taskImages = new ArrayList<Image>();
        productCategories = new ArrayList<ProductCategory>();
        productTypes = new ArrayList<ProductType>();
        customers = new ArrayList<Customer>();
        suppliers = new ArrayList<Suppliers>();
        taskCombos = new ArrayList<TaskCombos>();
        fixedItemTypes = new ArrayList<FixedItemType>();
        locations = new ArrayList<Location>();
        departments = new ArrayList<Department>();
        countries = new ArrayList<Country>();
        areas = new ArrayList<Area>();
        regions = new ArrayList<Region>();
        pickingZone = new ArrayList<PickingZone>();
        pickingLocation = new ArrayList<PickingLocation>();
        storeType = new ArrayList<StoreType>();
        people = new ArrayList<People>();
        scheduleLists=new ArrayList<>();
        deviceSettings = new DeviceSettings();
        prodLabels = new ProdLabels();
        productImages = new ArrayList<String>();
    }

    // Shallow copy: each list and nested object is the same reference the source holds, so a
    // product added through one instance's list shows up in the other. The products list is taken
    // through its getter and assigned directly rather than passed to setProducts, so nothing is
    // appended or logged. A null argument throws NullPointerException on the first field read.
    public SystemMatrix(SystemMatrix systemMatrix) {
        version = systemMatrix.version;
        fmt = systemMatrix.fmt;

        productsCount = systemMatrix.productsCount;
        smProductMatrixUID = systemMatrix.smProductMatrixUID;
        fixedItems = systemMatrix.getFixedItems();
        products = systemMatrix.getProducts();
        subLocations = systemMatrix.getSubLocations();
        statuses = systemMatrix.getStatuses();
        taskList = systemMatrix.getTaskList();
        taskGroupList = systemMatrix.getTaskGroupList();
        taskImages = systemMatrix.getTaskImages();
        productCategories = systemMatrix.getProductCategories();
        productTypes = systemMatrix.getProductTypes();
        customers = systemMatrix.getCustomers();
        suppliers = systemMatrix.getSuppliers();
        taskCombos = systemMatrix.getTaskCombos();
        fixedItemTypes = systemMatrix.getFixedItemTypes();
        locations = systemMatrix.getLocations();
        departments = systemMatrix.getDepartments();
        countries = systemMatrix.getCountries();
        areas = systemMatrix.getAreas();
        regions = systemMatrix.getRegions();
        pickingLocation = systemMatrix.getPickingLocation();
        pickingZone = systemMatrix.getPickingZone();
        storeType = systemMatrix.getStoreType();
        people = systemMatrix.getPeople();
        scheduleLists = systemMatrix.getScheduleLists();
        deviceSettings = systemMatrix.getDeviceSettings();
        prodLabels = systemMatrix.getProdLabels();
        productImages = systemMatrix.getProductImages();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFmt() {
        return fmt;
    }

    public void setFmt(String fmt) {
        this.fmt = fmt;
    }

    public ArrayList<FixedItem> getFixedItems() {
        return fixedItems;
    }

    // Replaces the stored reference outright, as every setter here except setProducts does;
    // passing null makes the matching getter return null afterwards.
    public void setFixedItems(ArrayList<FixedItem> fixedItems) {
        this.fixedItems = fixedItems;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    // Appends instead of replacing, logging at error level under the tag Product Serialized before
    // and after. With 10 products held and a list of 4 passed in, the first line reports 4 and 10
    // and the second reports 4 and 14. Both the argument and the current list must be non-null, or
    // the size() calls throw NullPointerException; the argument list itself is not kept, only its
    // elements.
    public void setProducts(ArrayList<Product> products) {
        Log.e("Product Serialized", "**TOTAL PRODUCTS**" + products.size() + " BEFORE ADDED " + this.products.size());
        this.products.addAll(products);
        Log.e("Product Serialized", "**TOTAL PRODUCTS**" + products.size() + " ADDED " + this.products.size());
    }

    // Returns the attribute text as read, not products.size().
    public String getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(String productsCount) {
        this.productsCount = productsCount;
    }

    public String getSmProductMatrixUID() {
        return smProductMatrixUID;
    }

    public void setSmProductMatrixUID(String smProductMatrixUID) {
        this.smProductMatrixUID = smProductMatrixUID;
    }

    public ArrayList<SubLocation> getSubLocations() {
        return subLocations;
    }

    public void setSubLocations(ArrayList<SubLocation> subLocations) {
        this.subLocations = subLocations;
    }

    public ArrayList<Statuses> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<Statuses> statuses) {
        this.statuses = statuses;
    }

    public ArrayList<TaskList> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<TaskList> taskList) {
        this.taskList = taskList;
    }

    public ArrayList<TaskGroupList> getTaskGroupList() {
        return taskGroupList;
    }

    public void setTaskGroupList(ArrayList<TaskGroupList> taskGroupList) {
        this.taskGroupList = taskGroupList;
    }

    public ArrayList<Image> getTaskImages() {
        return taskImages;
    }

    public void setTaskImages(ArrayList<Image> taskImages) {
        this.taskImages = taskImages;
    }

    public ArrayList<ProductCategory> getProductCategories() {
        return productCategories;
    }

    public void setProductCategories(ArrayList<ProductCategory> productCategories) {
        this.productCategories = productCategories;
    }

    public ArrayList<ProductType> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(ArrayList<ProductType> productTypes) {
        this.productTypes = productTypes;
    }


    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<Customer> customers) {
        this.customers = customers;
    }

    public ArrayList<Suppliers> getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(ArrayList<Suppliers> suppliers) {
        this.suppliers = suppliers;
    }

    public ArrayList<TaskCombos> getTaskCombos() {
        return taskCombos;
    }

    public void setTaskCombos(ArrayList<TaskCombos> taskCombos) {
        this.taskCombos = taskCombos;
    }

    public ArrayList<FixedItemType> getFixedItemTypes() {
        return fixedItemTypes;
    }

    public void setFixedItemTypes(ArrayList<FixedItemType> fixedItemTypes) {
        this.fixedItemTypes = fixedItemTypes;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }


    public ArrayList<People> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<People> people) {
        this.people = people;
    }


    public ArrayList<ScheduleList> getScheduleLists() {
        return scheduleLists;
    }

    public void setScheduleLists(ArrayList<ScheduleList> scheduleLists) {
        this.scheduleLists = scheduleLists;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public ProdLabels getProdLabels() {
        return prodLabels;
    }

    public void setProdLabels(ProdLabels prodLabels) {
        this.prodLabels = prodLabels;
    }

    public ArrayList<String> getProductImages() {
        return productImages;
    }

    public void setProductImages(ArrayList<String> productImages) {
        this.productImages = productImages;
    }

    // The picking and store-type setters follow the same plain reference replacement as the other
    // setters.
    public void setPickingLocation(ArrayList<PickingLocation> pickingLocation) {
        this.pickingLocation = pickingLocation;
    }

    public void setPickingZone(ArrayList<PickingZone> pickingZone) {
        this.pickingZone = pickingZone;
    }

    public void setStoreType(ArrayList<StoreType> storeType) {
        this.storeType = storeType;
    }

    public ArrayList<PickingLocation> getPickingLocation() {
        return pickingLocation;
    }

    public ArrayList<PickingZone> getPickingZone() {
        return pickingZone;
    }

    public ArrayList<StoreType> getStoreType() {
        return storeType;
    }

    @Override
    public String toString() {
        // Concatenates every field, printing each list through ArrayList.toString and so through
        // each element's own toString; the result grows with the number of products and other
        // entries, and null fields print as null.
        return "SystemMatrix{" +
                "version='" + version + '\'' +
                ", fmt='" + fmt + '\'' +
                ", productsCount='" + productsCount + '\'' +
                ", smProductMatrixUID='" + smProductMatrixUID + '\'' +
                ", fixedItems=" + fixedItems +
                ", products=" + products +
                ", subLocations=" + subLocations +
                ", statuses=" + statuses +
                ", taskList=" + taskList +
                ", taskGroupList=" + taskGroupList +
                ", taskImages=" + taskImages +
                ", productCategories=" + productCategories +
                ", productTypes=" + productTypes +
                ", customers=" + customers +
                ", suppliers=" + suppliers +
                ", taskCombos=" + taskCombos +
                ", fixedItemTypes=" + fixedItemTypes +
                ", locations=" + locations +
                ", departments=" + departments +
                ", countries=" + countries +
                ", areas=" + areas +
                ", regions=" + regions +
                ", pickingZone=" + pickingZone +
                ", pickingLocation=" + pickingLocation +
                ", storeType=" + storeType +
                ", people=" + people +
                ", scheduleLists=" + scheduleLists +
                ", deviceSettings=" + deviceSettings +
                ", ProdLabels=" + prodLabels +
                ", productImages=" + productImages +
                '}';
    }
}
