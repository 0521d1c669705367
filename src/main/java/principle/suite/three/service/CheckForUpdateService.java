/*
 * Runs one update check per start command and passes the result to listeners inside the app.
 * onStartCommand launches CheckForUpdates with this service as its CheckUpdateListener. When
 * onResponse arrives, the PingResponse is broadcast locally under CHECK_LISTENER with the key
 * RESPONSE, and the service then stops itself. From API 26, onCreate first puts the service in the
 * foreground with a silent notification.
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

import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.interfaces.CheckUpdateListener;

public class CheckForUpdateService extends Service implements CheckUpdateListener {

    /**
     * Action string that receivers register for to get the update-check result.
     */
    public static final String CHECK_LISTENER = "com.checklistener";
    public static final String RESPONSE="response";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // From API 26, a service started with startForegroundService must call startForeground
            // soon after, so a channel with IMPORTANCE_NONE and a bare notification are created
            // first; any error is only printed.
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
        // On the serial executor, checks queued from here run one at a time, in order, behind any
        // other task already on that executor.
        new CheckForUpdates(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private void sendMessage(String param, PingResponse pingResponse) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(CHECK_LISTENER);
        // You can also include some extra data.
        intent.putExtra(param, pingResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // The service stops after the first result it broadcasts; a later start command creates a
        // fresh check.
        stopSelf();
    }
    @Override
    public void onResponse(PingResponse pingResponse) {
        sendMessage(RESPONSE,pingResponse);
    }
}
