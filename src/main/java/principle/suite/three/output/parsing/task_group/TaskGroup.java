/*
 * A named group of tasks, carrying its session header, a status pair, an abort reason and a
 * session count. Simple XML writes it as a TaskGroup root with the Task entries inline. It is also
 * passed as a Parcelable. setSessionStatus fills the status pair from a code and looks up the
 * description through SessionStatus.fromString.
 */
package principle.suite.three.output.parsing.task_group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import principle.suite.three.enums.SessionStatus;
import principle.suite.three.output.parsing.upload.IdAndDesc;

@Root(name = "TaskGroup")
@Order(elements = {"SessionInfo","Name","Task","SessionStatus","AbortReason","NumSessions"})
public class TaskGroup implements Parcelable
{
	@Attribute(name = "id", required = false)
	public  String id = "";
	@Element(name = "SessionInfo", required = false)
	private SessionInfo sessionInfo;
	@Element(name = "Name", required = false)
	private String name = "";
	// Inline means each Task element sits directly under TaskGroup with no wrapping list element.
	// The list stays null unless it is read or set.
	@ElementList(entry = "Task", inline = true, required = false)
	private ArrayList<Task> taskList;
	@Element(name = "SessionStatus", required = false)
	private IdAndDesc sessionStatus;
	@Element(name = "AbortReason", required = false)
	private String abortReason = "";
	@Element(name = "NumSessions", required = false)
	private int numSessions = 0;

	// sessionStatus is created here because setSessionStatus changes it in place.
	public TaskGroup()
	{
		sessionStatus = new IdAndDesc();
	}

	// The read order matches writeToParcel. createTypedArrayList with Task.CREATOR pairs with
	// writeTypedList.
	protected TaskGroup(Parcel in)
	{
		id = in.readString();
		sessionInfo = in.readParcelable(SessionInfo.class.getClassLoader());
		name = in.readString();
		taskList = in.createTypedArrayList(Task.CREATOR);
		sessionStatus = in.readParcelable(IdAndDesc.class.getClassLoader());
		abortReason = in.readString();
		numSessions = in.readInt();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public SessionInfo getSessionInfo()
	{
		return sessionInfo;
	}

	public void setSessionInfo(SessionInfo sessionInfo)
	{
		this.sessionInfo = sessionInfo;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList<Task> getTaskList()
	{
		return taskList;
	}

	public void setTaskList(ArrayList<Task> taskList)
	{
		this.taskList = taskList;
	}

	public IdAndDesc getSessionStatus()
	{
		return sessionStatus;
	}

	// A code of "-1" leaves the current pair unchanged. Other codes change the existing IdAndDesc,
	// so holders of the same reference see the update. A null id throws, because equals is called
	// on it.
	public void setSessionStatus(String id)
	{
		if(!id.equals("-1")){
			sessionStatus.setId(id);
			sessionStatus.setDescription(SessionStatus.fromString(id));
		}
	}

	public String getAbortReason()
	{
		return abortReason;
	}

	public void setAbortReason(String abortReason)
	{
		this.abortReason = abortReason;
	}

	public int getNumSessions()
	{
		return numSessions;
	}

	public void setNumSessions(int numSessions)
	{
		this.numSessions = numSessions;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeParcelable(sessionInfo, flags);
		dest.writeString(name);
		dest.writeTypedList(taskList);
		dest.writeParcelable(sessionStatus, flags);
		dest.writeString(abortReason);
		dest.writeInt(numSessions);
	}

	public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>()
	{
		@Override
		public TaskGroup createFromParcel(Parcel in)
		{
			return new TaskGroup(in);
		}

		@Override
		public TaskGroup[] newArray(int size)
		{
			return new TaskGroup[size];
		}
	};

}
