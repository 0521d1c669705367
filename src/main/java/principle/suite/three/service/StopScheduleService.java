/*
 * Runs a single "stop schedule" request off the main thread and reports the result to local
 * listeners. The ScheduleAction in the start intent supplies the id and reason for
 * StopSchedule.request, which runs on the AsyncTask thread pool. Its CommonSchedule result is
 * broadcast with LocalBroadcastManager under SCHEDULE_STOP_LISTENER, together with the action id,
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

import principle.suite.three.APICalls.StopSchedule;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.models.ScheduleAction;

public class StopScheduleService extends Service {
    /**
     * Intent action of the result broadcast; receivers must filter on this string to get the
     * reply.
     */
    public static String SCHEDULE_STOP_LISTENER = "com.schedulestop";
    public static String SCHEDULE_STOP = "schedulestopresponse";
    /**
     * Extra key for the action id, so a receiver can match a reply to the ScheduleAction it sent.
     */
    public static  String SCHEDULE_ACTION_ID = "scheduleActionId";
    public StopScheduleService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // From API 26 a notification must name a channel, so the channel is created before the
            // notification that startForeground shows; IMPORTANCE_NONE keeps it silent.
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
            // Any failure in the foreground setup is only logged, and the service goes on as a
            // plain background service.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a ScheduleAction under "action"; a missing extra throws here.
        // A sticky restart delivers a null intent with nothing to do, so the service stops.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ScheduleAction sc = (ScheduleAction) intent.getParcelableExtra("action");
        // The request runs on the shared thread pool rather than the serial executor, so several
        // stop requests can run at once; onPostExecute runs back on the main thread.
        new AsyncTask<Void, Void, CommonSchedule>() {
            @Override
            protected CommonSchedule doInBackground(Void... voids) {
                return StopSchedule.request(sc.getId(), sc.getReason());
            }

            @Override
            protected void onPostExecute(CommonSchedule commonSchedule) {
                sendMessage(SCHEDULE_STOP, commonSchedule, sc.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // START_STICKY can restart the service with a null intent, which is handled above.
        return START_STICKY;
    }

    /**
     * Call when the service needs to send the response to the listeners
     */
    private void sendMessage(String parcelableKey, CommonSchedule object, String actionId) {
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(SCHEDULE_STOP_LISTENER);
        intent.putExtra(parcelableKey, object);
        intent.putExtra(SCHEDULE_ACTION_ID, actionId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // stopSelf() with no start id ends the service after this reply, whatever other start
        // commands came in meanwhile.
        stopSelf();
    }
}
