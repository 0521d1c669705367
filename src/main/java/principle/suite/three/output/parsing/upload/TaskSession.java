/*
 * Holds one task session record, writes it to XML files with the Simple framework and carries it
 * between Android components as a Parcelable. A caller usually builds an empty session, fills
 * identity, start time, location, product and department through prepareSessionInfo from
 * AppUtil.systemMatrix, attaches answers with addAndSetAnswers, and persists it with write or
 * writeSuspend. The parcel constructor and writeToParcel must handle the fields in the same order.
 * The copy constructor builds new department, user and status objects but shares the order,
 * product, fixed item and sub-location objects with its source.
 */
package principle.suite.three.output.parsing.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import principle.suite.three.enums.SessionStatus;
import principle.suite.three.enums.TaskType;
import principle.suite.three.exception_handling.TaskSessionException;
import principle.suite.three.input.parsing.system_matrix.Department;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.ArraysUtils;

@Root(name = "TaskSession")
@Order(elements = {"TaskID", "Build", "SchID", "GSUID", "UID", "DUID", "Ver", "WOID", "Order", "Product", "FixedItem",
        "SubLocation", "Department", "User", "SessionStatus", "Start", "End", "MustAudit", "AbortReason", "Answers"})
public class TaskSession implements Parcelable {
    @Element(name = "TaskID")
    private String taskId;
    @Element(name = "Build")
    private String buildNo;
    // Defaults to "0" so the required SchID element has a value even when no schedule is assigned.
    @Element(name = "SchID")
    private String scheduleId = "0";

    // Not required, so a null value is left out of the XML; the empty-string default keeps the
    // element in place.
    @Element(name = "GSUID", required = false)
    private String groupSessionId = "";
    // Also names the session's file: write and writeSuspend use uid + ".txt" for standalone
    // sessions.
    @Element(name = "UID")
    private String uid;
    @Element(name = "DUID")
    private String devicdUID;
    @Element(name = "Ver")
    private String version;
    // Required element with a "0" default, like SchID.
    @Element(name = "WOID")
    private String woid = "0";

    @Element(name = "Order", required = false)
    private principle.suite.three.output.parsing.Order.Order order;
    @Element(name = "Product", required = false)
    private Product product;
    @Element(name = "FixedItem", required = false)
    private FixedItem fixedItem;
    @Element(name = "SubLocation", required = false)
    private SubLocation outterSubLocation;
    @Element(name = "Department")
    private IdAndDesc department;
    @Element(name = "User")
    private User user;
    @Element(name = "SessionStatus")
    private IdAndDesc sessionStatus;
    @Element(name = "Start")
    private String startDate;
    @Element(name = "End", required = false)
    private String endDate;
    // A primitive, so the MustAudit element is always written, as true or false.
    @Element(name = "MustAudit")
    private boolean mustAudit;

    @Element(name = "AbortReason", required = false)
    private String abortReason = "";

    // A required list, so a null value makes Simple fail the write; the constructors set it to a
    // list.
    @ElementList(name = "Answers", entry = "Answer")
    private ArrayList<Answer> answers;

    // not serialized to XML
    private String taskShortName;

    // Builds the nested objects up front because setDepartment and setSessionStatus change them in
    // place, and prepareSessionInfo passes user to SessionUtils.processUser.
    public TaskSession() {
        this.department = new IdAndDesc();
        this.user = new User();
        this.sessionStatus = new IdAndDesc();
        this.answers = new ArrayList<Answer>();
    }

