/*
 * Pings the active site once per start command and reports the outcome as a local broadcast.
 * onStartCommand starts PingManager with the site URL and this service as the ServerListener. Each
 * of onSuccess, onFail and onNull broadcasts under SERVER_LISTENER and then stops the service.
 * Without an active site, the service stops at once and nothing is broadcast.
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

import principle.suite.three.APICalls.PingManager;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.utils.AppUtil;

public class PingService extends Service implements ServerListener {
    public static final String SERVER_LISTENER = "com.serverlistener";
    public static final String SUCCESS="success";
    public static final String FAIL="fail";
    public static final String NULL="null";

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
        // With no active site there is no URL to ping, so the service stops without broadcasting.
        if (AppUtil.getActiveSite()!=null) {
            new PingManager(this, AppUtil.getActiveSite().getSiteUrl(), this,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onSuccess() {
        // The callback decides only which key is sent; all three callbacks take the same
        // broadcast-and-stop path.
        sendMessage(SUCCESS);
    }
    private void sendMessage(String status) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(SERVER_LISTENER);
        // You can also include some extra data.
        intent.putExtra(status, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }
    @Override
    public void onFail() {
        sendMessage(FAIL);
    }
    @Override
    public void onNull() {
        sendMessage(NULL);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }
}
