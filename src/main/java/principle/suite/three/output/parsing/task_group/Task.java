/*
 * One task entry inside a task group. Its properties are XML attributes and its name is the
 * element text. Booleans travel through a Parcel as single bytes.
 */
package principle.suite.three.output.parsing.task_group;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.Transient;

/**
 * id, bld, dep and isM lack required=false. Under Simple XML's default, reading an element without
 * any of them fails.
 */
@Element()
@Order(attributes = {"id", "bld", "dep", "isM", "status", "file", "state", "current", "timeOut", "taskType"})
public class Task implements Parcelable
{
    @Attribute(name = "id")
    private String id = "";
    @Attribute(name = "bld")
    private String bld = "";
    @Attribute(name = "dep")
    private String dep = "";
    @Attribute(name = "isM")
    private boolean isM;
    @Attribute(name = "status", required = false)
    private String status = "";
    @Attribute(name = "file", required = false)
    private String file = "";
    // The task name is the element's text body, reached through getText and setText.
    @Text()
    private String task_name;
    @Attribute(name = "resume", required = false)
    private String resume = "";
    @Attribute(name = "state", required = false)
    private String state = "";
    @Attribute(name = "current", required = false)
    private String current = "";
    @Attribute(name = "timeOut", required = false)
    private boolean timeOut;
    // taskType has no default, so it stays null unless the attribute is present or the setter is
    // called.
    @Attribute(name = "taskType", required = false)
    private String taskType;

    // The status codes are strings, like the status attribute they describe, so "1" and 1 are not
    // interchangeable.
    @Transient
    public static final String STATUS_PENDING = "0";
    @Transient
    public static final String STATUS_SUSPENDED = "1";
    @Transient
    public static final String STATUS_COMPLETED = "2";
    @Transient
    public static final String STATUS_ABORTED = "3";


    public Task()
    {
    }

    // The read order matches writeToParcel, and task_name comes between current and timeOut in
    // both. Booleans arrive as bytes: any nonzero byte reads as true, and the writer emits only 1
    // or 0.
    protected Task(Parcel in)
    {
        id = in.readString();
        bld = in.readString();
        dep = in.readString();
        isM = in.readByte() != 0;
        status = in.readString();
        file = in.readString();
        resume = in.readString();
        state = in.readString();
        current = in.readString();
        task_name = in.readString();
        timeOut = in.readByte() != 0;
        taskType = in.readString();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getBld()
    {
        return bld;
    }

    public void setBld(String bld)
    {
        this.bld = bld;
    }

    public String getDep()
    {
        return dep;
    }

    public void setDep(String dep)
    {
        this.dep = dep;
    }

    public boolean getIsM()
    {
        return isM;
    }

    public void setIsM(boolean isM)
    {
        this.isM = isM;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public String getCurrent()
    {
        return current;
    }

    public void setCurrent(String current)
    {
        this.current = current;
    }

    public String getText()
    {
        return task_name;
    }

    public void setText(String task_name)
    {
        this.task_name = task_name;
    }


    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getResume()
    {
        return resume;
    }

    public void setResume(String resume)
    {
        this.resume = resume;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    // Returns 0, since no file descriptors are written.
    @Override
    public int describeContents()
    {
        return 0;
    }

    // Fields are written in the same order as the Parcel constructor reads them.
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(bld);
        dest.writeString(dep);
        dest.writeByte((byte) (isM ? 1 : 0));
        dest.writeString(status);
        dest.writeString(file);
        dest.writeString(resume);
        dest.writeString(state);
        dest.writeString(current);
        dest.writeString(task_name);
        dest.writeByte((byte) (timeOut ? 1 : 0));
        dest.writeString(taskType);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>()
    {
        @Override
        public Task createFromParcel(Parcel in)
        {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size)
        {
            return new Task[size];
        }
    };
}
