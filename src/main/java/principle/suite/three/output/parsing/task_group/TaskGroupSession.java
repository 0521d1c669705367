/*
 * A summary record of a task-group session for XML output. It is built from a TaskGroup and its
 * SessionInfo. The end date and version are set separately after construction.
 */
package principle.suite.three.output.parsing.task_group;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import principle.suite.three.output.parsing.upload.IdAndDesc;
import principle.suite.three.output.parsing.upload.User;

@Root(name = "TaskGroupSession")
@Order(elements = {"UID", "DUID", "GRP", "Start", "End", "Ver", "User", "SessionStatus", "AbortReason", "NumSessions"})
public class TaskGroupSession
{
    @Element(name = "UID", required = false)
    private String uid = "";
    @Element(name = "DUID", required = false)
    private String duid = "";
    @Element(name = "GRP", required = false)
    private IdAndDesc grp;
    @Element(name = "Start", required = false)
    private String startDate = "";
    @Element(name = "User", required = false)
    private User user;
    @Element(name = "SessionStatus", required = false)
    private IdAndDesc sessionStatus;
    @Element(name = "AbortReason", required = false)
    private String abortReason = "";
    @Element(name = "NumSessions", required = false)
    private int numSessions = 0;
    @Element(name = "End", required = false)
    private String endDate = "";
    @Element(name = "Ver", required = false)
    private String ver = "";

    // The group's SessionInfo must be non-null. grp, user and sessionStatus are the same objects
    // the group holds, not copies. So later in-place changes, such as through setGrp or
    // setSessionStatus, show up in this record.
    public  TaskGroupSession(TaskGroup taskGroup) {
        this.uid = taskGroup.getSessionInfo().getUid();
        this.duid = taskGroup.getSessionInfo().getDuid();
        this.grp = taskGroup.getSessionInfo().getGrp();
        this.startDate = taskGroup.getSessionInfo().getStartDate();
        this.user = taskGroup.getSessionInfo().getUser();
        this.sessionStatus = taskGroup.getSessionStatus();
        this.abortReason = taskGroup.getAbortReason();
        this.numSessions = taskGroup.getNumSessions();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
