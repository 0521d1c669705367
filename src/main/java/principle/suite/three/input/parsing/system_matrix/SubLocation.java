/*
 * Maps a sub-location element for Simple XML. It binds thirteen attributes covering ids, barcode,
 * the active flag, rating and picking data, plus two name elements and five nested lists of roles,
 * tasks, task groups, schedules and combos. The @Order annotation fixes the sequence of both
 * attributes and elements on output. The fields carry no logic: getters return the stored values
 * and lists directly and setters replace them, so the object is a plain holder that parsed data is
 * read from.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * On output the elements come in the order Name, SName, then the five lists, and the attributes
 * follow the order given beside them.
 */
@Element
@Order(attributes = {"id", "bc", "loid", "tid", "aid", "rid", "isA", "rtid", "rtde", "rtv", "pzid", "plid", "stid"},
       elements = {"Name", "SName", "Roles", "Tasks", "TaskGroups", "Schedules", "Combos"})
public class SubLocation {
    // This attribute and the nine after it, up to rtv, are required, so an element that lacks any
    // of them fails to read.
    @Attribute
    private String id;

    @Attribute(name = "bc")
    private String barcode;

    @Attribute(name = "loid")
    private String locationId;

    @Attribute(name = "tid")
    private String subLocationTypeId;

    @Attribute(name = "aid")
    private String areaId;

    @Attribute(name = "rid")
    private String regionId;

    // Parsed from the isA attribute text as a boolean. It is false on a newly constructed object
    // until it is set.
    @Attribute(name = "isA")
    private boolean isActive;

    @Attribute(name = "rtid")
    private String ratingId;

    @Attribute(name = "rtde")
    private String ratingDescription;

    @Attribute(name = "rtv")
    private String ratingValue;

    // The three picking and store attributes are optional and stay null when absent.
    @Attribute(name = "pzid", required = false)
    private String pickingZone;

    @Attribute(name = "plid", required = false)
    private String pickingLocation;

    @Attribute(name = "stid", required = false)
    private String storeType;

    @Element(name = "Name", required = false)
    private String subLocationName;

    @Element(name = "SName", required = false)
    private String subLocationShortName;

    // An optional list keeps its initial empty ArrayList when its element is missing, so after
    // parsing, code reading roles, tasks or combos sees an empty list rather than null.
    @ElementList(entry = "PR", name = "Roles", required = false)
    private ArrayList<Role> roles = new ArrayList<>();

    @ElementList(entry = "TSK", name = "Tasks", required = false)
    ArrayList<Task> subLocationTasks = new ArrayList<>();

    // Unlike the lists around them, TaskGroups and Schedules are required: the element must
    // contain both wrappers, even if they are empty, or reading fails.
    @ElementList(entry = "GRP", name = "TaskGroups")
    ArrayList<TaskGroup> subLocationTaskGroups = new ArrayList<>();

    @ElementList(entry = "SCH", name = "Schedules")
    ArrayList<Schedule> subLocationSchedules = new ArrayList<>();

    @ElementList(entry = "TC", name = "Combos", required = false)
    ArrayList<Combo> combos = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSubLocationTypeId() {
        return subLocationTypeId;
    }

    public void setSubLocationTypeId(String subLocationTypeId) {
        this.subLocationTypeId = subLocationTypeId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public String getRatingId() {
        return ratingId;
    }

    public void setRatingId(String ratingId) {
        this.ratingId = ratingId;
    }

    public String getRatingDescription() {
        return ratingDescription;
    }

    public void setRatingDescription(String ratingDescription) {
        this.ratingDescription = ratingDescription;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public String getSubLocationName() {
        return subLocationName;
    }

    public void setSubLocationName(String subLocationName) {
        this.subLocationName = subLocationName;
    }

    public String getSubLocationShortName() {
        return subLocationShortName;
    }

    public void setSubLocationShortName(String subLocationShortName) {
        this.subLocationShortName = subLocationShortName;
    }

    // List getters return the stored list itself, not a copy. Changing that list changes this
    // object, and passing null to a setter makes the matching getter return null.
    public ArrayList<Role> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<Role> roles) {
        this.roles = roles;
    }

    public ArrayList<Task> getSubLocationTasks() {
        return subLocationTasks;
    }

    public void setSubLocationTasks(ArrayList<Task> subLocationTasks) {
        this.subLocationTasks = subLocationTasks;
    }

    public ArrayList<TaskGroup> getSubLocationTaskGroups() {
        return subLocationTaskGroups;
    }

    public void setSubLocationTaskGroups(ArrayList<TaskGroup> subLocationTaskGroups) {
        this.subLocationTaskGroups = subLocationTaskGroups;
    }

    public ArrayList<Schedule> getSubLocationSchedules() {
        return subLocationSchedules;
    }

    public void setSubLocationSchedules(ArrayList<Schedule> subLocationSchedules) {
        this.subLocationSchedules = subLocationSchedules;
    }

    // The picking and store getters return null when the optional attribute was absent.
    public String getPickingZone() {
        return pickingZone;
    }

    public String getPickingLocation() {
        return pickingLocation;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setPickingZone(String pickingZone) {
        this.pickingZone = pickingZone;
    }

    public void setPickingLocation(String pickingLocation) {
        this.pickingLocation = pickingLocation;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public ArrayList<Combo> getCombos() {
        return combos;
    }

    public void setCombos(ArrayList<Combo> combos) {
        this.combos = combos;
    }

    @Override
    public String toString() {
        // Joins every field into one string and prints each nested list through its elements'
        // toString, so the output grows with the size of all five lists.
        return "SubLocation{" +
                "id='" + id + '\'' +
                ", barcode='" + barcode + '\'' +
                ", locationId='" + locationId + '\'' +
                ", subLocationTypeId='" + subLocationTypeId + '\'' +
                ", areaId='" + areaId + '\'' +
                ", regionId='" + regionId + '\'' +
                ", isActive=" + isActive +
                ", ratingId='" + ratingId + '\'' +
                ", ratingDescription='" + ratingDescription + '\'' +
                ", ratingValue='" + ratingValue + '\'' +
                ", pickingZone='" + pickingZone + '\'' +
                ", pickingLocation='" + pickingLocation + '\'' +
                ", storeType='" + storeType + '\'' +
                ", subLocationName='" + subLocationName + '\'' +
                ", subLocationShortName='" + subLocationShortName + '\'' +
                ", roles=" + roles +
                ", subLocationTasks=" + subLocationTasks +
                ", subLocationTaskGroups=" + subLocationTaskGroups +
                ", subLocationSchedules=" + subLocationSchedules +
                ", combos=" + combos +
                '}';
    }
}
