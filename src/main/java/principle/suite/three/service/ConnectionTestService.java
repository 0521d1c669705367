/*
 * Tests the scheduling connection once per start command and broadcasts the outcome within the
 * app. onStartCommand runs TestSchedulingConnection.request on a background thread. Back on the
 * main thread, onPostExecute passes the CommonSchedule to sendMessage. sendMessage broadcasts it
 * locally under CONNECTION_TEST_LISTENER with the key CONNECTION_RESPONSE and then stops the
 * service. From API 26, onCreate first puts the service in the foreground.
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

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import principle.suite.three.APICalls.TestSchedulingConnection;
import principle.suite.three.input.parsing.CommonSchedule;

public class ConnectionTestService extends Service {

    /**
     * These fields are not final, so senders and receivers read whatever value the field holds
     * when they use it.
     */
    public static String CONNECTION_TEST_LISTENER = "com.connectiontestlistener";
    public static String CONNECTION_RESPONSE ="connectionresponse";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The notification is built with NotificationCompat and the channel id; it has no
            // content, and the channel is silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel("principal_suite_channel", "Principal Suite Notify", NotificationManager.IMPORTANCE_NONE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);
                Notification notification =
                        new NotificationCompat.Builder(getApplicationContext(), "principal_suite_channel").build();
                startForeground(1, notification);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The thread pool executor lets this request run alongside other tasks. Each start command
        // launches its own request.
        new AsyncTask<Void, Void, CommonSchedule>(){

            @Override
            protected CommonSchedule doInBackground(Void... voids) {
                return TestSchedulingConnection.request();
            }

            @Override
            protected void onPostExecute(CommonSchedule commonSchedule) {
                // Whatever request returns is put into the broadcast unchanged.
                sendMessage(CONNECTION_RESPONSE,commonSchedule);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_STICKY;
    }
    private void sendMessage(String param, CommonSchedule commonSchedule) {
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(CONNECTION_TEST_LISTENER);
        // You can also include some extra data.
        intent.putExtra(param, commonSchedule);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Plain stopSelf stops the service even if other requests are still in flight; those tasks
        // still finish and broadcast.
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

}
