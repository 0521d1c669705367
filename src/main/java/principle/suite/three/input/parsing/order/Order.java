/*
 * Maps an Order XML element whose header data sits in sixteen attributes and whose products come
 * from an optional Products list of PRD entries. Every attribute is required, so reading an order
 * that lacks any one of them fails. LeafPrnt and PodPrnt are read into booleans, and the rest stay
 * text. The no-arg constructor starts with an empty product list. toString prints every field,
 * including each product's own toString output.
 */
package principle.suite.three.input.parsing.order;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The annotation is written fully qualified because inside this class the simple name Order means
 * the class itself, not the Simple annotation.
 */
@Root(name = "Order")
@org.simpleframework.xml.Order(attributes = { "id", "UID", "StatusNo", "Status", "PickRef", "OrderNo",
        "PickPriority", "OrderTime", "BestBefore", "Tray", "PodType", "CreationDate", "PickTime", "UserID", "LeafPrnt", "PodPrnt" },
        elements = {"Products"}
)
public class Order {

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "UID")
    private String uid;

    @Attribute(name = "StatusNo")
    private String statusNo;

    @Attribute(name = "Status")
    private String status;

    @Attribute(name = "PickRef")
    private String pickRef;

    @Attribute(name = "OrderNo")
    private String orderNo;

    @Attribute(name = "PickPriority")
    private String pickPriority;

    @Attribute(name = "OrderTime")
    private String orderTime;

    @Attribute(name = "BestBefore")
    private String bestBefore;

    @Attribute(name = "Tray")
    private String tray;

    @Attribute(name = "PodType")
    private String podType;

    @Attribute(name = "CreationDate")
    private String creationDate;

    @Attribute(name = "PickTime")
    private String pickTime;

    @Attribute(name = "UserID")
    private String userID;

    // Primitive boolean, so an order built in code without setLeafPrnt reports false.
    @Attribute(name = "LeafPrnt")
    private boolean leafPrnt;

    // Also a primitive boolean, so it defaults to false when no setter has run.
    @Attribute(name = "PodPrnt")
    private boolean podPrnt;


    // entry = "PRD" names each list item element inside Products. Because the list is optional, an
    // order with no Products element still reads.
    @ElementList(name ="Products",
            entry ="PRD",required = false)
    private ArrayList<Product> products;

    // Creates the list up front so that getProducts on an order built in code returns an empty
    // list, not null.
    public Order(){
        products = new ArrayList<>();
    }

    // This constructor copies nothing from its argument. All String fields stay null, both flags
    // stay false and products stays null, whatever the passed order holds.
    public Order(Order order){};

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getStatusNo() {
        return statusNo;
    }

    public String getStatus() {
        return status;
    }

    public String getPickRef() {
        return pickRef;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPickPriority() {
        return pickPriority;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getBestBefore() {
        return bestBefore;
    }

    public String getTray() {
        return tray;
    }

    public String getPodType() {
        return podType;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getPickTime() {
        return pickTime;
    }

    public String getUserID() {
        return userID;
    }

    // Returns the live list, not a copy, so a caller that adds to it changes this order.
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStatusNo(String statusNo) {
        this.statusNo = statusNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPickRef(String pickRef) {
        this.pickRef = pickRef;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPickPriority(String pickPriority) {
        this.pickPriority = pickPriority;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setBestBefore(String bestBefore) {
        this.bestBefore = bestBefore;
    }

    public void setTray(String tray) {
        this.tray = tray;
    }

    public void setPodType(String podType) {
        this.podType = podType;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    // Stores the reference it is given, so later changes to the passed list show through
    // getProducts. Passing null makes toString print products=null.
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public boolean isLeafPrnt() {
        return leafPrnt;
    }

    public boolean isPodPrnt() {
        return podPrnt;
    }

    public void setLeafPrnt(boolean leafPrnt) {
        this.leafPrnt = leafPrnt;
    }

    public void setPodPrnt(boolean podPrnt) {
        this.podPrnt = podPrnt;
    }

    // The booleans are quoted like strings, for example leafPrnt='true'. products uses ArrayList's
    // toString, which calls each Product.toString and gives something like
    // products=[Products{id='1', ...}].
    @Override
    public String toString() {
        return "Order{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", statusNo='" + statusNo + '\'' +
                ", status='" + status + '\'' +
                ", pickRef='" + pickRef + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", pickPriority='" + pickPriority + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", bestBefore='" + bestBefore + '\'' +
                ", tray='" + tray + '\'' +
                ", podType='" + podType + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", pickTime='" + pickTime + '\'' +
                ", userID='" + userID + '\'' +
                ", leafPrnt='" + leafPrnt + '\'' +
                ", podPrnt='" + podPrnt + '\'' +
                ", products=" + products +
                '}';
    }
}
