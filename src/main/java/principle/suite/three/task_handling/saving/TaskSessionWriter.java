/*
 * Saves a SuspendTask as XML with Simple XML and deletes it again. Without a group id, the file is
 * Suspended.zzz in a folder named by the session uid under the Current session directory. With a
 * group id, it is <uid>.spd in the folder from AppUtil.getDirectoryInsideCurrent. write records
 * the saved path through SuspendedItems.updateSuspendedItems, and delete calls
 * SuspendedItems.delete first; both methods lock the single instance, so a write and a delete
 * never interleave.
 */
package principle.suite.three.task_handling.saving;

import android.content.pm.PackageManager;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.utils.AppUtil;

public class TaskSessionWriter {

    private static final TaskSessionWriter instance = new TaskSessionWriter();

    private TaskSessionWriter() {

    }

    public static synchronized TaskSessionWriter getInstance() {
        return instance;
    }

    /**
     * This method will write/save the Suspended.zzz file inside Current folder of application internal storage.
     *
     * @param mSuspendTask {@link SuspendTask}
     */
    public synchronized void write(SuspendTask mSuspendTask, String taskName, String itemTitle, String groupId, String taskType, String taskTypeId) {

        // Format(0, ...) writes without indentation and uses the given string as the XML prolog.
        // AnnotationStrategy lets converter annotations on the task classes take effect.
        Serializer serializer = new Persister(new AnnotationStrategy(), new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        try {
            String mUid = mSuspendTask.getUploadTaskSession().getUid();

            File rootFolder;
            // groupId must be non-null. The empty string selects the per-uid layout; any other
            // value selects the group folder.
            if (groupId.equals("")) {
                rootFolder = new File(AppUtil.getDirectoryInsideTaskSession("Current"), mUid);
            } else {
                rootFolder = AppUtil.getDirectoryInsideCurrent(groupId);
            }

            //If rootFolder not exists, create it.
            AppUtil.createFolder(rootFolder);

            String suspended = groupId.equals("") ? "Suspended.zzz" : mUid + ".spd";
            File xmlFile = new File(rootFolder, suspended);

            serializer.write(mSuspendTask, xmlFile);

            // Runs only after serialization succeeds. Any exception from creating the folder,
            // writing the file or this update is caught and printed, so callers get no failure
            // signal.
            SuspendedItems.updateSuspendedItems(mUid, taskName, xmlFile.toString(),
                    mSuspendTask.getTaskTemplate().getTaskId(), itemTitle, groupId, false, taskType, taskTypeId);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method will delete the Suspended.zzz file from Current folder of application internal storage.
     */
    public synchronized void delete(String uId, String groupId) {
        File rootFolder;
        // Runs before the folder check, so it happens even when no session file exists on disk.
        SuspendedItems.delete();

        if (groupId.equals("")) {
            rootFolder = new File(AppUtil.getDirectoryInsideTaskSession("Current"), uId);
        } else {
            rootFolder = AppUtil.getDirectoryInsideCurrent(groupId);
        }

        if (!rootFolder.exists()) {
            return;
        }

        // For group tasks the name deleted is uid.spd, the same name that write creates.
        File xmlFile = new File(rootFolder, groupId.equals("") ? "Suspended.zzz" : uId + ".spd");
        if (xmlFile.exists()) {
            xmlFile.delete();
        }
    }
}
