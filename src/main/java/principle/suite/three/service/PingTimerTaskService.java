/*
 * A periodic background task that pings the active site and, when the site answers, updates the
 * registration state, downloads data and refreshes green-tick loads. onStartCommand starts
 * PingManager only when the network is up, a site is active and neither a download nor site
 * management is running; otherwise it may process queued schedule tasks and then runs the fail
 * path. On success, onSuccess broadcasts REFRESH_SUCCESS and starts CheckForUpdates. Its
 * onResponse may start a DownloadManager and five GreenTickLoad tasks, whose results come back
 * through onLoad. Static flags in AppUtil and Constants are shared with other code and decide each
 * branch.
 */
package principle.suite.three.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.ActiveScheduleInstances;
import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.APICalls.DownloadManager;
import principle.suite.three.APICalls.GreenTickLoad;
import principle.suite.three.APICalls.PingManager;
import principle.suite.three.R;
import principle.suite.three.activity.DownloadActivity;
import principle.suite.three.activity.SearchItemActivity;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.input.parsing.Tick;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.interfaces.CheckUpdateListener;
import principle.suite.three.interfaces.GreenTickSyncListener;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class PingTimerTaskService extends Service implements ServerListener, CheckUpdateListener, GreenTickSyncListener {
    /**
     * Action for local refresh broadcasts; the extra key REFRESH or REFRESH_SUCCESS tells
     * receivers which outcome occurred.
     */
    public static final String REFRESH_LISTENER = "com.refreshlistener";
    public static final String REFRESH="refresh";
    public static final String REFRESH_SUCCESS="refresh_seucces";
    /**
     * Log lines from this service appear under the DownloadActivity logger name.
     */
    private Logger logger = LoggerFactory.getLogger(DownloadActivity.class);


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
        try {

            Log.d("TAG", "*****Timer Alarm Service Running");
            boolean isNetworkAvailable = AppUtil.isNetworkAvailable(this);
            // A ping needs network, an active site, no download in progress and site management
            // closed.
            boolean pingStarted = isNetworkAvailable && AppUtil.getActiveSite() != null && !AppUtil.isDownloading && !DownloadActivity.isSiteManagementOpen;
            if (pingStarted) {

                Log.d("TAG", "*****Timer task for PingFrequency:  Running");
                new PingManager(this, AppUtil.getActiveSite().getSiteUrl(), this,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Utils.print("*****Timer task for PingFrequency:  start ");
            }
            else if(ScheduleManager.getInstance().getTaskList()!=null && ScheduleManager.getInstance().getTaskList().size()>0 && Constants.IS_LOGGED_IN){
                ScheduleManager.getInstance().processTasks();
            }


            // The upload is independent of the ping and starts whenever a store session exists and
            // the network is up.
            if (UploadService.hasStoreSession() && isNetworkAvailable) {
                UploadService.start(this);
            }
            // Runs the fail path only when no ping was started; a started ping reports through
            // its callbacks.
            if (!pingStarted) {
                onFail();
            }
        } catch (Exception e) {
            Log.e("TAG ERROR", "An error occurred in MainActivity-->starPingFrequencyTimerTask method, " + e.getMessage(), e);
            e.printStackTrace();
        }
        return START_STICKY;
    }
    /**
     * Starts an update check with this service as listener. Outside the login screen, and only for
     * a logged-in user, it also queues ActiveScheduleInstances. Both use the serial executor, so
     * they run in that order.
     */
    protected void checkIfRegistered() {
        new CheckForUpdates(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        if (!Constants.IS_LOGIN_ACTIVITY)
            if(Constants.IS_LOGGED_IN){
            new ActiveScheduleInstances().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
    @Override
    public void onSuccess() {
        logger.info("In MainActivity-->onSuccess method");
        // This connection flag is shared through AppUtil and is set false again by
        // pinFrequencyFail.
        AppUtil.isConnected = true;
        try {
            logger.info("MainActivity: Start Downloading, Uploading and Blinking...");
            sendMessage(REFRESH_SUCCESS);
            SearchItemActivity.blinkPingImage();
            checkIfRegistered();
            // The ping is answered, so the service stops as the fail path does; the ping's later
            // callbacks still reach this object.
            stopSelf();
        } catch (Exception e) {
            logger.error("An error occurred in MainActivity-->onSuccess method, " + e.getMessage(), e);
            e.printStackTrace();
        }
    }


    @Override
    public void onFail() {
        logger.info("Calling MainActivity-->onFail method");
        pinFrequencyFail();
    }

    @Override
    public void onNull() {

        logger.info("Calling MainActivity-->onNull method");
        pinFrequencyFail();

    }
    private void sendMessage(String status) {
        // Every refresh is also posted as RefreshPingImage on the default EventBus, so EventBus
        // subscribers see it as well as local broadcast receivers.
        EventBus.getDefault().post(new RefreshPingImage());
        Log.d("sender", "Broadcasting message PingTimerService");
        Intent intent = new Intent(REFRESH_LISTENER);
        // You can also include some extra data.
        intent.putExtra(status, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Writing registration state to file.
     * @param isSiteActive
     */
    protected void writeAppData(boolean isSiteActive) {
        // The global flag and the active site's flag are both set before the data is persisted.
        // getActiveSite is dereferenced without a check, so an active site must exist when this
        // runs.
        Constants.IS_REGISTERED=isSiteActive;
        AppUtil.getActiveSite().setRegister(isSiteActive);
        sendMessage(REFRESH);
        try {
            // Write failures are only printed, and the in-memory flags stay changed even if the
            // file is not written.
            AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
        } catch (XMLToFileWriteException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloading if requires.
     */
    public void download(PingResponse pingResponse) {
        logger.info("In MainActivity-->download method");
        try {
            logger.info("***** DownloadManager Thread: Running");
            // Returns early while site management is open or a download is already flagged, so a
            // second call does not start another download.
            if (DownloadActivity.isSiteManagementOpen) {
                return;
            }
            if (AppUtil.isDownloading) {
                return;
            }
            // Nothing in this method clears the flag, so later calls return early until other code
            // resets it.
            AppUtil.isDownloading = true;
            Log.d("LoginActivity", "StartTime: " + AppUtil.getCurrentDate());
            DownloadManager downloadManager;
            if (!Utils.getBooleanFromPref(this, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED")) {
                downloadManager = new DownloadManager(this, false,pingResponse);
            } else {
                if (AppUtil.doFileExists(AppUtil.getActiveSiteDirectory(), "SystemMatrix.txt")) {
                    if (AppUtil.doFileExists(AppUtil.getActiveSiteDirectory(), "UserMatrix.txt") && AppUtil.userMatrix != null && AppUtil.userMatrix.getUsers() != null && AppUtil.userMatrix.getUsers().size() > 0)
                        downloadManager = new DownloadManager(this, false,pingResponse);
                    else
                        downloadManager = new DownloadManager(this, false,pingResponse);
                } else {
                    downloadManager = new DownloadManager(this, false,pingResponse);
                }
            }
            // Runs on the thread pool, so the download does not wait behind serial tasks such as
            // the update check.
            downloadManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            logger.error("An error occurred in MainActivity-->download method, "+e.getMessage(),e);
            e.printStackTrace();
        }
    }

    public void updateGreenTickData() {
        // Queues one GreenTickLoad for each value from 1 to 5 on the serial executor, so they run
        // one after another. Each load reports back through onLoad.
        for (int i = 1; i <= 5; i++) {
            try {
                new GreenTickLoad(this, i).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Updates the registration state, starts a download and checks the device clock.
     * @param pingResponse
     */
    @Override
    public void onResponse(PingResponse pingResponse) {
        // The validity flag must exactly equal the string "True". Any other value, including
        // "true", takes the unregistered branch. The response must carry a system state with a
        // non-null flag.
        if (pingResponse.getSystemState().getIsValid().equals("True")) {
            // The toast and the write happen only when the state changes. Here that is a device
            // that was unregistered and is now valid.
            if(!Constants.IS_REGISTERED) {
                Toast.makeText(PingTimerTaskService.this, getString(R.string.ptts_device_reg), Toast.LENGTH_SHORT).show();
                writeAppData(true);
            }
            download(pingResponse);
            try {
                if(Constants.IS_LOGGED_IN) {
                    updateGreenTickData();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            // In the same way, a device that was registered is marked unregistered just once.
            if(Constants.IS_REGISTERED) {
                Toast.makeText(PingTimerTaskService.this, getString(R.string.no_longer), Toast.LENGTH_SHORT).show();
                writeAppData(false);
            }
        }
        try {
            // The clock check runs for valid and invalid responses alike; its errors are printed
            // and ignored.
            AppUtil.checkDeviceClockOut(pingResponse.getSystemState().getTimeStampUTC(),this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This fail path marks the connection down, broadcasts REFRESH and stops the service.
     */
    public void pinFrequencyFail() {
        logger.info("In MainActivity-->pinFrequencyFail method");
        AppUtil.isConnected = false;
        sendMessage(REFRESH);
        stopSelf();
    }

    @Override
    public void onLoad(Tick tick, int type) {
        // Each loaded tick is handed, with its type, to AppUtil, which does all further handling.
        AppUtil.greenTickLoadhandling(this, tick, type);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }
}
