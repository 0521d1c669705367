/*
 * Runs a single "suspend schedule" request off the main thread and reports the result to local
 * listeners. The ScheduleAction in the start intent supplies the id and reason for
 * SuspendSchedule.request, which runs on the AsyncTask thread pool. Its CommonSchedule result is
 * broadcast with LocalBroadcastManager under SCHEDULE_SUSPEND_LISTENER, along with the action id,
 * and then the service stops itself. On API 26 and above, onCreate first puts the service in the
 * foreground with an empty notification on a silent channel.
 */
package principle.suite.three.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import principle.suite.three.APICalls.SuspendSchedule;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.models.ScheduleAction;

public class SuspendScheduleService extends Service {
    /**
     * Intent action of the result broadcast; only receivers filtering on this string get suspend
     * replies.
     */
    public static String SCHEDULE_SUSPEND_LISTENER = "com.schedulesuspend";
    public static String SCHEDULE_SUSPEND = "schedulesuspendresponse";
    /**
     * Its value differs from the stop service's action-id key, so receivers must read this
     * constant and not the other service's key.
     */
    public static  String SCHEDULE_ACTION_ID = "schedulesuspendActionId";

    public SuspendScheduleService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A channel must exist before a notification can name it on API 26 and above;
            // IMPORTANCE_NONE keeps the foreground notification silent.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "principal_suite_channel";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Principal Suite Notify",
                        NotificationManager.IMPORTANCE_NONE);

                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                Notification notification = new Notification.Builder(getApplicationContext()).setChannelId(CHANNEL_ID).build();

                startForeground(1, notification);
            }
        } catch (Exception e) {
            // Foreground setup errors are only logged; the service still handles start commands.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after START_STICKY passes a null intent, which carries no action and is
        // dropped; a missing "action" extra leaves sc null and fails here.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ScheduleAction sc = (ScheduleAction) intent.getParcelableExtra("action");
        // The request runs on the thread pool, so it does not wait behind other AsyncTasks; the
        // result comes back on the main thread.
        new AsyncTask<Void, Void, CommonSchedule>() {
            @Override
            protected CommonSchedule doInBackground(Void... voids) {
                return SuspendSchedule.request(sc.getId(), sc.getReason());
            }

            @Override
            protected void onPostExecute(CommonSchedule commonSchedule) {
                sendMessage(SCHEDULE_SUSPEND, commonSchedule, sc.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // START_STICKY lets the system restart the service, and that restart reaches the
        // null-intent branch above.
        return START_STICKY;
    }

    /**
     * Call when the service needs to send the response to the listeners
     */
    private void sendMessage(String parcelableKey, CommonSchedule object, String actionId) {
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(SCHEDULE_SUSPEND_LISTENER);
        intent.putExtra(parcelableKey, object);
        intent.putExtra(SCHEDULE_ACTION_ID, actionId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // stopSelf() without a start id stops the service after the first reply, even if later
        // start commands are still running.
        stopSelf();
    }
}
