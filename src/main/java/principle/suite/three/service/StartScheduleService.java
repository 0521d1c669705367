/*
 * Sends one start-schedule request per start command and reports the StartScheduleResponse by
 * local broadcast. The schedule, product, sub-location and fixed-item ids are read from the start
 * intent's string extras. They are passed to StartSchedule.request on a background thread. The
 * result is broadcast under SCHEDULE_START_LISTENER with the key SCHEDULE_START, and then the
 * service stops. From API 26, onCreate puts the service in the foreground with a silent
 * notification.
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

import principle.suite.three.APICalls.StartSchedule;
import principle.suite.three.input.parsing.StartScheduleResponse;

public class StartScheduleService extends Service {

    public static String SCHEDULE_START_LISTENER = "com.schedulestart";
    public static String SCHEDULE_START ="schedulestartresponse";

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
        // Missing extras come back as null and are passed on as they are; a sticky restart with a
        // null intent carries no ids, so the service stops without a request.
        if (intent == null) {
            // stopSelf(startId) stops the service only if no later start has arrived, leaving
            // newer requests running.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Extra names must match the sender exactly, including the casing of "subLocationId" and
        // "fixedITemId"; a name that differs yields null.
        String scheduleId = intent.getStringExtra("scheduleId");
        String productId = intent.getStringExtra("productId");
        String sublocationId = intent.getStringExtra("subLocationId");
        String fixedId = intent.getStringExtra("fixedITemId");
        // The ids are captured as locals, so the background thread uses the values from this start
        // and not from a later one.
        new AsyncTask<Void, Void, StartScheduleResponse>(){

            @Override
            protected StartScheduleResponse doInBackground(Void... voids) {
                return StartSchedule.request(scheduleId,productId,sublocationId,fixedId);
            }

            @Override
            protected void onPostExecute(StartScheduleResponse startScheduleResponse) {
                // Runs on the main thread after the request, and whatever request returns is
                // broadcast unchanged.
                sendMessage(SCHEDULE_START,startScheduleResponse);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_STICKY;
    }
    private void sendMessage(String param, StartScheduleResponse startScheduleResponse) {
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(SCHEDULE_START_LISTENER);
        // You can also include some extra data.
        intent.putExtra(param, startScheduleResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Plain stopSelf stops the service even while other start requests are in flight; those
        // tasks still finish and broadcast.
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

}
