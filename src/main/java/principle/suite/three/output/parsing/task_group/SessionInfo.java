/*
 * Header of a task-group session. Simple XML writes it as a SessionInfo element whose children are
 * all optional and come in a fixed order. It also travels between Android components as a
 * Parcelable. prepareGroupSessionInfo fills it from global AppUtil state: device UUID, active
 * user, current date and the system matrix. It then chooses the product, fixed item and
 * sub-location parts by task type. The Parcel constructor must read the fields in the same order
 * that writeToParcel writes them.
 */
package principle.suite.three.output.parsing.task_group;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import principle.suite.three.enums.TaskType;
import principle.suite.three.exception_handling.TaskSessionException;
import principle.suite.three.output.parsing.upload.FixedItem;
import principle.suite.three.output.parsing.upload.IdAndDesc;
import principle.suite.three.output.parsing.upload.Product;
import principle.suite.three.output.parsing.upload.SessionUtils;
import principle.suite.three.output.parsing.upload.SubLocation;
import principle.suite.three.output.parsing.upload.User;
import principle.suite.three.utils.AppUtil;

@Root(name = "SessionInfo")
@Order(elements = {"GRP", "UID", "DUID", "StartDate", "Product", "FixedItem", "SubLocation", "User"})
public class SessionInfo implements Parcelable
{
    @Element(name = "GRP", required = false)
    private IdAndDesc grp;
    @Element(name = "UID", required = false)
    private String uid = "";
    @Element(name = "DUID", required = false)
    private String duid = "";
    @Element(name = "StartDate", required = false)
    private String startDate = "";
    @Element(name = "Product", required = false)
    private Product product;
    @Element(name = "FixedItem", required = false)
    private FixedItem  fixedItem;
    @Element(name = "SubLocation", required = false)
    private SubLocation outterSubLocation;
    @Element(name = "User", required = false)
    private User       user;

    // grp is created here because setGrp changes the existing object and needs it to be non-null.
    public SessionInfo()
    {
        grp = new IdAndDesc();
    }

    // The read order matches writeToParcel: grp, uid, duid, startDate, product, fixedItem,
    // outterSubLocation, user. Any change to one side must be made to the other.
    protected SessionInfo(Parcel in)
    {
        grp = in.readParcelable(IdAndDesc.class.getClassLoader());
        uid = in.readString();
        duid = in.readString();
        startDate = in.readString();
        product = in.readParcelable(Product.class.getClassLoader());
        fixedItem = in.readParcelable(FixedItem.class.getClassLoader());
        outterSubLocation = in.readParcelable(SubLocation.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
    }

    public SubLocation getOutterSubLocation() {
        return outterSubLocation;
    }

    public void setOutterSubLocation(SubLocation outterSubLocation) {
        this.outterSubLocation = outterSubLocation;
    }

    public IdAndDesc getGrp()
    {
        return grp;
    }

    // The IdAndDesc already held is changed in place, so any object keeping the same reference
    // sees the new id and description.
    public void setGrp(String id, String description)
    {
        grp.setId(id);
        grp.setDescription(description);
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getDuid()
    {
        return duid;
    }

    public void setDuid(String duid)
    {
        this.duid = duid;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public FixedItem getFixedItem()
    {
        return fixedItem;
    }

    public void setFixedItem(FixedItem fixedItem)
    {
        this.fixedItem = fixedItem;
    }

    // Group, device id, uid, start date and user are set for every task type. The rest depends on
    // the type. FIXED_ITEM always sets the fixed item. It sets the outer sub-location only when
    // currentSubLocationId is 0. SUB_LOCATION sets the fixed item when currentFixedItemId is not
    // -1, and otherwise the sub-location looked up by currentSubLocationId. PRODUCT sets a product
    // from the matrix entry for currentProductId, plus a fixed item when the id is not -1. Any
    // other type sets nothing further.
    public void prepareGroupSessionInfo(final String uid,
                                        final String grpId,
                                        final String grpDescription,
                                        final int currentFixedItemId,
                                        final int currentSubLocationId,
                                        final int currentProductId,
                                        final String taskTypeString) throws TaskSessionException
    {
        setGrp(grpId, grpDescription);

        setDuid(AppUtil.configObj.getDeviceUUID());
        setUid(uid);

        setStartDate(AppUtil.getCurrentDate());

        User user = new User();
        // The new User is filled from the active user's id before it is stored.
        SessionUtils.processUser(user, AppUtil.activeUser.getId());
        setUser(user);
        TaskType taskType = SessionUtils.getTaskTypeInEnum(taskTypeString);

        FixedItem fixedItem = new FixedItem();
        SubLocation subLocation = new SubLocation();
        // fixedItem and subLocation are created for every type but are stored only in the branches
        // that call the setters.
        if (taskType == TaskType.FIXED_ITEM)
        {
            SessionUtils.processFixedItem(fixedItem, subLocation, currentFixedItemId, currentSubLocationId);
            setFixedItem(fixedItem);

            if(currentSubLocationId == 0) {
                SessionUtils.processSubLocation(
                        subLocation,
                        fixedItem,
                        AppUtil.systemMatrix.getSubLocations().get(currentSubLocationId), false);
                setOutterSubLocation(subLocation);
            }
        }
        else if (taskType == TaskType.SUB_LOCATION)
        {
            if(currentFixedItemId!=-1){
                SessionUtils.processFixedItem(fixedItem, subLocation, currentFixedItemId, currentSubLocationId);
                setFixedItem(fixedItem);
            }else {
                SessionUtils.processSubLocation(
                        subLocation,
                        fixedItem,
                        AppUtil.systemMatrix.getSubLocations().get(currentSubLocationId), false);
                setOutterSubLocation(subLocation);

            }
        }
        else if (taskType == TaskType.PRODUCT)
        {
            Product product = new Product();
            // The product is stored before processProduct fills it. Since the field holds the same
            // object, the filled values still appear.
            setProduct(product);
            SessionUtils.processProduct(
                    product,
                    AppUtil.systemMatrix.getProducts().get(currentProductId));
            if(currentFixedItemId!=-1){
                SessionUtils.processFixedItem(fixedItem, outterSubLocation, currentFixedItemId, currentSubLocationId);
                setFixedItem(fixedItem);
            }

        }
    }

    // Returns 0, meaning the parcel contents include no file descriptors.
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(grp, flags);
        dest.writeString(uid);
        dest.writeString(duid);
        dest.writeString(startDate);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(fixedItem, flags);
        dest.writeParcelable(outterSubLocation, flags);
        dest.writeParcelable(user, flags);
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>()
    {
        @Override
        public SessionInfo createFromParcel(Parcel in)
        {
            return new SessionInfo(in);
        }

        @Override
        public SessionInfo[] newArray(int size)
        {
            return new SessionInfo[size];
        }
    };
}
