/*
 * Locates, reads and counts the files of a task group session kept on disk. Path helpers put every
 * per-group file inside the directory AppUtil returns for a group id. readGSessionFile parses the
 * group descriptor with Simple XML, and readGroupTasks walks that descriptor to parse each listed
 * task's session file. Recursive search and count helpers scan the Current task session directory
 * and the queue directory.
 */
package principle.suite.three.taskgroup;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

import principle.suite.three.output.parsing.task_group.Task;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.utils.AppUtil;

public class ReaderWriter {

    /**
     * File names inside a group directory: the working session, the final session and a temporary
     * copy.
     */
    public final static String GROUP_SESSION = "GSession.tmp";
    public final static String GROUP_SESSION_FINAL = "GSession.txt";
    public final static String GROUP_SESSION_TEMP = "GSession.zzz";

    public static TaskGroup readGSessionFile(String id) {
        return readGSessionFile(getGroupSessionPath(id));
    }

    /**
     * Returns null when the file is null, absent or fails to parse; parse errors are printed, not
     * thrown. Persister reads in non-strict mode, so XML elements without a matching field do not
     * fail the read.
     */
    public static TaskGroup readGSessionFile(File file) {
        TaskGroup taskGroup = null;
        if (file != null && file.exists()) {
            try {
                String data = AppUtil.readXMLFromFile(file);
                Persister persister = new Persister();
                taskGroup =
                        persister.read(TaskGroup.class, new StringReader(data),
                                false);

                return taskGroup;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return taskGroup;
    }

    public static File getGroupSessionPath(String id) {
        File dirPath = AppUtil.getDirectoryInsideCurrent(id);
        return new File(dirPath, GROUP_SESSION);
    }

    public static File getFinalGroupSessionPath(String id) {
        File dirPath = AppUtil.getDirectoryInsideCurrent(id);
        return new File(dirPath, GROUP_SESSION_FINAL);
    }

    /**
     * For task id 42 this gives 42.txt in the group directory; getGroupTaskSuspendedPath gives
     * 42.spd for the same id.
     */
    public static File getGroupTaskCurrentPath(String id, String taskId) {
        File dirPath = AppUtil.getDirectoryInsideCurrent(id);
        return new File(dirPath, taskId + ".txt");
    }

    public static File getGroupTaskSuspendedPath(String id, String taskId) {
        File dirPath = AppUtil.getDirectoryInsideCurrent(id);
        return new File(dirPath, taskId + ".spd");
    }

    public static File getGroupSessionTempPath(String id) {
        File dirPath = AppUtil.getDirectoryInsideCurrent(id);
        return new File(dirPath, GROUP_SESSION_TEMP);
    }

    /**
     * Unlike readGSessionFile, a task file that fails to parse throws to the caller. The result
     * keeps descriptor order, with one session for each task that has a non-empty file name.
     */
    public static List<TaskSession> readGroupTasks(String id) throws Exception {
        List<TaskSession> taskGroup = null;

        TaskGroup tg = readGSessionFile(id);

        ArrayList<Task> taskList = tg.getTaskList();
        taskGroup = new ArrayList<TaskSession>();

        for (int i = 0; i < taskList.size(); i++) {

            // Tasks with an empty file name have no session on disk and are left out of the
            // result.
            if (!taskList.get(i).getFile().equals("")) {

                File dirPath = AppUtil.getDirectoryInsideCurrent(id);
                // Each task's data is read from "<file>.txt", the name under which
                // getGroupTaskCurrentPath stores the session.
                String file = taskList.get(i).getFile() + ".txt";

                String data = AppUtil.readXMLFromFile(dirPath, file);

                Persister persister = new Persister();
                TaskSession taskSession =
                        persister.read(TaskSession.class, new StringReader(
                                data), false);
                taskGroup.add(taskSession);
            }
        }

        return taskGroup;
    }

    /**
     * Searches the Current task session directory tree for the working session file (the
     * GROUP_SESSION name); null if the directory is missing or holds no such file.
     */
    public static File findGroupTaskPath() {

        File dir = AppUtil.getDirectoryInsideTaskSession("Current");

        if (dir != null && dir.exists()) {

            File child = findFile(dir, "GSession.tmp");

            return child;
        }

        return null;

    }

    /**
     * True when a final session file (the GROUP_SESSION_FINAL name) exists anywhere below the
     * Current directory.
     */
    public static boolean hasGroupTask() {

        File dir = AppUtil.getDirectoryInsideTaskSession("Current");

        if (dir != null && dir.exists()) {

            File child = findFile(dir, "GSession.txt");

            return child != null;
        }

        return false;

    }

    /**
     * Depth first: a match inside a subdirectory listed earlier wins over one in a later entry,
     * and that order comes from listFiles, which is not sorted.
     */
    public static File findFile(File dir, String file) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                File found = findFile(f, file);
                if (found != null) {
                    return found;
                }
            } else if (file.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Appends to the caller's list rather than returning one, so repeated calls accumulate; a null
     * directory adds nothing.
     */
    public static void countFiles(File dir, String fileExt, List<File> list) {
        if (dir == null) {
            return;
        }
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                countFiles(f, fileExt, list);
            } else if (f.getName().endsWith(fileExt)) {
                list.add(f);
            }
        }
    }

    /**
     * Counts .txt files anywhere below the queue directory, e.g. a.txt plus sub/b.txt gives 2;
     * getGroupSuspendedSize does the same for .spd.
     */
    public static int getTotalQueueSize() {
        List<File> list = new ArrayList<File>();
        ReaderWriter.countFiles(AppUtil.getQueueDirectory(), ".txt", list);
        return list.size();
    }

    public static int getGroupSuspendedSize() {
        List<File> list = new ArrayList<File>();
        ReaderWriter.countFiles(AppUtil.getQueueDirectory(), ".spd", list);
        return list.size();
    }

}
