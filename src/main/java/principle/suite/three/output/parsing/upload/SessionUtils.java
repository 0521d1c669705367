/*
 * Fills upload-side session objects from the shared system and user matrices held in AppUtil, and
 * saves or reads task group session files. The fill methods look up records by id in those
 * matrices and copy them into the User, FixedItem, SubLocation, Role and Product objects:
 * processFixedItem resolves a sub-location and hands it to processSubLocation, which calls
 * processRoles for area, region and sub-location roles. The group-session methods stamp the
 * matching task in a TaskGroup with the session's data, then serialize the group to XML with
 * Simple XML. The status helpers set a session's abort status and reason.
 */
package principle.suite.three.output.parsing.upload;

import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.Iterator;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import principle.suite.three.MyApp;
import principle.suite.three.enums.PeopleRole;
import principle.suite.three.enums.SessionStatus;
import principle.suite.three.enums.TaskType;
import principle.suite.three.exception_handling.TaskSessionException;
import principle.suite.three.input.parsing.system_matrix.Country;
import principle.suite.three.input.parsing.system_matrix.FixedItemType;
import principle.suite.three.input.parsing.system_matrix.People;
import principle.suite.three.input.parsing.system_matrix.ProductCategory;
import principle.suite.three.input.parsing.system_matrix.ProductType;
import principle.suite.three.input.parsing.system_matrix.Role;
import principle.suite.three.input.parsing.user_matrix.Title;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.task_group.Task;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.task_group.TaskGroupSession;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class SessionUtils {

    /**
     * this is for one person
     *
     * @param user
     * @param userId
     */
    public static void processUser(User user, String userId) {
        // Takes the first user in the user matrix whose id equals userId; if none matches, user is
        // left unchanged.
        for (principle.suite.three.input.parsing.user_matrix.User tempUser : AppUtil.userMatrix.getUsers()) {
            if (userId.equals(tempUser.getId())) {
                user.setUser(tempUser);
                break;
            }
        }
    }

    /**
     * @param fixedItem       the fixed Item has to set
     * @param subLoc          subLoc object that can be added to fixedItem
     * @param fixedItemOrigin position of fixedItem
     * @param positionOfSubLoc position Of subLoc
     */
    public static void processFixedItem(FixedItem fixedItem, SubLocation subLoc, int fixedItemOrigin, int positionOfSubLoc)
            throws TaskSessionException {
        try {
            // fixedItemOrigin is an index into the system matrix's fixed item list, so an index
            // out of range throws here and is rethrown below as a TaskSessionException.
            principle.suite.three.input.parsing.system_matrix.FixedItem item = AppUtil.systemMatrix.getFixedItems().get(fixedItemOrigin);
            fixedItem.setFixedItem(item);
            //get fixeditem type
            for (FixedItemType fit : AppUtil.systemMatrix.getFixedItemTypes()) {
                if (fit.getId().equals(item.getFixedItemTypeId())) {
                    fixedItem.setFixedItemType(fit);
                    break;
                }
            }
            //need to find where sublocation is assigned
            if (positionOfSubLoc == 0) {
                for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
                    if (item.getSubLocationId().equals(AppUtil.systemMatrix.getSubLocations().get(i).getId())) {
                        positionOfSubLoc = i;
                        break;
                    }
                }
            }
            processSubLocation(subLoc, fixedItem, AppUtil.systemMatrix.getSubLocations().get(positionOfSubLoc), true);
        } catch (Exception ex) {
            ex.printStackTrace();
             throw new TaskSessionException("Task session error: "+ex.getMessage());
        }
    }

    /**
     * SubLoc is a part of fixedItem so we are going to use fixedItem to fill in SubLoc information
     *
     * @param subLoc
     * @param fixedItem
     * @param fixedItemSubLoc
     */
    public static void processSubLocation(SubLocation subLoc, FixedItem fixedItem, principle.suite.three.input.parsing.system_matrix.SubLocation fixedItemSubLoc, boolean fix) {
        // With fix set, the fixed item's own SubLocation object is filled in place instead of this
        // new one, so the fixed item sees the same area, location and roles that subLoc receives.
        SubLocation subLocation = new SubLocation();
        if (fix) {
            subLocation = fixedItem.getSubLocation();
        }
        subLocation.setSubLocation(fixedItemSubLoc);
        subLocation.setSubLocationType(fixedItemSubLoc.getSubLocationTypeId());
        // The area object is filled in place, which needs getArea() to be non-null; a SubLocation
        // built with its no-argument constructor always has one.
        Area area = subLocation.getArea();
        Role areaRole = null;
        //get area
        if (!fixedItemSubLoc.getAreaId().equals("0")) {
            for (principle.suite.three.input.parsing.system_matrix.Area tempArea : AppUtil.systemMatrix.getAreas()) {
                if (tempArea.getId().equals(fixedItemSubLoc.getAreaId())) {
                    if (tempArea.getAreaRoles().size() > 0) {
                        areaRole = tempArea.getAreaRoles().get(0);
                    }
                    area.setId(tempArea.getId());
                    area.setDescription(tempArea.getText());
                    //get region
                    for (principle.suite.three.input.parsing.system_matrix.Region tempRegion : AppUtil.systemMatrix.getRegions()) {
                        if (tempArea.getRegionId().equals(tempRegion.getId())) {
                            area.getRegion().setId(tempRegion.getId());
                            area.getRegion().setDescription(tempRegion.getText());
                            if (tempRegion.getRegionRoles() != null && tempRegion.getRegionRoles().size() > 0) {
                                // Only the first region role is used, and only when the region has
                                // a non-null, non-empty role list.
                                processRoles(area.getRegion().getRoles(), tempRegion.getRegionRoles().get(0).getId(), tempRegion.getRegionRoles().get(0).getRoleId());
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        } else {
            area.setId(fixedItemSubLoc.getAreaId());
            area.setDescription("");
            area.getRegion().setId("0");
            area.getRegion().setDescription("");
        }

        if (areaRole != null) {
            processRoles(area.getRoles(), areaRole.getId(), areaRole.getRoleId());
        }

        //get location
        for (principle.suite.three.input.parsing.system_matrix.Location location : AppUtil.systemMatrix.getLocations()) {
            if (fixedItemSubLoc.getLocationId().equals(location.getId())) {
                subLocation.getLocation().setLocation(location.getId(), location.getLocationName());
                //get country
                for (Country tempCountry : AppUtil.systemMatrix.getCountries()) {
                    if (location.getCountryId().equals(tempCountry.getId())) {
                        subLocation.getLocation().setCountry(tempCountry.getId(), tempCountry.getName());
                        break;
                    }
                }
                break;
            }
        }
        subLocation.getRating().setRating();

        //get roles
        if (fixedItemSubLoc.getRoles().size() > 0) {
            processRoles(subLocation.getRoles(), fixedItemSubLoc.getRoles().get(0).getId(), fixedItemSubLoc.getRoles().get(0).getRoleId());
        }
        // Copies the filled object into subLoc. That copy shares the area, location, rating and
        // roles objects and also looks up the barcode.
        subLoc.setSubLocation(subLocation);
    }

    /**
     * Makes sure a PersonRole exists and sets its person and role ids and the role text from
     * PeopleRole. It then copies the details and title of the first person whose id equals
     * personRoleID. If no person matches, only the ids and the role text are set.
     */
    private static void processRoles(Roles roles, String personRoleID, String roleID) {
        if (roles.getPersonRole() == null)
            roles.setPersonRole(new PersonRole());
        roles.getPersonRole().setPersonalRoleId(personRoleID);
        roles.getPersonRole().getRole().setId(roleID);
        roles.getPersonRole().getRole().setDescription(PeopleRole.fromId(roleID));

        for (People people : AppUtil.systemMatrix.getPeople()) {
            if (personRoleID.equals(people.getId())) {
                PersonalInfo personalInfo = roles.getPersonRole();
                personalInfo.setPersonalInfo(people);
                //get title
                for (Title title : AppUtil.userMatrix.getTitles()) {
                    if (people.getTitleId().equals(title.getId())) {
                        personalInfo.setTitle(title.getId(), title.getName());
                        // Returns once a title is found; the outer return covers a person whose
                        // title id matches no title.
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Copies the product and then, by id, its customer with that customer's country, its category
     * and its type. Any lookup that finds nothing leaves that part of product unchanged.
     */
    public static void processProduct(Product product, principle.suite.three.input.parsing.system_matrix.Product tprod) {
        product.setProduct(tprod);
        for (principle.suite.three.input.parsing.system_matrix.Customer tempCustomer : AppUtil.systemMatrix.getCustomers()) {
            if (tprod.getCustomerId().equals(tempCustomer.getId())) {
                product.getCustomer().setCustomer(tempCustomer.getId(), tempCustomer.getCustomerName());
                // get country
                for (Country tempCountry : AppUtil.systemMatrix.getCountries()) {
                    if (tempCustomer.getCountryId().equals(tempCountry.getId())) {
                        product.getCustomer().getCountry().setId(tempCountry.getId());
                        product.getCustomer().getCountry().setDescription(tempCountry.getName());
                        break;
                    }
                }
                break;
            }
        }

        for (ProductCategory tempProductCategory : AppUtil.systemMatrix.getProductCategories()) {
            if (tprod.getCategoryId().equals(tempProductCategory.getId())) {
                product.setCategory(tempProductCategory.getId(), tempProductCategory.getName());
                break;
            }
        }

        for (ProductType tempProductType : AppUtil.systemMatrix.getProductTypes()) {
            if (tprod.getProductTypeId().equals(tempProductType.getId())) {
                product.setType(tempProductType.getId(), tempProductType.getName());
                break;
            }
        }
    }

    /**
     * Maps a task type code to its enum: "0" and "5" both give FIXED_ITEM, "1" gives PRODUCT and
     * "2" gives SUB_LOCATION. Any other code returns null, and a null code throws
     * NullPointerException from the string switch.
     */
    public static TaskType getTaskTypeInEnum(String taskType) {
        switch (taskType) {
            case "0":
            case "5":
                return TaskType.FIXED_ITEM;

            case "1":
                return TaskType.PRODUCT;

            case "2":
                return TaskType.SUB_LOCATION;
        }
        return null;
    }

    /**
     * saves group data to gsession file  whenever  data  is changed : and after the session has been started
     *
     * @param group   group
     * @param session current  active task session
     * @param text    text to associate to task
     * @param status  status
     */
    public static void saveGroupSession(TaskGroup group, TaskSession session, String text, String status) {
        // Stamps the task first and then writes the whole group, so the file always holds the
        // updated status.
        TaskGroup mgroup = markGroupTaskStatus(group, session, text, status);
        makeGsessionFile(mgroup);
    }


    public static void saveGroupSession(TaskGroup group, TaskSession session, String text, String status, String resume, String state) {
        TaskGroup mgroup = markGroupTask(group, session, text, status, resume, state);
        makeGsessionFile(mgroup);
    }

    public static TaskGroup markGroupTaskStatus(TaskGroup group, TaskSession session, String text, String status) {
        return markGroupTask(group, session, text, status, null, null);
    }

    /**
     * Updates only the first task whose id equals the session's task id, ignoring case. A null
     * group or a null or empty task list is returned untouched. A null resume is stored as "",
     * while a null state keeps the task's existing state. A matching task needs the session's
     * department to be non-null. The same group object is returned, changed in place.
     */
    public static TaskGroup markGroupTask(TaskGroup group, TaskSession session, String text, String status, String resume, String state) {

        if (group != null && group.getTaskList() != null && group.getTaskList().size() > 0) {
            for (Task task : group.getTaskList()) {
                if (task.getId().equalsIgnoreCase(session.getTaskId())) {
                    task.setStatus(status);
                    task.setFile(session.getUid());
                    task.setBld(session.getBuildNo());
                    task.setDep(session.getDepartment().getId());
                    task.setResume((resume == null) ? "" : resume);
                    task.setCurrent("");
                    if (state != null)
                        task.setState(state);
                    task.setText(text);
                    task.setTimeOut(false);
                    break;
                }
            }
        }
        return group;
    }

    public static void makeGsessionFile(TaskGroup updatedTaskGroup) {
        try {
            // Creates a folder named after the session uid under the "Current" task-session
            // directory. A failure is only printed, and the write below is still tried.
            AppUtil.createFolder(AppUtil.getDirectoryInsideTaskSession("Current"),
                    updatedTaskGroup.getSessionInfo().getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Format argument supplies the XML prolog written at the top of the file, and
        // AnnotationStrategy lets annotated converters on the model classes take part.
        Serializer serializer = new Persister(new AnnotationStrategy(), new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        try {
            // Write errors are logged and swallowed, so callers cannot tell whether the file was
            // saved.
            serializer.write(updatedTaskGroup, ReaderWriter.getGroupSessionPath(updatedTaskGroup.getSessionInfo().getUid()));

        } catch (Exception e) {
            Log.e("", "makeGsessionFile: ", e);
        }
    }

    public static void writeGsessionFile(TaskGroup updatedtaskGroup) {
        // Wraps the group for the upload queue and stamps it with the current date as end date and
        // the app's version name. If the version lookup fails, it is left unset and the file is
        // still written.
        TaskGroupSession gsession = new TaskGroupSession(updatedtaskGroup);
        gsession.setEndDate(AppUtil.getCurrentDate());
        try {
            gsession.setVer(Utils.getAppVersionName(MyApp.getContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            AppUtil.createFolder(AppUtil.getDirectoryInsideQueue("Groups"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // no indentation in the queued file
        Serializer serializer = new Persister(new AnnotationStrategy(), new Format(0));
        try {
            // The queued file is named "<session uid>.txt" in the queue's "Groups" folder, so a
            // second write for the same session replaces the first.
            serializer.write(gsession, new File(AppUtil.getDirectoryInsideQueue("Groups"), updatedtaskGroup.getSessionInfo().getUid() + ".txt"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "write GsessionFile: into queue ");
        }
    }

    /**
     * Works the same way as makeGsessionFile but writes to the temp path that ReaderWriter gives
     * for the uid.
     */
    public static void makeGsessionTempFile(TaskGroup updatedTaskGroup) {
        try {
            AppUtil.createFolder(AppUtil.getDirectoryInsideTaskSession("Current"),
                    updatedTaskGroup.getSessionInfo().getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Serializer serializer = new Persister(new AnnotationStrategy(), new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        try {
            serializer.write(updatedTaskGroup, ReaderWriter.getGroupSessionTempPath(updatedTaskGroup.getSessionInfo().getUid()));
        } catch (Exception e) {
            Log.i("", "makeGsessionFile: ");
        }
    }

    /**
     * Deserializes a SuspendTask from the given XML file and returns null on any read or parse
     * failure, so callers must check for null.
     */
    public static SuspendTask readsuspendedGroupTask(File mfile) {
        SuspendTask sus;
        try {
            sus = new Persister().read(SuspendTask.class, mfile);
            return sus;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param session           session
     * @param userAbortedReason string
     * @return taskSession with status user abort
     */
    public static TaskSession setUserAbortedStatus(TaskSession session, String userAbortedReason) {
        // Turns the "UserAbort" status into its id and stores it as a string.
        session.setSessionStatus(String.valueOf(SessionStatus.fromValueToID("UserAbort")));
        session.setAbortReason(userAbortedReason);
        return session;
    }

    /**
     * @param session           session
     * @param userAbortedReason string
     * @return taskSession with status exception abort
     */
    public static TaskSession setUserAbortedStatus(TaskSession session, String userAbortedReason, boolean appCrashed) {
        // Records an exception abort rather than a user abort; the reason is stored in the same
        // field.
        session.setSessionStatus(String.valueOf(SessionStatus.fromValueToID("ExceptionAbort")));
        session.setAbortReason(userAbortedReason);
        return session;
    }

    /**
     * Marks the session "Expired" with a fixed reason text.
     */
    public static TaskSession setUserExpiredStatus(TaskSession session) {
        session.setSessionStatus(String.valueOf(SessionStatus.fromValueToID("Expired")));
        session.setAbortReason("Session Expired without completion");
        return session;
    }
}
