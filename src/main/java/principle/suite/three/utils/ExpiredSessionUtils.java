/*
 * Each save writes the session off the UI thread on AsyncTask's serial executor. Saves therefore
 * reach the disk one at a time, in the order they were asked, and the listener hears only after
 * the write has returned. A suspended group task chains the two paths: its write and the removal
 * of its suspended copy happen first, then the group is started for upload.
 */
package principle.suite.three.utils;

import android.os.AsyncTask;

import java.util.ArrayList;

import principle.suite.three.MyApp;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.interfaces.ExpiredSession;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.service.UploadService;
import principle.suite.three.taskgroup.ReaderWriter;

/**
 * Completes sessions whose lifetime has run out: an expired task is written with its answers to
 * the upload queue, an expired group is handed to UploadService, which queues its tasks. Each
 * then reports back through ExpiredSession.onSessionCompleted on the UI thread.
 */
public class ExpiredSessionUtils {

    /**
     * Receives every completion, on the UI thread from onPostExecute or on the caller's thread
     * from saveExpiredGroup.
     */
    private final ExpiredSession listener;

    public ExpiredSessionUtils(ExpiredSession listener) {
        this.listener = listener;
    }

    /**
     * Writes the session (with its checks' answers) to Queue/Tasks, or into the group's folder when
     * a group is given, then reports the session's uid.
     */
    public void saveExpiredTask(final TaskSession ts, final ArrayList<Check> checks, final ArrayList<Answer> answers,
                                final TaskGroup group, final String userId, final boolean fromSuspendedList) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                TaskSession.write(TaskSession.addAndSetAnswers(ts, checks, answers), group);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onSessionCompleted(ts.getUid(), userId, fromSuspendedList);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Queues the group's tasks and session file for upload, then reports the group's uid.
     */
    public void saveExpiredGroup(TaskGroup group, String userId, boolean fromSuspendedList) {
        // The service is only started here; the listener is told right after start returns,
        // whatever the service then does.
        UploadService.start(MyApp.getContext(), group);
        listener.onSessionCompleted(group.getSessionInfo().getUid(), userId, fromSuspendedList);
    }

    /**
     * A suspended task of a group: its session is written as the group's finished task, its
     * suspended copy is removed, and the group is queued for upload.
     */
    public void writeGroupTask(final SuspendTask suspendTask, final TaskSession ts, final ArrayList<Check> checks,
                               final ArrayList<Answer> answers, final TaskGroup groupSession, final String userId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                TaskSession.write(TaskSession.addAndSetAnswers(ts, checks, answers), groupSession);
                // The delete runs only after write returns, so the finished task is on disk before
                // its suspended copy goes.
                ReaderWriter.getGroupTaskSuspendedPath(groupSession.getSessionInfo().getUid(), ts.getUid()).delete();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after both file steps, and always reports the group with
                // fromSuspendedList false.
                saveExpiredGroup(groupSession, userId, false);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
