/*
 * Keeps a list of TaskSession entries under a TaskSessions element, with static helpers for the
 * active user's files. The first updateSuspendedItems builds a new list that holds only the
 * running session. The second edits the shared AppUtil.suspendedItems list in place and then
 * writes it. Both stamp the entry with the active user's id and the current date, so
 * AppUtil.activeUser must be set before either is called.
 */
package principle.suite.three.output.parsing.suspend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.utils.AppUtil;

/**
 * A user's index of suspended sessions, TaskSessions/{userId}SuspendedItems.txt. The session being
 * run is listed alone in {userId}SuspendedItems.zzz, so it can be offered again after a crash.
 */
@Root(name = "SuspendedItems")
public class SuspendedItems {

    /**
     * Starts empty, and a file without a TaskSessions element leaves it empty rather than null.
     */
    @ElementList(entry = "TaskSession", name = "TaskSessions", required = false)
    private ArrayList<TaskSession> taskSessions = new ArrayList<>();

    public ArrayList<TaskSession> getTaskSessions() {
        return taskSessions;
    }

    /**
     * Lists the session being run as the active user's unsaved one, replacing the one listed
     * before.
     */
    public static void updateSuspendedItems(String uid, String taskName, String fileNameWithPath, String taskId,
                                            String itemTitle, String groupId, boolean isGroup, String taskType,
                                            String taskTypeId) throws XMLToFileWriteException {
        // A new object rather than AppUtil.suspendedItems, so the file that is written holds only
        // this session and any earlier entry is dropped.
        SuspendedItems items = new SuspendedItems();
        items.taskSessions.add(new TaskSession(uid, AppUtil.activeUser.getId(), AppUtil.getCurrentDate(), taskName,
                fileNameWithPath, taskId, itemTitle, groupId, isGroup, taskType, taskTypeId));
        AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"), items);
    }

    /**
     * Lists a suspended session in the active user's index, in place of the one listed under its
     * uid (a resumed session suspended again), and writes the index.
     */
    public static void updateSuspendedItems(String uid, String state, String resume, String taskName,
                                            String fileNameWithPath, String taskId, String itemTitle, String groupId,
                                            boolean isGroup, String taskType, String taskTypeId,
                                            List<String> answerValues) throws XMLToFileWriteException {
        TaskSession session = new TaskSession(uid, AppUtil.activeUser.getId(), AppUtil.getCurrentDate(), taskName,
                fileNameWithPath, taskId, itemTitle, groupId, isGroup, taskType, taskTypeId);
        session.setState(state);
        session.setResume(resume);
        session.setAnswerValue(answerValues);
        ArrayList<TaskSession> sessions = AppUtil.suspendedItems.getTaskSessions();
        int listed = -1;
        // Checks every entry without stopping, so if the uid appears twice, the last match is the
        // one replaced. uid must not be null once the list has entries, or equals throws.
        for (int i = 0; i < sessions.size(); i++) {
            if (uid.equals(sessions.get(i).getUid())) {
                listed = i;
            }
        }
        // Example: with entries for uids A and B, a session for B replaces the entry at index 1,
        // while a session for C is added at the end.
        if (listed < 0) {
            sessions.add(session);
        } else {
            sessions.set(listed, session);
        }
        AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));
    }

    // Removes the active user's unsaved-session index.
    public static void delete() {
        delete(AppUtil.activeUser.getId());
    }

    public static void delete(String userId) {
        File file = new File(AppUtil.getDirectoryInsideSite("TaskSessions"), userId + "SuspendedItems.zzz");
        // The result of delete is ignored, so a missing file, or one that can't be removed, passes
        // silently.
        file.delete();
    }
}
