/*
 * Holds a snapshot of one task session and its task template with checks, written by Simple XML as
 * a TSK root whose SessionStatus element comes before CHKS. The constructors build the snapshot.
 * The check-tracking constructor copies the session and template, copies the check list, and
 * reopens the check at checkCount. The first writeToFile overload puts the XML in a folder under
 * the "Current" task-session directory. It registers the file with SuspendedItems only when no
 * suffix date is given. The other overload hands the object to TaskSessionWriter.
 */
package principle.suite.three.output.parsing.suspend.Task;

import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.task_handling.saving.TaskSessionWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.ArraysUtils;

@Root(name = "TSK")
@Order(elements = { "SessionStatus", "CHKS" })
public class SuspendTask
{
	@Element(name = "SessionStatus")
	private TaskSession uploadTaskSession;
	@Element(name = "CHKS")
	private TaskTemplate taskTemplate;

	// checkCount and checkId have no Simple XML annotation, so they are not written. After
	// reading, they stay 0 and null.
	private int checkCount;
	private String checkId;

	public SuspendTask()
	{

	}

	// The template comes from clone(), while the session reference is shared with the source, so
	// changes to the session object show in both. checkCount and checkId are not copied.
	public SuspendTask(SuspendTask suspendTask)
	{
		this.taskTemplate = suspendTask.getTaskTemplate().clone();
		this.uploadTaskSession = suspendTask.getUploadTaskSession();
	}

	// The given template is stored without a copy, and its checks are replaced by checkList, so
	// the caller's template object is changed too.
	public SuspendTask(
			TaskSession uploadTaskSession,
			TaskTemplate taskTemplate,
			ArrayList<Check> checkList)
	{
		this.uploadTaskSession = uploadTaskSession;
		this.taskTemplate = taskTemplate;
		this.taskTemplate.setChecks(checkList);

		this.taskTemplate.setChecks(checkList);
	}

	// check must be non-null, because its id is read at once. Example: with checkCount 2 and five
	// copied checks, the check at index 2 is marked incomplete. With checkCount 5, no check is
	// touched. The flag is set on the list returned by deepCopy, not on suspendedCheckList itself.
	public SuspendTask(
			TaskSession uploadTaskSession,
			TaskTemplate taskTemplate,
			Check check,
			ArrayList<Check> suspendedCheckList,
			int checkCount)
	{
		this.uploadTaskSession = new TaskSession(uploadTaskSession);
		this.taskTemplate = taskTemplate.clone();
		this.checkId      = check.getCheckId();
		this.checkCount = checkCount;

		ArrayList<Check> tempCheckList = ArraysUtils.<Check>deepCopy(suspendedCheckList);
		if (checkCount < tempCheckList.size())
		{
			tempCheckList.get(checkCount).setIsComplete(false);
		}

		this.taskTemplate.setChecks(tempCheckList);
	}

	public void delete(){

	}

	public TaskTemplate getTaskTemplate()
	{
		return taskTemplate;
	}

	public TaskSession getUploadTaskSession()
	{
		return uploadTaskSession;
	}


	// suffixDate must be non-null, because equals is called before the try. Example: suffix "" and
	// session uid "U1" give Current/U1/Suspended.txt, which is then registered with
	// SuspendedItems. Suffix "X" gives Current/X/U1.spd, which is not registered.
	public void writeToFile(
			String  startDate,
			String  lotNumber,
			String  lotDescription,
			String  uid,
			String deviceUID,
			String version,
			String suffixDate,
			final List<String > selectedPrinters)
	{
		String folderName = suffixDate;
		// Indent 0 writes the XML without indentation, under the given prolog.
		Serializer serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

		if(suffixDate.equals(""))
		{
			folderName = uploadTaskSession.getUid();
		}

		try
		{
			File savedTaskDirectory = new File(
					AppUtil.getDirectoryInsideTaskSession("Current"),
					folderName);

			// The folder is created first so the serializer has a directory to write into.
			if( !savedTaskDirectory.exists())
			{
				AppUtil.createFolder(AppUtil.getDirectoryInsideTaskSession("Current"),
									 folderName);
			}

			File f = null;

			if(suffixDate.equals(""))
			{
				f =  new File(savedTaskDirectory, "Suspended.txt");
			}
			else
			{
				f =  new File(savedTaskDirectory,
							  uploadTaskSession.getUid() + (suffixDate.equals("") ? ".txt" : ".spd"));
			}

			// Only the annotated session and template are written here.
			serializer.write(this, f);

			if(suffixDate.equals(""))
			{
				SuspendedItems.updateSuspendedItems(
						folderName,
						startDate,
						lotNumber,
						lotDescription,
						f.toString(),
						this.taskTemplate.getTaskId(),
						uid, "", false, deviceUID,version,selectedPrinters);
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Both trailing arguments are passed as empty strings.
	public void writeToFile(String uploadId, String station, String activeOutter)
	{
		TaskSessionWriter.getInstance().write(this, uploadId, station, activeOutter, "", "");
	}

	public int getCheckCount()
	{
		return checkCount;
	}

	public void setCheckCount(int checkCount)
	{
		this.checkCount = checkCount;
	}


	public String getCheckId()
	{
		return checkId;
	}


	public void setCheckId(String checkId)
	{
		this.checkId = checkId;
	}

}
