/*
 * Sends one resume-schedule request per start command and reports the result by local broadcast.
 * The start intent carries a ScheduleAction under the extra "action", and its id and reason go to
 * ResumeSchedule.request on a background thread. onPostExecute broadcasts the CommonSchedule under
 * SCHEDULE_RESUME_LISTENER with the key SCHEDULE_RESUME, plus the action id under
 * SCHEDULE_RESUME_ACTION_ID so receivers can match each answer to its request. After broadcasting,
 * the service stops. From API 26, onCreate first puts the service in the foreground.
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

import principle.suite.three.APICalls.ResumeSchedule;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.models.ScheduleAction;

public class ResumeScheduleService extends Service {

    public static String SCHEDULE_RESUME_LISTENER = "com.scheduleresume";
    public static String SCHEDULE_RESUME ="scheduleresumeresponse";
    /**
     * Extra key for the action id, which is sent alongside the result.
     */
    public static String SCHEDULE_RESUME_ACTION_ID="scheduleresumeActionId";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel("principal_suite_channel", "Principal Suite Notify", NotificationManager.IMPORTANCE_NONE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);
                Notification notification =
                        new Notification.Builder(getApplicationContext()).setChannelId("principal_suite_channel").build();
                startForeground(1, notification);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; without an intent carrying the extra there is
        // nothing to resume.
        ScheduleAction scheduleResumeInput = intent != null ? intent.getParcelableExtra("action") : null;
        if (scheduleResumeInput == null) {
            // stopSelf(startId) stops the service only if no later start has arrived, so requests
            // from newer starts are not cut off.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Each start gets its own task that captures its own action, so concurrent requests keep
        // their ids apart.
        new AsyncTask<Void, Void, CommonSchedule>(){

            @Override
            protected CommonSchedule doInBackground(Void... voids) {
                return ResumeSchedule.request(scheduleResumeInput.getId(),scheduleResumeInput.getReason());
            }

            @Override
            protected void onPostExecute(CommonSchedule commonSchedule) {
                // The id comes from the captured action, so the broadcast pairs the result with
                // the request that produced it.
                sendMessage(SCHEDULE_RESUME,commonSchedule,scheduleResumeInput.getId());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_STICKY;
    }
    private void sendMessage(String param, CommonSchedule commonSchedule,String id) {
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(SCHEDULE_RESUME_LISTENER);
        // You can also include some extra data.
        intent.putExtra(param, commonSchedule);
        intent.putExtra(SCHEDULE_RESUME_ACTION_ID, id);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Plain stopSelf stops the service even while other resume requests are running; their
        // tasks still finish and broadcast.
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

}
