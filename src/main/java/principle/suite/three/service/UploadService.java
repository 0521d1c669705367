/*
 * Moves finished task sessions and task groups into an upload queue on disk and then uploads the
 * queued files one at a time. Write requests take their data either from the TaskUploadModel
 * singleton or from a parcelled TaskGroup; they run as AsyncTasks that are kept in list until they
 * finish. Each finished write starts an upload pass, unless the shared AppUtil.isServiceRunning
 * flag shows one is already running. A pass pings the active site through PingManager, and after
 * that onResponse picks the next queued file (groups before tasks, skipping names that already
 * failed) and sends it with UploadTask, which answers through this object's callbacks or through
 * the "com.serverlistener" local broadcast. destroyService ends the pass, but it stops the service
 * only when no write task is still pending.
 */
package principle.suite.three.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.APICalls.PingManager;
import principle.suite.three.APICalls.UploadTask;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.interfaces.ServiceResponse;
import principle.suite.three.models.TaskUploadModel;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.task_group.Task;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.SessionUtils;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.output.parsing.upload.UploadSession;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class UploadService extends Service implements ServiceResponse, ServerListener {
    ProgressDialog progressDialog;
    /**
     * Write tasks that have not finished yet; while it is non-empty, destroyService keeps the
     * service alive so these writes are not cut off.
     */
    private LinkedList<AsyncTask> list = new LinkedList<>();

    public UploadService() {
    }

    /**
     * Values of the KEY_FLAG extra that choose the branch in onStartCommand.
     */
    public static final int FLAG_START_UPLOAD = 23;
    public static final int FLAG_WRITE_FILE = 25;
    public static final int FLAG_WRITE_GROUP_FILES = 26;

    /**
     * Names of queued files whose upload failed while this service object was alive;
     * isFailedAlready skips them, so a pass ends once every queued file has been tried.
     */
    private ArrayList<UploadSession> failedUploads = new ArrayList<UploadSession>();
    /**
     * The session sent most recently; onResponse adds it to failedUploads when the reply is a
     * failure.
     */
    private UploadSession currentUpload;

    public static final String KEY_TASK_SESSION = "task_session";
    public static final String KEY_SHOW_DIALOG = "show_dialog";
    public static final String KEY_FLAG = "abcder";
    public static final String KEY_GROUP = "taskGroup1";
    public static final String KEY_CHECKS = "checkse";
    public static final String KEY_ANSWERS = "answers";


    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // This channel id differs from the schedule services' channel, so this service's
                // notification sits on its own channel.
                String CHANNEL_ID = "principal_suite_channel_us";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Principal Suite Notify upload Service",
                        NotificationManager.IMPORTANCE_NONE);

                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                Notification notification = new Notification.Builder(getApplicationContext()).setChannelId(CHANNEL_ID).build();

                startForeground(1, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utils.print("service created");
        // Replies that arrive as local broadcasts on "com.serverlistener" go into the same
        // callbacks used by PingManager and UploadTask; the receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("com.serverlistener"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int flag = FLAG_START_UPLOAD;

        // A sticky restart delivers a null intent, which is handled as a plain request to start
        // uploading.
        if (intent == null)
            flag = 23;
        else
            flag = intent.getIntExtra(KEY_FLAG, FLAG_START_UPLOAD);

        switch (flag) {
            case FLAG_START_UPLOAD: {
                // isServiceRunning is a static flag, so it keeps a second pass from starting while
                // one is running; it is cleared in destroyService.
                if (!AppUtil.isServiceRunning)
                    startUpload();
            }
            break;

            case FLAG_WRITE_FILE: {

                // This branch reads its data from the TaskUploadModel singleton, so callers must
                // fill that model before sending FLAG_WRITE_FILE.
                TaskUploadModel taskModel = TaskUploadModel.getInstance();
                UploadService.this.writeFile(taskModel.getTaskSession(), taskModel.getChecks(), taskModel.getAnswers(), taskModel.getTaskGroup());
            }
            break;
            case FLAG_WRITE_GROUP_FILES: {
                // The intent cannot be null here, because a null intent always maps to
                // FLAG_START_UPLOAD.
                TaskGroup taskGroup = intent.getParcelableExtra(KEY_GROUP);
                writeFile(taskGroup);
            }
            break;
        }

        return START_STICKY;
    }

    private void startUpload() {
        // The flag is set before the queue check so that finishing writes do not start a parallel
        // pass; the posted event lets the UI redraw the ping indicator.
        AppUtil.isServiceRunning = true;
        setPingImageView();

        // An empty queue or no network ends the pass at once through destroyService, which also
        // clears the flag again.
        if (getNextFileName(0) == null || !AppUtil.isNetworkAvailable(UploadService.this)) {
            destroyService();
            return;
        }

        // The ping goes to the active site's URL, with this service passed in as the callback
        // target, and runs on the thread pool.
        PingManager pingManger = new PingManager(this, AppUtil.getActiveSite().getSiteUrl(), this, false);
        pingManger.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendResultToServer(final UploadSession session) {

        // The service is passed in twice, as context and as the listener whose callbacks lead back
        // into onResponse.
        UploadTask uploadTask = new UploadTask(this, this);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, session);
    }

    /**
     * Merges the checks and answers into the session in the background, writes it along with its
     * group, and returns the uid. onPostExecute then deletes that session's resources and starts a
     * pass if none is running. execute() uses AsyncTask's serial executor, so writes run one after
     * another in the order they were requested.
     */
    private void writeFile(final TaskSession task, ArrayList<Check> check, ArrayList<Answer> answers, TaskGroup taskGroup) {

        AsyncTask ddd = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utils.print("task added: " + this);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                TaskSession session = (TaskSession) objects[0];
                session = TaskSession.addAndSetAnswers(session,
                        (ArrayList<Check>) objects[1],
                        (ArrayList<Answer>) objects[2]);

                TaskSession.write(session, (TaskGroup) objects[3]);
                return session.getUid(); /* return the uid for deleting the session's resources */
            }

            @Override
            protected void onPostExecute(Object uid) {
                list.remove(this);
                Utils.print("task removed: " + this);

                // instanceof is already false for null, so this check also skips a missing uid.
                if (uid != null && uid instanceof String)
                    UploadTask.deleteResources((String) uid);

                if (!AppUtil.isServiceRunning)
                    startUpload();
            }

        }.execute(task, check, answers, taskGroup);

        // The task is added after execute, but onPostExecute is posted to the main thread, which
        // is still running this method, so the add always comes before the remove.
        list.add(ddd);
    }

    private void writeFile(TaskGroup taskGroup) {

        AsyncTask ddd = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utils.print("task group added: " + this);
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                // Moves each task of the group that has a status other than "0" and a non-empty
                // file name into the queue's Tasks folder. Status "1" means suspended: its saved
                // task is read, its answers are merged, it is marked user-aborted with the group's
                // abort reason and given an end date, and then it is written to the queue. Any
                // other status copies the current file over as it is. For example, with statuses
                // "0", "1" and "2" (both non-"0" tasks having files) where the "1" branch throws,
                // size ends at 1.
                TaskGroup taskGroup = (TaskGroup) objects[0];
                String id = "";
                int size = 0;

                try {
                    for (Task task : taskGroup.getTaskList()) {
                        if (!task.getStatus().equals("0")) {
                            /* checking is some task is finished */
                            boolean isFinished = false;

                            // Here "finished" only means the task has a file name; each such task
                            // counts toward size before it is moved.
                            if (task.getFile() != null && !task.getFile().isEmpty()) {
                                isFinished = true;
                                size++;
                            }

                            if (isFinished) {
                                String fileName = task.getFile() + ".txt";
                                File dir;

                                if (task.getStatus().equals("1")) {
                                    //for suspended session...
                                    try {
                                        File currentFile = ReaderWriter.getGroupTaskCurrentPath(taskGroup.getSessionInfo().getUid(), task.getFile());
                                        SuspendTask suspendedTask = SessionUtils.readsuspendedGroupTask(ReaderWriter.getGroupTaskSuspendedPath(taskGroup.getSessionInfo().getUid(), task.getFile()));
                                        dir = new File(AppUtil.getDirectoryInsideQueue("Tasks"), fileName);

                                        TaskSession uploadSession = suspendedTask.getUploadTaskSession();
                                        ArrayList<Check> checks = suspendedTask.getTaskTemplate().getChecks();
                                        ArrayList<Answer> answers = uploadSession.getAnswers();

                                        TaskSession session = TaskSession.addAndSetAnswers(uploadSession, checks, answers);

                                        session = SessionUtils.setUserAbortedStatus(session, taskGroup.getAbortReason()); //here set status to user aborted

                                        session.setEndDate(AppUtil.getCurrentDate());

                                        TaskSession.write(session, dir);
                                        currentFile.delete();

                                    } catch (Exception ex) {
                                        // Takes back the count for a suspended task that could not
                                        // be moved, so the group's session count matches the files
                                        // that are actually queued.
                                        size--;
                                        ex.printStackTrace();
                                    }

                                } else {
                                    // for finished session

                                    File currentFile = ReaderWriter.getGroupTaskCurrentPath(taskGroup.getSessionInfo().getUid(), task.getFile());
                                    dir = new File(AppUtil.getDirectoryInsideQueue("Tasks"), fileName);
                                    AppUtil.copyFile(currentFile, dir);
                                    currentFile.delete();
                                }
                            }
                        }
                    }

                    //now task data is completely moved to task upload queue.. now we can write group session text..
                    taskGroup.setNumSessions(size);
                    // The group session file is written only after its tasks are in the queue, and
                    // the count comes from setNumSessions(size) just above.
                    SessionUtils.writeGsessionFile(taskGroup);

                    //now delete the original TaskGroup file and directory.
                    id = taskGroup.getSessionInfo().getUid();
                    ReaderWriter.getGroupSessionPath(id).delete();
                    // File.delete removes a directory only when it is empty, so the
                    // current-session folder goes only if nothing is left inside it.
                    AppUtil.getDirectoryInsideCurrent(id).delete();

                } catch (IOException e) {
                    // An IOException stops the loop part-way, and the group file is then not
                    // written; the task still returns normally, so onPostExecute runs.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object uid) {
                list.remove(this);
                Utils.print("task group removed: " + this);

                // A group write also ends by starting an upload pass when none is running.
                if (!AppUtil.isServiceRunning)
                    startUpload();
            }

        }.execute(taskGroup);
        list.add(ddd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        Utils.print("service destroyed");
    }

    @Override
    public void onSuccess() {
        // A successful ping or upload reply leads into onResponse(true), which sends the next
        // queued file.
        onResponse(true);
    }

    @Override
    public void onFail() {
        // A failure or null reply from the ping or the listener broadcast ends the whole pass, not
        // just the current file.
        destroyService();
    }

    @Override
    public void onNull() {
        destroyService();
    }

    @Override
    public void onResponse(boolean isSuccess) {
        onResponse(isSuccess, true);
    }

    /**
     * Any loss of network ends the pass. On success the first queued file that has not failed is
     * taken next; on failure the current file is recorded first and then skipped. For example,
     * with Groups {g1} and Tasks {t1}, if g1 fails then failedUploads becomes {g1} and t1 is sent
     * next.
     */
    public void onResponse(boolean isSuccess, boolean isNetworkAvailable) {
        UploadSession file;

        if (!AppUtil.isNetworkAvailable(this) || !isNetworkAvailable) {
            destroyService();
            return;
        }

        if (isSuccess)
            file = getNextFileName(0);
        else {
            failedUploads.add(currentUpload);
            file = getNextFileName(1);
        }

        if (file != null) {
            currentUpload = file;
            sendResultToServer(file);
        } else
            destroyService();
    }

    /**
     * @return return next file to upload, group sessions are checked before tasks.
     */
    private UploadSession getNextFileName(int count) {
        UploadSession file;

        // Group sessions always go before task sessions.
        if ((file = getGroupSessions(count)) != null)
            return file;

        if ((file = getTaskSession(count)) != null)
            return file;

        return null;
    }

    /**
     * @return return next task to upload
     */
    private UploadSession getTaskSession(int count) {

        try {
            File dir = AppUtil.getDirectoryInsideQueue("Tasks");
            String[] list;
            // File.list gives no fixed order, so which file of a folder goes first is not
            // determined.
            if ((list = dir.list()) != null && list.length > 0)
                for (String name : list) {
                    // The boolean marks the session as a task file (false) or a group file (true).
                    UploadSession file = new UploadSession(name, false);
                    if (!isFailedAlready(file))
                        return file;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return return next task-group session to upload
     */
    private UploadSession getGroupSessions(int count) {
        try {
            File dir = AppUtil.getDirectoryInsideQueue("Groups");
            String[] list;
            if ((list = dir.list()) != null && list.length > 0)
                for (String name : list) {
                    UploadSession file = new UploadSession(name, true);
                    if (!isFailedAlready(file))
                        return file;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Names are matched ignoring case, with a linear scan of failedUploads.
     */
    private boolean isFailedAlready(UploadSession file) {
        if (file != null && failedUploads.size() > 0)
            for (int i = 0; i < failedUploads.size(); i++)
                if (file.getFileName().equalsIgnoreCase(failedUploads.get(i).getFileName()))
                    return true;

        return false;
    }

    /**
     * Checks only the Tasks folder of the queue; group sessions are not counted.
     */
    public static boolean hasStoreSession() {
        File file = AppUtil.getDirectoryInsideQueue("Tasks");
        return file != null && file.list() != null && file.list().length > 0;
    }

    /**
     * Packs the session, group, checks and answers as extras with FLAG_WRITE_FILE; the write
     * branch takes its data from TaskUploadModel.
     */
    public static void start(Context context, TaskSession taskSession, ArrayList<Check> checks, ArrayList<Answer> answers, TaskGroup taskGroup) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(KEY_TASK_SESSION, taskSession);
        intent.putExtra(KEY_FLAG, FLAG_WRITE_FILE);
        intent.putExtra(KEY_GROUP, taskGroup);
        intent.putParcelableArrayListExtra(KEY_CHECKS, checks);
        intent.putParcelableArrayListExtra(KEY_ANSWERS, answers);

        context.startService(intent);
    }

    /**
     * Sends FLAG_WRITE_FILE, so it writes the session held in TaskUploadModel, and the upload pass
     * begins only after that write finishes.
     */
    public static void startUploading(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(KEY_FLAG, FLAG_WRITE_FILE);
        context.startService(intent);
    }

    /**
     * Asks for a plain upload pass; if one is already running, nothing happens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(KEY_FLAG, FLAG_START_UPLOAD);
        context.startService(intent);
    }

    /**
     * The TaskGroup travels as a parcel under KEY_GROUP, and it is read back in the
     * FLAG_WRITE_GROUP_FILES branch.
     */
    public static void start(Context context, TaskGroup taskGroup) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(KEY_FLAG, FLAG_WRITE_GROUP_FILES);
        intent.putExtra(KEY_GROUP, taskGroup);
        context.startService(intent);
    }

    /**
     * Always clears the flag and refreshes the indicator, but it stops the service only when no
     * write is pending. Otherwise the last write's onPostExecute starts a new pass, and that pass
     * ends here again.
     */
    private void destroyService() {
        AppUtil.isServiceRunning = false;
        setPingImageView();

        if (list.size() == 0) {
            currentUpload = null;
            stopSelf();
        }
    }

    public void setPingImageView() {
        // Posts the refresh to EventBus's default bus; subscribers decide how to show the current
        // state.
        EventBus.getDefault().post(new RefreshPingImage());
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "Receive Message");

            // Only the presence of each extra key matters, not its value, and "success" is checked
            // before "fail" and "null".
            if (intent.hasExtra("success"))
                onSuccess();
            else if (intent.hasExtra("fail"))
                onFail();
            else if (intent.hasExtra("null"))
                onNull();
        }
    };
}
