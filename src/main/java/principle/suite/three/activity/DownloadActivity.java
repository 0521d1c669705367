/*
 * Keeps the device in contact with the active site's server by pinging it periodically, reacting
 * to the results and starting downloads. On API 21+ outside the login screen, the loop runs
 * through PingTimerTaskService and a job scheduled by AppUtil; otherwise a java.util.Timer runs
 * PingManager itself. Results reach the listener methods here either as direct callbacks or as
 * local broadcasts routed by mMessageReceiver. Static flags gate when pings and downloads may
 * start: AppUtil.isDownloading, AppUtil.isConnected, Constants.IS_REGISTERED,
 * Constants.IS_LOGGED_IN and isSiteManagementOpen.
 */
package principle.suite.three.activity;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.ActiveScheduleInstances;
import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.APICalls.DownloadManager;
import principle.suite.three.APICalls.GreenTickLoad;
import principle.suite.three.APICalls.PingManager;
import principle.suite.three.R;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.input.parsing.Tick;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.interfaces.CheckUpdateListener;
import principle.suite.three.interfaces.GreenTickSyncListener;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.service.PingTimerTaskService;
import principle.suite.three.service.UploadService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class DownloadActivity extends BaseActivity implements ServerListener, CheckUpdateListener, GreenTickSyncListener {

    /**
     * Replaced by a new Timer when scheduling on a cancelled one throws; cancelled in onDestroy
     * when the job path was not taken.
     */
    private Timer pingFrequencyTimer = new Timer();
    private Logger logger = LoggerFactory.getLogger(DownloadActivity.class);
    JobScheduler mJobScheduler;
    /**
     * Set after the first start so later calls to starPingFrequencyTimerTask on the same instance
     * return at once.
     */
    private boolean isRun = false;
    int JobCode = 101;
    /**
     * Because this is static, an open site-management screen blocks timer pings, startDownloading
     * and download in every instance.
     */
    public static boolean isSiteManagementOpen = false;

    /**
     * Requests a one-minute interval: 60 * 1000 = 60000 ms, the same number the log computes as
     * 300 * 200.
     */
    protected void startPing() {
        JobCode = 112;
        logger.trace("Setting PING frequency: " + 300 * 200 + "(milliseconds)");
        starPingFrequencyTimerTask(60 * 1000);
    }

    /**
     * Extras are tested in a fixed order and only the first key found is handled, so an intent
     * carrying both success and response runs onSuccess alone. A response extra that is null is
     * ignored. The two refresh keys only update the ping indicator on the UI thread.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d("TAG", "Receive Message");

            if (intent.hasExtra("success")) {
                onSuccess();
            } else if (intent.hasExtra("fail")) {
                onFail();
            } else if (intent.hasExtra("null")) {
                onNull();
            } else if (intent.hasExtra("response")) {
                PingResponse pingResponse  =((PingResponse) intent.getSerializableExtra("response"));
                if(pingResponse!=null){
                    onResponse(pingResponse );
                }
            } else if (intent.hasExtra("refresh")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshPingImage();
                    }
                });
            } else if (intent.hasExtra("refresh_seucces")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setPingView(R.drawable.ic_ping_success);
                        refreshPingImage();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver serves three actions; the single unregisterReceiver in onDestroy removes it
        // from all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("com.serverlistener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("com.checklistener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("com.refreshlistener"));
    }
    /**
     * On the job path the interval goes to AppUtil.scheduleJob, and mJobScheduler is stored;
     * onDestroy later uses its non-null value to choose the teardown path. On the timer path the
     * task runs immediately (delay 0) and then every pingFrequency ms. The login activity always
     * takes the timer path.
     */
    public void starPingFrequencyTimerTask(int pingFrequency) {
        logger.info("In MainActivity-->starPingFrequencyTimerTask method");
        Log.d("TAG", "Task Started");
        Utils.print("starPingFrequencyTimerTask: " + pingFrequency);
        if (isRun)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLoginActivity()) {
            //Create job
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // From API 26 the service is started with startForegroundService; a failure is
                    // printed and the job is still scheduled.
                    startForegroundService(new Intent(DownloadActivity.this, PingTimerTaskService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startService(new Intent(DownloadActivity.this, PingTimerTaskService.class));
            }
            AppUtil.scheduleJob(this, pingFrequency);
            mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        } else {
            TimerTask pingTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        boolean networkAvailable = AppUtil.isNetworkAvailable(DownloadActivity.this);

        /*
            Start the PING operation if
                Internet connection is available AND
                The active site is not null AND
                The downloads are not running
        */
                        if (networkAvailable && AppUtil.getActiveSite() != null && !AppUtil.isDownloading && !isSiteManagementOpen) {
                            logger.info("*****Timer task for PingFrequency:  Running");
                            new PingManager(DownloadActivity.this, AppUtil.getActiveSite().getSiteUrl(), DownloadActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            Utils.print("*****Timer task for PingFrequency:  start " + pingFrequencyTimer.toString());
                        } else {
                            // When no ping can be sent, the connection is marked lost, and pending
                            // ScheduleManager tasks still run if a user is logged in.
                            pinFrequencyFail();
                            if (ScheduleManager.getInstance().getTaskList() != null && ScheduleManager.getInstance().getTaskList().size() > 0) {
                                if (Constants.IS_LOGGED_IN) {
                                    ScheduleManager.getInstance().processTasks();
                                }
                            }
                        }

                        // The upload check is separate from the ping branch: a stored session is
                        // uploaded whenever the network is up, even during a download.
                        if (UploadService.hasStoreSession() && networkAvailable) {
                            UploadService.start(DownloadActivity.this);
                        }
                    } catch (Exception e) {
                        // Catching everything keeps the Timer thread alive, because an exception
                        // escaping run() would end that thread and stop all later ticks.
                        logger.error("An error occurred in MainActivity-->starPingFrequencyTimerTask method, " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }


            };

            try {
                pingFrequencyTimer.schedule(pingTask, 0, pingFrequency);


            }
            catch (IllegalStateException e) {
                // schedule throws IllegalStateException on a cancelled Timer, for example one
                // cancelled in onDestroy, so the timer is replaced and the task is scheduled on
                // the new one.
                pingFrequencyTimer.cancel();
                pingFrequencyTimer.purge();
                pingFrequencyTimer = new Timer();
                pingFrequencyTimer.schedule(pingTask, 0, pingFrequency);
                isRun = true;

            }
        }
        isRun = true;
    }

    /**
     * Applies the same gate as a timer tick and, when it passes, starts a ping carrying the
     * caller's ForceDownload flag. The download itself starts later, from onResponse. Returns
     * false without doing anything when offline, without an active site, during a download or
     * while site management is open.
     */
    public boolean startDownloading(boolean ForceDownload) {
        if (AppUtil.isNetworkAvailable(this) && AppUtil.getActiveSite() != null && !AppUtil.isDownloading && !isSiteManagementOpen) {
            logger.info("*****downloading:  Running");
            new PingManager(DownloadActivity.this, AppUtil.getActiveSite().getSiteUrl(), DownloadActivity.this, ForceDownload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Utils.print("*****downloading  start " + pingFrequencyTimer.toString());

            return true;
        }

        return false;
    }

    /**
     * Also called from the timer thread, so the indicator refresh is posted to the UI thread.
     */
    public void pinFrequencyFail() {
        logger.info("In MainActivity-->pinFrequencyFail method");
        AppUtil.isConnected = false;
        runOnUiThread(new Runnable() {
            public void run() {
                refreshPingImage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mJobScheduler is set only on the job path, so this branch matches how the loop started;
        // if the loop never started, cancelling the unused timer does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mJobScheduler != null && !isLoginActivity()) {
            AppUtil.cancel(this);
        } else {
            pingFrequencyTimer.cancel();
            pingFrequencyTimer.purge();
        }
        Utils.print("timer cancelled");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver );
    }

    @Override
    public void onNull() {
        logger.info("Calling MainActivity-->onNull method");
        pinFrequencyFail();
    }

    /**
     * Sets both the global and the per-site registration flag, refreshes the indicator and saves
     * the config; write failures are only printed, and the flags keep their new values.
     */
    protected void writeAppData(boolean isRegistered) {
        Constants.IS_REGISTERED = isRegistered;
        AppUtil.getActiveSite().setRegister(isRegistered);
        refreshPingImage();
        try {
            AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
        } catch (XMLToFileWriteException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateGreenTickData() {
        // Starts one GreenTickLoad for each type from 1 to 5; SERIAL_EXECUTOR runs them one after
        // another, and each result returns through onLoad.
        for (int type = 1; type <= 5; type++) {
            try {
                new GreenTickLoad(this, type).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void download(PingResponse response) {
        logger.info("In MainActivity-->download method");
        try {
            logger.info("***** DownloadManager Thread: Running");
            // Skips while site management is open or another download is running. The flag is set
            // before the manager starts, so later responses and timer ticks see it.
            if (isSiteManagementOpen) {
                return;
            }

            if(AppUtil.isDownloading)
                return;


            AppUtil.isDownloading = true;
            Log.d("LoginActivity", "StartTime: " + AppUtil.getCurrentDate());

            DownloadManager downloadManager;

            // The second DownloadManager argument is false only when this preference is set,
            // SystemMatrix.txt and UserMatrix.txt both exist in the active site directory, and the
            // loaded user matrix has at least one user; every other case passes true.
            boolean isChunkCodeImplemented = Utils.getBooleanFromPref(this, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED");
            if (!isChunkCodeImplemented) {
                downloadManager = new DownloadManager(this, true, response);
            } else if(AppUtil.doFileExists(AppUtil.getActiveSiteDirectory(),"SystemMatrix.txt")
                    && AppUtil.doFileExists(AppUtil.getActiveSiteDirectory(),
                    "UserMatrix.txt")  && (AppUtil.userMatrix != null && AppUtil.userMatrix.getUsers() != null && AppUtil.userMatrix.getUsers().size()>0)){
                downloadManager = new DownloadManager(this, false, response);
            }
            else{
                downloadManager = new DownloadManager(this, true, response);
            }
            downloadManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {

            logger.error("An error occurred in MainActivity-->download method, " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        // Marks the device connected; then, on the UI thread, shows the success image, blinks the
        // indicator and calls checkIfRegistered.
        logger.info("In MainActivity-->onSuccess method");
        AppUtil.isConnected = true;
        runOnUiThread(new Runnable() {
            public void run() {
                setPingView(R.drawable.ic_ping_success);
                try {
                    logger.info("MainActivity: Start Downloading, Uploading and Blinking...");
                    refreshPingImage();
                    SearchItemActivity.blinkPingImage();
                    checkIfRegistered();
                } catch (Exception e) {
                    logger.error("An error occurred in MainActivity-->onSuccess method, " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onFail() {
        logger.info("Calling MainActivity-->onFail method");
        pinFrequencyFail();
    }

    protected void checkIfRegistered() {
        // Both tasks use SERIAL_EXECUTOR, which is shared across the process, so they queue behind
        // any GreenTickLoad tasks still waiting. ActiveScheduleInstances runs only outside the
        // login screen and only when a user is logged in.
        CheckForUpdates checkForUpdates = new CheckForUpdates(this);
        checkForUpdates.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        if (!isLoginActivity() && Constants.IS_LOGGED_IN) {
            ActiveScheduleInstances activeScheduleInstances = new ActiveScheduleInstances();
            activeScheduleInstances.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onResponse(PingResponse response) {

        // The validity test is an exact, case-sensitive match on "True". If valid: register when
        // needed, download, and refresh green ticks for a logged-in user. If invalid while
        // registered: unregister, and download only when the chunking preference is off. If
        // invalid and unregistered: only the clock check below runs.
        if (response.getSystemState().getIsValid().equals("True")) {
            if (!Constants.IS_REGISTERED)
                writeAppData(true);
            download(response);
            try {
                if (Constants.IS_LOGGED_IN) {
                    updateGreenTickData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Constants.IS_REGISTERED) {
            writeAppData(false);

            boolean isChunkCodeImplemented = Utils.getBooleanFromPref(this, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED");
            if (!isChunkCodeImplemented)
                download(response);
        }
        try {
            // Every response's UTC timestamp is checked against the device clock; errors are
            // printed and ignored.
            AppUtil.checkDeviceClockOut(response.getSystemState().getTimeStampUTC(), this);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLoad(Tick tick, int type) {
        // Each green-tick result from updateGreenTickData is passed on to AppUtil with its type.
        AppUtil.greenTickLoadhandling(this, tick, type);
    }
}