    // Reads fields in exactly the order writeToParcel writes them. A nested object written as null
    // reads back as null, and taskShortName is not in the parcel, so it stays null here.
    protected TaskSession(Parcel in) {
        taskId = in.readString();
        buildNo = in.readString();
        scheduleId = in.readString();
        groupSessionId = in.readString();
        uid = in.readString();
        devicdUID = in.readString();
        version = in.readString();
        woid = in.readString();
        order = in.readParcelable(principle.suite.three.output.parsing.Order.Order.class.getClassLoader());
        product = in.readParcelable(Product.class.getClassLoader());
        fixedItem = in.readParcelable(FixedItem.class.getClassLoader());
        outterSubLocation = in.readParcelable(SubLocation.class.getClassLoader());
        department = in.readParcelable(IdAndDesc.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        sessionStatus = in.readParcelable(IdAndDesc.class.getClassLoader());
        startDate = in.readString();
        endDate = in.readString();
        // The boolean is stored as one byte, 1 for true and 0 for false.
        mustAudit = in.readByte() != 0;
        abortReason = in.readString();
        answers = in.createTypedArrayList(Answer.CREATOR);
    }

    // Department, user and status are rebuilt from the source, so setDepartment or
    // setSessionStatus on the copy leaves the source unchanged. The answers list comes from
    // ArraysUtils.deepCopyOfAnswer. A null source throws NullPointerException.
    public TaskSession(TaskSession tempSession) {
        this.department = new IdAndDesc(tempSession.getDepartment());
        this.user = new User(tempSession.getUser());
        this.sessionStatus = new IdAndDesc(tempSession.getSessionStatus());
        this.answers = ArraysUtils.deepCopyOfAnswer(tempSession.getAnswers());

        this.taskId = tempSession.getTaskId();
        this.buildNo = tempSession.getBuildNo();
        this.scheduleId = tempSession.getScheduleId();
        this.groupSessionId = tempSession.getGroupSessionId();
        this.uid = tempSession.getUid();
        this.devicdUID = tempSession.getDevicdUID();
        this.version = tempSession.getVersion();
        this.woid = tempSession.getWoid();
        // These four objects are shared by reference, so changing them through the copy also
        // changes the source.
        this.order = tempSession.getOrder();
        this.product = tempSession.getProduct();
        this.fixedItem = tempSession.getFixedItem();
        this.outterSubLocation = tempSession.getOutterSubLocation();
        this.startDate = tempSession.getStartDate();
        this.endDate = tempSession.getEndDate();
        this.mustAudit = tempSession.isMustAudit();
        this.abortReason = tempSession.getAbortReason();
    }

    // Calls Answer.addCheckAnswers on the checks and the given list, then stores that same list in
    // the session. The session is returned so the call can be chained.
    public static TaskSession addAndSetAnswers(TaskSession session, ArrayList<Check> checksList,
                                               ArrayList<Answer> answersList) {
        Answer.addCheckAnswers(checksList, answersList);
        session.setAnswers(answersList);
        return session;
    }

    // With no group, the file is uid + ".txt" in the queue's "Tasks" directory: uid "abc" gives
    // Tasks/abc.txt. Inside a group, ReaderWriter builds the current path from the group's session
    // uid and this uid. Exceptions are printed and not passed to the caller.
    public static void write(TaskSession session, TaskGroup taskGroup) {
        try {
            String fileName = session.getUid() + ".txt";
            File file = taskGroup == null ? new File(AppUtil.getDirectoryInsideQueue("Tasks"),
                    fileName) : ReaderWriter.getGroupTaskCurrentPath(taskGroup.getSessionInfo().getUid(),
                    session.getUid());
            write(session, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same as write(TaskSession, TaskGroup), except that a grouped session goes to the group's
    // suspended path.
    public static void writeSuspend(TaskSession session, TaskGroup taskGroup) {
        try {
            String fileName = session.getUid() + ".txt";
            File file = taskGroup == null ? new File(AppUtil.getDirectoryInsideQueue("Tasks"),
                    fileName) : ReaderWriter.getGroupTaskSuspendedPath(taskGroup.getSessionInfo().getUid(),
                    session.getUid());
            write(session, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Format(0) turns off indentation in the XML. Exceptions thrown by serializer.write are
    // printed inside the method, so the throws clause does not reach the caller for them.
    public static void write(TaskSession session, File file) throws Exception {
        Serializer serializer = new Persister(new AnnotationStrategy(), new Format(0));
        try {
            serializer.write(session, file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public principle.suite.three.output.parsing.Order.Order getOrder() {
        return order;
    }

    public void setOrder(principle.suite.three.output.parsing.Order.Order order) {
        this.order = order;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getGroupSessionId() {
        return groupSessionId;
    }

    public void setGroupSessionId(String groupSessionId) {
        this.groupSessionId = groupSessionId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevicdUID() {
        return devicdUID;
    }

    public void setDevicdUID(String devicdUID) {
        this.devicdUID = devicdUID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWoid() {
        return woid;
    }

    public void setWoid(String woid) {
        this.woid = woid;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public FixedItem getFixedItem() {
        return fixedItem;
    }

    public void setFixedItem(FixedItem fixedItem) {
        this.fixedItem = fixedItem;
    }

    public SubLocation getOutterSubLocation() {
        return outterSubLocation;
    }

    public void setOutterSubLocation(SubLocation outterSubLocation) {
        this.outterSubLocation = outterSubLocation;
    }

    public IdAndDesc getDepartment() {
        return department;
    }

    // Changes the existing department object instead of replacing it, so anything holding a
    // reference to it sees the new values.
    public void setDepartment(String id, String description) {
        department.setId(id);
        department.setDescription(description);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public IdAndDesc getSessionStatus() {
        return sessionStatus;
    }

    // Passing "-1" leaves the current status unchanged. Other ids are stored with a description
    // from SessionStatus.fromString. A null id throws NullPointerException.
    public void setSessionStatus(String _id) {
        if (!_id.equals("-1")) {
            sessionStatus.setId(_id);
            sessionStatus.setDescription(SessionStatus.fromString(_id));
        }
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isMustAudit() {
        return mustAudit;
    }

    public void setMustAudit(boolean mustAudit) {
        this.mustAudit = mustAudit;
    }

    public String getAbortReason() {
        return abortReason;
    }

    public void setAbortReason(String reason) {
        abortReason = reason;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public String getTaskShortName() {
        return taskShortName;
    }

    public void setTaskShortName(String taskShortName) {
        this.taskShortName = taskShortName;
    }

    @Override
    public String toString() {
        return "TaskSession{" + "taskId='" + taskId + '\'' + ", buildNo='" + buildNo + '\'' + ", scheduleId='" +
                scheduleId + '\'' + ", groupSessionId='" + groupSessionId + '\'' + ", uid='" + uid + '\'' +
                ", devicdUID='" + devicdUID + '\'' + ", version='" + version + '\'' + ", woid='" + woid + '\'' +
                ", order=" + order + ", product=" + product + ", fixedItem=" + fixedItem + ", outterSubLocation=" +
                outterSubLocation + ", department=" + department + ", user=" + user + ", sessionStatus=" +
                sessionStatus + ", startDate='" + startDate + '\'' + ", endDate='" + endDate + '\'' + ", mustAudit=" +
                mustAudit + ", abortReason='" + abortReason + '\'' + ", answers=" + answers + '}';
    }

    // Sets identity and timing first: the device UUID from the app config, a new uid from
    // AppUtil.getUID and the current date as start. Then the task type chooses what to fill, using
    // indexes into AppUtil.systemMatrix lists. For a type other than FIXED_ITEM, SUB_LOCATION or
    // PRODUCT, no product or location fields are touched. An index out of range for its list
    // throws IndexOutOfBoundsException.
    public void prepareSessionInfo(String taskId, String buildNo, int subLocationIndex, int itemIndex, int productIndex,
                                   String taskType, String departmentId, String userId, String taskShortName,
                                   boolean mustAudit, String version) throws TaskSessionException {
        setTaskId(taskId);
        setBuildNo(buildNo);
        setDevicdUID(AppUtil.configObj.getDeviceUUID());
        setUid(AppUtil.getUID());
        setVersion(version);
        setMustAudit(mustAudit);
        setStartDate(AppUtil.getCurrentDate());

        TaskType type = SessionUtils.getTaskTypeInEnum(taskType);
        // For a fixed-item task, the fixed item and its enclosing sub-location both come from
        // subLocationIndex and itemIndex.
        if (type == TaskType.FIXED_ITEM) {
            fixedItem = new FixedItem();
            outterSubLocation = new SubLocation();
            SessionUtils.processFixedItem(fixedItem, outterSubLocation, subLocationIndex, itemIndex);
        } else if (type == TaskType.SUB_LOCATION) {
            outterSubLocation = new SubLocation();
            // A subLocationIndex other than -1 means the task points at an item inside a
            // sub-location, so the fixed-item path is used. With -1, itemIndex selects a
            // sub-location directly: itemIndex 3 reads getSubLocations().get(3).
            if (subLocationIndex != -1) {
                fixedItem = new FixedItem();
                SessionUtils.processFixedItem(fixedItem, outterSubLocation, subLocationIndex, itemIndex);
            } else {
                principle.suite.three.input.parsing.system_matrix.SubLocation subLocation =
                        AppUtil.systemMatrix.getSubLocations().get(itemIndex);
                // fixedItem is passed as it stands, which is null on a session built by the
                // no-argument constructor.
                SessionUtils.processSubLocation(outterSubLocation, fixedItem, subLocation, false);
            }
        } else if (type == TaskType.PRODUCT) {
            product = new Product();
            principle.suite.three.input.parsing.system_matrix.Product internalProduct =
                    AppUtil.systemMatrix.getProducts().get(productIndex);
            SessionUtils.processProduct(product, internalProduct);
            if (subLocationIndex != -1) {
                fixedItem = new FixedItem();
                outterSubLocation = new SubLocation();
                SessionUtils.processFixedItem(fixedItem, outterSubLocation, subLocationIndex, itemIndex);
            }
        }

        // Department and user are filled for every task type, after the type-specific fields.
        processDepartment(departmentId);
        SessionUtils.processUser(user, userId);
    }

    // Builds the work-order Order from the first five arguments, then runs the same steps as the
    // shorter overload.
    public void prepareSessionInfo(String orderNo, String orderTypeId, String orderTypeDesc, String systemItemSerial,
                                   String externalSystemItemIdentifier, String taskId, String buildNo, int subLocationIndex,
                                   int itemIndex, int productIndex, String taskType, String departmentId, String userId,
                                   String taskShortName, boolean mustAudit, String version) throws TaskSessionException {
        order = new principle.suite.three.output.parsing.Order.Order(orderNo, orderTypeId, orderTypeDesc,
                systemItemSerial, externalSystemItemIdentifier);
        prepareSessionInfo(taskId, buildNo, subLocationIndex, itemIndex, productIndex, taskType, departmentId, userId,
                taskShortName, mustAudit, version);
    }

    // Searches the system matrix departments in list order and applies the first one whose id
    // matches. If none matches, the department keeps its earlier values, which are empty for a new
    // session. A null id throws NullPointerException.
    private void processDepartment(String servDepartmentId) {
        for (Department dep : AppUtil.systemMatrix.getDepartments()) {
            if (servDepartmentId.equals(dep.getId())) {
                setDepartment(dep.getId(), dep.getName());
                break;
            }
        }
    }

    // The write order here must match the read order in the parcel constructor field by field;
    // moving one line out of step shifts every value after it.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(buildNo);
        dest.writeString(scheduleId);
        dest.writeString(groupSessionId);
        dest.writeString(uid);
        dest.writeString(devicdUID);
        dest.writeString(version);
        dest.writeString(woid);
        dest.writeParcelable(order, flags);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(fixedItem, flags);
        dest.writeParcelable(outterSubLocation, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(sessionStatus, flags);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeByte((byte) (mustAudit ? 1 : 0));
        dest.writeString(abortReason);
        // Answers are written as a typed list and read back through Answer.CREATOR.
        dest.writeTypedList(answers);
    }

    // Returns 0 because no file descriptors are written to the parcel.
    @Override
    public int describeContents() {
        return 0;
    }

    // Android uses this creator to rebuild a session from a parcel through the protected parcel
    // constructor.
    public static final Creator<TaskSession> CREATOR = new Creator<TaskSession>() {
        @Override
        public TaskSession createFromParcel(Parcel in) {
            return new TaskSession(in);
        }

        @Override
        public TaskSession[] newArray(int size) {
            return new TaskSession[size];
        }
    };
}
