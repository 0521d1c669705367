/*
 * The login screen: it asks for camera and location permission, and once that is granted builds
 * the site folder tree, starts the upload service and loads the date, user and system matrices off
 * the main thread. After loading it either downloads missing data, or (when registered) starts the
 * ping timer and closes suspended sessions older than the lifetime limit, or offers registration.
 * The login button checks the clock, validates the typed name and password against the in-memory
 * user matrix, warns about the stored-session queue and then resumes the last unsubmitted task or
 * group, offers suspended items, or opens the main screen. Expired saves are queued by uid in
 * expiredSessions and drained by the onSessionCompleted callback, which dismisses the blocking
 * progress dialog and can restart a pending login. Most state is shared through static fields of
 * AppUtil and Constants.
 */
package principle.suite.three.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.simpleframework.xml.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.RegisterManager;
import principle.suite.three.APICalls.UploadTask;
import principle.suite.three.R;
import principle.suite.three.dialogs.CustomDialog;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.events.StartPing;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.interfaces.ExpiredSession;
import principle.suite.three.interfaces.RegisterListener;
import principle.suite.three.models.RegisterResponse;
import principle.suite.three.models.Site;
import principle.suite.three.observer.RecursiveFileObserver;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.SessionUtils;
import principle.suite.three.service.UploadService;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.CheckCurrentDateTime;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.DateUtils;
import principle.suite.three.utils.ExpiredSessionUtils;
import principle.suite.three.utils.Utils;

/**
 * Extends DownloadActivity, which supplies the toolbar, downloading, ping and app-data helpers
 * used here, and implements ExpiredSession so that ExpiredSessionUtils, built with this activity,
 * can report finished expired saves back through onSessionCompleted.
 */
public class LoginActivity extends DownloadActivity implements ExpiredSession {
    /**
     * Request code sent with the camera and location request in checkPermission and matched in
     * onRequestPermissionsResult.
     */
    private final int READ_PERMISSION = 2342;
    private final int WRITE_PERMISSION = 2344;
    private final int READ_PHONE_STATE = 2347;
    /**
     * Passed unchanged to starPingFrequencyTimerTask on every path that starts the ping timer.
     */
    private int time = 60000;
    private RecursiveFileObserver fileObserver;
    /**
     * Set to this in onCreate before checkPermission runs, because initFolder builds its service
     * intents from it.
     */
    private Context context;
    private EditText pwEditText, usernameEditText;
    private Button loginButton;
    private ImageView logoEye;
    /**
     * Read from the input fields on each login click and consumed by
     * validateUserAndCheckSuspendedTask.
     */
    private String mUserName;
    private String mUserPassword;
    private SharedPreferences pref;
    /**
     * Mirrors a stored preference flag; login is refused with a re-download prompt while it is
     * false.
     */
    private boolean chunkingCodeImplemented;
    /**
     * Replaced for each user inside processExpiredSessions, so after that loop it holds the items
     * of the last user processed, and onSessionCompleted edits and rewrites this same object.
     */
    private SuspendedItems mSuspendedItems = new SuspendedItems();
    /**
     * Uids of sessions handed to ExpiredSessionUtils; onSessionCompleted removes each one, and the
     * progress dialog closes only once the list is empty.
     */
    private ArrayList<String> expiredSessions = new ArrayList<>();
    /**
     * HTML text for the suspended-item dialog, rebuilt on each continueWithLogging call.
     */
    private String message;
    private Reader reader;
    private Serializer serializer;

    /**
     * Stops the matrix-loading dialog from being shown a second time while one is already flagged
     * as showing.
     */
    private boolean dialogShowing;

    /**
     * Created anew on every processExpiredSessions call, shown when the first expired item is
     * saved and dismissed by onSessionCompleted.
     */
    ProgressDialog progressDialog = null;
    /**
     * True while the password is shown as plain text; flipped by the eye icon.
     */
    private boolean showPassword;
    /**
     * Static, so it outlives a single activity instance; onCreate resets it to true and
     * processExpiredSessions clears it when a session expired but the device clock was flagged as
     * wrong.
     */
    private static boolean isExpiredSessionProcessed;
    /**
     * Result of the clock check made before the automatic expired-session pass after loading.
     */
    private boolean isDateError;
    /**
     * Cancelled and purged in onDestroy.
     */
    private Timer pingFrequencyTimer = new Timer();
    private Logger logger = LoggerFactory.getLogger(LoginActivity.class);
    /**
     * Filled by keepScreenOn with an acquired wake lock.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Records whether the watcher has already switched the password field into masked mode, so the
     * switch happens once per non-empty run of text.
     */
    private boolean isPassword;

    /**
     * Builds the screen and wires the listeners. The permission check comes after context is set
     * because it can call initFolder synchronously, and the EventBus registration comes after the
     * views are found so that events can rely on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("In LoginActivity-->onCreate method");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar("");
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setIsLoginActivity(true);
        AppUtil.activityNumber = 0;
        // A fresh screen starts as "processed"; only processExpiredSessions can make a later login
        // click repeat the expiry pass.
        isExpiredSessionProcessed = true;
        showPassword = false;
        dialogShowing = false;
        context = this;

        logger.debug("**********************************************************************************");
        logger.debug("********************************* Login Activity ********************************");
        logger.debug("**********************************************************************************");
        checkPermission();

        pref = getSharedPreferences("applied_principles", MODE_PRIVATE);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        pwEditText = (EditText) findViewById(R.id.pwEditText);
        // The watcher switches the field between plain and masked input as text appears and
        // disappears.
        pwEditText.addTextChangedListener(inputWatcher);
        loginButton = (Button) findViewById(R.id.loginButton);
        logoEye = (ImageView) findViewById(R.id.logo_eye);
        // Default tab for the main screen; the multi-suspended path in showSuspendedItemDialog
        // changes it to 1.
        Constants.CURRENT_TAB = 2;

        try {
            // Eye icon toggle: showing the password removes the transformation method, and hiding
            // it restores the password transformation; either way the caret is moved back to the
            // end of the text and the icon is swapped to match.
            logoEye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (showPassword) {
                            pwEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            pwEditText.setSelection(pwEditText.getText().length());
                            logoEye.setBackground(context.getResources().getDrawable(R.drawable.ic_eye));
                            showPassword = false;
                        } else {
                            pwEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            pwEditText.setTransformationMethod(null);
                            pwEditText.setSelection(pwEditText.getText().length());

                            logoEye.setBackground(context.getResources().getDrawable(R.drawable.eye2));
                            showPassword = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.trace("Setting hardcode username and password, should be removed before final build.");

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login stops at once if CheckCurrentDateTime reports a time error.
                if (CheckCurrentDateTime.hasTimeError((LoginActivity) context))
                    return;
                // When an earlier pass skipped expired sessions because of a clock error and a
                // lifetime limit is set, the pass is rerun with the clock now treated as valid;
                // the login itself then comes from onSessionCompleted once the last queued save
                // reports back.
                if (!isExpiredSessionProcessed && AppUtil.systemMatrix.getDeviceSettings().getSessionLifetimeLimit() > 0) {
                    processExpiredSessions(AppUtil.systemMatrix.getDeviceSettings().getSessionLifetimeLimit(), false);
                } else {
                    onLoginButtonClick();
                }
                // Reset on every click, whichever branch was taken.
                AppUtil.clockOutShown = false;
            }
        });

        // Needed for the two @Subscribe handlers below; it is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);

        logger.info("End LoginActivity-->onCreate method");

        AppUtil.clearOrderObject();
        AppUtil.disableBT();
    }

    /**
     * Compares the installed version code with the version code string in the user matrix, parsed
     * as an int, and shows an update dialog when the installed one is lower. The dialog adds the
     * required version name when the matrix has one. Example: installed 41 with matrix "45" shows
     * the dialog, while matrix "40" shows nothing. A number that cannot be parsed is caught by the
     * outer catch.
     */
    private void appMinimumVersionCheck() {
        try {
            if (AppUtil.userMatrix != null && AppUtil.userMatrix.getVersionCode() != null) {

                // Stays 0 if the package lookup fails, and the check below then skips the
                // comparison entirely.
                int version_code = 0;
                try {
                    version_code = Utils.getAppVersionCode(this);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (version_code > 0) {
                    if (version_code < Integer.parseInt(AppUtil.userMatrix.getVersionCode())) {
                        if (AppUtil.userMatrix.getVersionName() != null)
                            displayDialog(LoginActivity.this.getString(R.string.update_app), LoginActivity.this.getString(R.string.update_app_data) +
                                    LoginActivity.this.getString(R.string.login_act_version) + AppUtil.userMatrix.getVersionName());
                        else
                            displayDialog(LoginActivity.this.getString(R.string.update_app), LoginActivity.this.getString(R.string.update_app_data));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form and chooses a login path. Both fields must be non-empty and the stored
     * initialization flag must be set. Online, an empty or missing user matrix only yields a toast
     * while a download runs, and otherwise the credentials are checked. Offline, the user matrix
     * is read from storage first, and a failed read ends the attempt with a login-failed toast.
     */
    private void onLoginButtonClick() {
        try {
            mUserName = usernameEditText.getText().toString();
            mUserPassword = pwEditText.getText().toString();
            if (mUserName.equals("")) {
                logger.info("Username is null.");
                Toast.makeText(context, getString(R.string.empty_un), Toast.LENGTH_SHORT).show();
                return;

            } else if (mUserPassword.equals("")) {
                logger.info("Password is null.");
                Toast.makeText(context, getString(R.string.empty_pw), Toast.LENGTH_SHORT).show();
                return;

            } else {

                // A false flag means the local data must be downloaded again before anyone can log
                // in, so the user gets a dialog instead.
                chunkingCodeImplemented = Utils.getBooleanFromPref(LoginActivity.this, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED");
                if (!chunkingCodeImplemented) {
                    displayDialog(LoginActivity.this.getString(R.string.update_data), LoginActivity.this.getString(R.string.connect_download_again));
                } else {
                    logger.info("Username and Password is not null, so going to validate these credentials.");
                    if (AppUtil.isNetworkAvailable(context)) {
                        logger.info("Network is available.");
                        // With no users loaded yet there is nothing to check against, so no
                        // validation runs; the toast appears only if a download is in progress.
                        if (AppUtil.userMatrix == null || AppUtil.userMatrix.getUsers() == null || AppUtil.userMatrix.getUsers().size() <= 0) {
                            logger.info("Very first time application running, so fist data will be download and then user will be authenticated.");
                            if (AppUtil.isDownloading)
                                Toast.makeText(context, R.string.downloading_data, Toast.LENGTH_SHORT).show();

                        } else {
                            logger.info("Going to validate the user through online service.");
                            validateUserAndCheckSuspendedTask();
                        }
                    } else {
                        logger.info("Network is not available (offline mode).");

                        // Offline login depends on a user matrix that can be read back from
                        // storage.
                        UserMatrix userMatrix = AppUtil.readUserMatrix();
                        if (userMatrix == null) {
                            Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (userMatrix == null)
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        else {
                            validateUserAndCheckSuspendedTask();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("An error occurred in LoginActivity-->loginButton-->onClick method, " + e.getMessage(), e);
        }
    }

    @Subscribe
    public void onRefreshPing(RefreshPingImage event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPingImage();
            }
        });
    }

    /**
     * Calls onUserInteraction on every resume, so whatever the class chain does on a user touch
     * also runs when the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }

    /**
     * Starts pinging directly on the thread that posted the StartPing event.
     */
    @Subscribe
    public void onDownloadComplete(StartPing event) {
        startPing();
    }


    /**
     * Masks the password field only while it holds text. Example: typing "a" into an empty field
     * sets isPassword and applies the password transformation once; clearing the field to ""
     * resets the flag and the plain input type, so the next character masks it again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only onTextChanged acts; the length of the new text decides the mode.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                isPassword = false;
                pwEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            } else if (!isPassword) {
                isPassword = true;
                pwEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwEditText.setSelection(s.length());
            }
        }

    };

    /**
     * Requests camera, fine location and coarse location together when either camera or fine
     * location is not granted; otherwise folders are set up right away. When permission is
     * requested, setup waits for onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back to onRequestPermissionsResult under READ_PERMISSION.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, READ_PERMISSION);
        } else {
            initFolder();
        }
    }

    /**
     * Runs only after permission is granted. It creates the site folder, then its subfolders, then
     * the TaskSessions and Queue subfolders, and takes the server URL from the active site; any
     * exception there is logged and the remaining steps still run. It then starts the upload
     * service when online and loads the matrices in the background, and the result of that load
     * decides between downloading, processing expired sessions or asking to register.
     */
    private void initFolder() {
        try {
            Site model = AppUtil.getActiveSite();
            createSite(model);
            createFoldersInSite(model.getSiteName());
            createFoldersInTaskSessions();
            createFoldersInQueue();
            // Later calls such as RegisterManager in showRegisterDialog read this server address.
            Constants.SERVER_URL = AppUtil.getActiveSite().getSiteUrl();

            logger.info("Setting Observer....");
        } catch (Exception e) {
            logger.error("An error occurred in creating folders in LoginActivity-->onCreate method, " + e.getMessage(), e);
        }
        if (AppUtil.isNetworkAvailable(this))
        {
            // From Android 8.0 (API 26) a background start must go through startForegroundService;
            // older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                try {
                    Intent serviceIntent = new Intent(context,UploadService.class);
                    startForegroundService(serviceIntent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                startService(new Intent(context, UploadService.class));
            }
        }


        // The matrices are read from files off the main thread; executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<Void, Void, Void>() {
            // The dialog belongs to this task and is nulled in onPostExecute.
            ProgressDialog progressDialogAT = new ProgressDialog(LoginActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    progressDialogAT.setMessage(getString(R.string.login_act_pw));
                    progressDialogAT.setIndeterminate(true);
                    progressDialogAT.setCanceledOnTouchOutside(false);
                    // Only one loading dialog is shown; the flag is cleared when it is dismissed.
                    if (!dialogShowing) {
                        dialogShowing = true;
                        progressDialogAT.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // DateMatrix is always re-read, while UserMatrix and SystemMatrix are re-read only
            // when not yet versioned or when the site has changed.
            @Override
            protected Void doInBackground(Void... params) {
                AppUtil.readMetrix("DateMatrix");
                if (AppUtil.userMatrix.getVersion() == null || AppUtil.siteChanged)
                    AppUtil.readMetrix("UserMatrix");
                if (AppUtil.systemMatrix.getVersion() == null || AppUtil.siteChanged)
                    AppUtil.readMetrix("SystemMatrix");
                try {
                    // Products are loaded only when SystemMatrix.txt exists in the active site
                    // directory and no products are in memory yet.
                    File productFile = new File(AppUtil.getActiveSiteDirectory(), "SystemMatrix.txt");
                    if (productFile.exists())
                        if (AppUtil.systemMatrix.getProducts() == null || AppUtil.systemMatrix.getProducts().size() <= 0)
                            AppUtil.readProductMetrix();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void data) {
                super.onPostExecute(data);
                try {
                    // Dismissing is skipped on a finishing activity, and an
                    // IllegalArgumentException from a detached window is ignored; the reference is
                    // dropped either way.
                    if (progressDialogAT != null && progressDialogAT.isShowing() && !isFinishing()) {
                        progressDialogAT.dismiss();
                        dialogShowing = false;
                    }
                } catch (IllegalArgumentException ignored) {
                } finally {
                    progressDialogAT = null;
                }

                // A download is needed when the network is up and no user matrix exists, or when
                // the matrix has no version or no user list. Example: a loaded matrix with a
                // version but a null user list leads to a download regardless of the network.
                if ((AppUtil.isNetworkAvailable(context) && AppUtil.userMatrix == null)
                        || AppUtil.userMatrix.getVersion() == null || AppUtil.userMatrix.getUsers() == null) {

                    logger.info("Network is available so downloading date, user and system matrix");
                    if (AppUtil.getActiveSite() == null) {
                        Toast.makeText(LoginActivity.this, getString(R.string.please_setup_site), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without an active site nothing can be downloaded, so the user is asked to
                    // set one up and the version check is skipped.
                    startDownloading(true);
                } else if (Constants.IS_REGISTERED) {

                    // Registered devices start pinging and, if a session lifetime limit is set,
                    // close expired sessions, passing along the result of the clock check.
                    starPingFrequencyTimerTask(time);
                    if (AppUtil.systemMatrix != null && AppUtil.systemMatrix.getDeviceSettings().getSessionLifetimeLimit() > 0) {
                        isDateError = CheckCurrentDateTime.hasTimeError(LoginActivity.this);
                        processExpiredSessions(AppUtil.systemMatrix.getDeviceSettings().getSessionLifetimeLimit(), isDateError);
                    }
                    // The site change has been handled by the reload above, so later loads keep
                    // the cached matrices.
                    AppUtil.siteChanged = false;
                } else
                    showRegisterDialog();

                // Reached on every path except the missing-site return.
                appMinimumVersionCheck();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This code will check the suspended task file and complete all the tasks, which exceeds than defined task lifetime
     */
    private void processExpiredSessions(int sessionLifetimeLimit, boolean isDateError) {
        // For every user, suspended sessions and the single temp (last unsubmitted) session are
        // checked by age in days. Example: with a limit of 7, a session dated 9 days ago gives 9 ≥
        // 7 and is expired, while 5 days is kept. If the clock was flagged, nothing is saved and
        // isExpiredSessionProcessed is cleared so the login click redoes the pass. Each save adds
        // a uid to expiredSessions and shows the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_act_ues));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user waits until onSessionCompleted has drained expiredSessions.
        progressDialog.setCancelable(false);

        // With no users loaded, no session is examined and the dialog is never shown.
        UserMatrix userMatrix = AppUtil.userMatrix;
        if (userMatrix != null && userMatrix.getUsers() != null && userMatrix.getUsers().size() > 0) {

            try {
                // A single try wraps every user, so one exception stops the pass for all users
                // after it.
                for (int i = 0; i < userMatrix.getUsers().size(); i++) {
                    String userId = userMatrix.getUsers().get(i).getId();
                    // Reset per user so that a user without a suspended file is not handled with
                    // the previous user's items.
                    mSuspendedItems = new SuspendedItems();
                    if (AppUtil.isSuspendedFileExists(userId)) {
                        mSuspendedItems = AppUtil.readExpiredSuspendedItems(userId);
                        if (mSuspendedItems != null && mSuspendedItems.getTaskSessions() != null &&
                                mSuspendedItems.getTaskSessions().size() > 0) {
                            int countSuspended = mSuspendedItems.getTaskSessions().size();
                            for (int j = 0; j < countSuspended; j++) {

                                TaskSession currentSession = mSuspendedItems.getTaskSessions().get(j);
                                // A result of -1 means the session is skipped.
                                int days = DateUtils.getDaysDifferenceInDates(currentSession.getDate());
                                if (days != -1) {
                                    if (days >= sessionLifetimeLimit) {
                                        // A bad clock makes the age unreliable, so the session is
                                        // only marked as pending instead of being closed.
                                        if (isDateError) {
                                            isExpiredSessionProcessed = false;
                                        } else {
                                            // A standalone task is closed with an end date of now
                                            // and the user-expired status, then saved with its
                                            // template checks and its answers; a group is read
                                            // from its file and saved whole.
                                            if (!currentSession.isGroup()) {
                                                SuspendTask fetchedSuspedSession = AppUtil.readExpiredSuspendedTask(currentSession.getUid());
                                                if (fetchedSuspedSession != null) {
                                                    principle.suite.three.output.parsing.upload.TaskSession taskSession = fetchedSuspedSession.getUploadTaskSession();
                                                    taskSession.setEndDate(AppUtil.getCurrentDate());
                                                    taskSession = SessionUtils.setUserExpiredStatus(taskSession);
                                                    ArrayList<Check> checks = fetchedSuspedSession.getTaskTemplate().getChecks();
                                                    ArrayList<Answer> answers = taskSession.getAnswers();
                                                    ExpiredSessionUtils expiredSessionUtils = new ExpiredSessionUtils(this);
                                                    expiredSessionUtils.saveExpiredTask(taskSession, checks, answers, null, userId, true);
                                                    // Queued by task uid; onSessionCompleted must report
                                                    // the same uid before the dialog can close.
                                                    expiredSessions.add(taskSession.getUid());
                                                    if (!progressDialog.isShowing()) {
                                                        progressDialog.show();
                                                    }
                                                }
                                            } else {
                                                // Group sessions are read from the path stored in
                                                // the suspended entry.
                                                TaskGroup groupSession = AppUtil.readTaskGroup(currentSession.getFileNameWithPath(), true, true);
                                                if (groupSession != null) {
                                                    ExpiredSessionUtils expiredSessionUtils = new ExpiredSessionUtils(this);
                                                    expiredSessionUtils.saveExpiredGroup(groupSession, userId, true);
                                                    expiredSessions.add(groupSession.getSessionInfo().getUid());
                                                    if (!progressDialog.isShowing()) {
                                                        progressDialog.show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The temp record holds at most one session per user and uses the same age
                    // rule, but it is saved with false as the last argument where the
                    // suspended-file saves pass true.
                    if (AppUtil.isTempSuspendedFileExists(userId)) {
                        TaskSession currentTempSession = AppUtil.readTempSuspendedItems(userId);
                        if (currentTempSession != null) {
                            int days = DateUtils.getDaysDifferenceInDates(currentTempSession.getDate());
                            if (days != -1) {
                                if (days >= sessionLifetimeLimit) {
                                    if (isDateError) {
                                        isExpiredSessionProcessed = false;
                                    } else {
                                        // Three cases follow: a standalone task (not a group and
                                        // an empty group id), a whole group (group flag set and
                                        // group id present), and otherwise a task inside a group.
                                        if (!currentTempSession.isGroup() && currentTempSession.getGroupId().isEmpty()) {
                                            SuspendTask fetchedSuspedSession = AppUtil.readTempSuspendedTask(currentTempSession.getFileNameWithPath());
                                            if (fetchedSuspedSession != null) {
                                                principle.suite.three.output.parsing.upload.TaskSession taskSession = fetchedSuspedSession.getUploadTaskSession();
                                                taskSession.setEndDate(AppUtil.getCurrentDate());
                                                taskSession = SessionUtils.setUserExpiredStatus(taskSession);
                                                ArrayList<Check> checks = fetchedSuspedSession.getTaskTemplate().getChecks();
                                                ArrayList<Answer> answers = taskSession.getAnswers();
                                                ExpiredSessionUtils expiredSessionUtils = new ExpiredSessionUtils(this);
                                                expiredSessionUtils.saveExpiredTask(taskSession, checks, answers, null, userId, false);
                                                expiredSessions.add(taskSession.getUid());
                                                if (!progressDialog.isShowing()) {
                                                    progressDialog.show();
                                                }
                                            }
                                        } else {
                                            // The group session file is found by group id, then
                                            // re-read through AppUtil.readTaskGroup using the uid
                                            // from that file.
                                            if (currentTempSession.getGroupId() != null && !currentTempSession.getGroupId().isEmpty() && currentTempSession.isGroup()) {
                                                TaskGroup GSession = ReaderWriter.readGSessionFile(ReaderWriter.getGroupSessionPath(currentTempSession.getGroupId()));
                                                if(GSession !=null) {
                                                    TaskGroup groupSession = AppUtil.readTaskGroup(ReaderWriter.getGroupSessionPath(GSession.getSessionInfo().getUid()).getAbsolutePath(), false, true);
                                                    if (groupSession != null) {
                                                        ExpiredSessionUtils expiredSessionUtils = new ExpiredSessionUtils(this);
                                                        expiredSessionUtils.saveExpiredGroup(groupSession, userId, false);
                                                        expiredSessions.add(groupSession.getSessionInfo().getUid());
                                                        if (!progressDialog.isShowing()) {
                                                            progressDialog.show();
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A task inside a group needs both its own suspended
                                                // file and the group session file; if either is
                                                // missing, nothing is saved.
                                                SuspendTask fetchedSuspedSession = SessionUtils.readsuspendedGroupTask(ReaderWriter.getGroupTaskSuspendedPath(currentTempSession.getGroupId(), currentTempSession.getUid()));
                                                TaskGroup GSession = ReaderWriter.readGSessionFile(ReaderWriter.getGroupSessionPath(currentTempSession.getGroupId()));
                                                if (fetchedSuspedSession != null && GSession != null) {
                                                    principle.suite.three.output.parsing.upload.TaskSession taskSession = fetchedSuspedSession.getUploadTaskSession();
                                                    taskSession.setEndDate(AppUtil.getCurrentDate());
                                                    taskSession = SessionUtils.setUserExpiredStatus(taskSession);
                                                    ArrayList<Check> checks = fetchedSuspedSession.getTaskTemplate().getChecks();
                                                    ArrayList<Answer> answers = taskSession.getAnswers();
                                                    ExpiredSessionUtils expiredSessionUtils = new ExpiredSessionUtils(this);
                                                    expiredSessionUtils.writeGroupTask(fetchedSuspedSession, taskSession, checks, answers, GSession, userId);
                                                    // Queued under the group's uid, not the task's, so
                                                    // completion is expected under the group uid.
                                                    expiredSessions.add(GSession.getSessionInfo().getUid());
                                                    if (!progressDialog.isShowing()) {
                                                        progressDialog.show();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Users after the failing one are not processed, and any dialog already shown
                // stays up until onSessionCompleted drains the queue.
                e.printStackTrace();
            }
        }

    }

    /**
     * Callback for each finished expired save. A session still stored in the suspended file has
     * its resources deleted and its entry removed from mSuspendedItems, and the file is rewritten;
     * otherwise the file named by fileName is deleted. The uid then leaves expiredSessions, and
     * the last one dismisses the dialog, restarts a login that was waiting on the pass, marks the
     * pass done and starts the upload service.
     */
    @Override
    public void onSessionCompleted(String taskSessionUid, String fileName, Boolean isExistInStorage) {
        if (isExistInStorage &&
                mSuspendedItems != null) {
            try {
                // Resources are deleted before the entry is removed from the list.
                UploadTask.deleteResources(taskSessionUid);
                // Every entry whose uid matches is removed from the in-memory list before it is
                // written back.
                for (int i = 0; i < mSuspendedItems.getTaskSessions().size(); i++) {
                    if (mSuspendedItems.getTaskSessions().get(i).getUid().equals(taskSessionUid))
                        mSuspendedItems.getTaskSessions().remove(i);
                }
                //Write suspended items array-list to file
                AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"), fileName, mSuspendedItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(!isExistInStorage){
            // The session is not kept in the suspended list, so only the file named by fileName is
            // deleted.
            SuspendedItems.delete(fileName);
        }
        // Removes the completed uid so the emptiness check below can tell when every queued save
        // has finished.
        if (expiredSessions.size() > 0) {
            for (int i = 0; i < expiredSessions.size(); i++) {
                if (expiredSessions.get(i).equals(taskSessionUid)) {
                    expiredSessions.remove(i);
                }
            }
        }

        // The dialog check makes sure only the first completion that empties the list runs the
        // follow-up steps.
        if (expiredSessions.size() == 0 && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // A false flag means this pass was started by a login click, so the login is carried
            // out now.
            if (!isExpiredSessionProcessed)
                onLoginButtonClick();
            isExpiredSessionProcessed = true;
            // Started with plain startService here, unlike the version-dependent start in
            // initFolder.
            startService(new Intent(LoginActivity.this, UploadService.class));
        }
    }

    /**
     * Offers device registration, unless the activity is already finishing and a dialog could not
     * be shown.
     */
    private void showRegisterDialog() {
        if (isFinishing())
            return;

        AppUtil.showAlertBox(this, getString(R.string.login_act_reg), getString(R.string.invalid_registration),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Registration runs on the thread pool; its outcome arrives through
                        // listener below.
                        RegisterManager registerManager = new RegisterManager(LoginActivity.this.context, Constants.SERVER_URL, listener);
                        // Passes the current registration flag so the manager can compare it with
                        // the server's answer.
                        registerManager.setLastState(Constants.IS_REGISTERED);
                        registerManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining registration still starts the ping timer.
                        starPingFrequencyTimerTask(time);

                    }
                }, false);
    }

    /**
     * Handles the registration outcomes. Success stores the new identity and writes the app data;
     * fail, no-licence and expired show an alert when the activity is not finishing and clear
     * IS_REGISTERED. Each of these four starts the ping timer.
     */
    private RegisterListener listener = new RegisterListener() {

        @Override
        public void onSuccess(String response) {
            Toast.makeText(LoginActivity.this, getString(R.string.login_act_dr), Toast.LENGTH_SHORT).show();
            RegisterResponse model = RegisterResponse.loadXml(response);
            logger.debug("Response: " + model);
            // The site device id arrives as text in the XML response and is parsed to an int
            // before storing; a non-numeric value throws here.
            AppUtil.getActiveSite().setSiteDeviceID(Integer.parseInt(model.getSiteDeviceID()));
            AppUtil.getActiveSite().setRegistrationCode(model.getRegistrationCode());
            writeAppData(true);
            starPingFrequencyTimerTask(time);
        }

        @Override
        public void onFail(int why) {
            String msg = getString(R.string.fail_msg);
            logger.info("Displaying alert: " + msg);
            if (!isFinishing())
                AppUtil.showAlertBox(LoginActivity.this, getString(R.string.login_act_reg), msg);
            Constants.IS_REGISTERED = false;
            starPingFrequencyTimerTask(time);
        }

        @Override
        public void onNull(int stateChange) {
            // Registered only when stateChange is exactly 1, and no ping timer is started on this
            // path.
            Constants.IS_REGISTERED = stateChange == 1;
        }

        @Override
        public void onNoLicences(int stateChange) {
            String msg = getString(R.string.noLicenses_msg);
            logger.info("Displaying alert: " + msg);
            if (!isFinishing())
                AppUtil.showAlertBox(LoginActivity.this, getString(R.string.login_act_reg), msg);
            Constants.IS_REGISTERED = false;
            starPingFrequencyTimerTask(time);
        }

        @Override
        public void onExpired(int stateChange) {
            String msg = getString(R.string.expired_msg);
            logger.info("Displaying alert: " + msg);

            if (!isFinishing()) {
                AppUtil.showAlertBox(LoginActivity.this, getString(R.string.login_act_reg), msg);
            }
            Constants.IS_REGISTERED = false;
            starPingFrequencyTimerTask(time);
        }
    };

    /**
     * This function used to redirect the user to main screen
     */
    public void gotoMainScreen() {
        // Starts MainActivity and finishes this screen; overridePendingTransition must follow
        // startActivity directly to apply the custom animations.
        logger.info("In LoginActivity-->gotoMainScreen method");
        context.startActivity(new Intent(context, MainActivity.class));
        overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        ((android.app.Activity) context).finish();
        logger.info("End LoginActivity-->gotoMainScreen method");
    }

    /**
     * Creates the site's folder under the parent directory only if it is absent; any exception is
     * logged and the activity is finished, although the caller carries on.
     */
    private void createSite(Site site) {
        try {
            logger.info("In LoginActivity-->createSite method");
            if (!new File(AppUtil.getParentDirectory(), site.getSiteName()).exists()) {
                AppUtil.createFolder(AppUtil.getParentDirectory(), site.getSiteName());
            }
        } catch (Exception e) {
            logger.error("An error occurred in creating site: " + e.getMessage(), e);
            finish();
        }
        logger.info("End LoginActivity-->createSite method");
    }

    /**
     * Unregistering stops EventBus from keeping and calling this destroyed activity, and cancel
     * followed by purge drops the ping timer's scheduled tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        pingFrequencyTimer.cancel();
        pingFrequencyTimer.purge();
    }

    /**
     * Ensures the five fixed subfolders of the active site exist, creating only those that are
     * missing, so repeated calls do nothing to existing folders. Failures to create are logged but
     * not thrown, and a null site directory only logs.
     */
    private void createFoldersInSite(String site) throws Exception {

        logger.info("In LoginActivity-->createFoldersInSite method");

        File activeSiteDirectory = AppUtil.getActiveSiteDirectory();
        try {
            if (activeSiteDirectory != null) {

                logger.info("createFoldersInSite(): activeSiteDirectory not null");

                if (!new File(activeSiteDirectory, "TaskImages").exists()) {
                    boolean isCreated = AppUtil.createFolder(activeSiteDirectory, "TaskImages");
                    if (isCreated) {
                        logger.info("createFoldersInSite(): TaskImages created.");
                    } else {
                        logger.info("createFoldersInSite(): TaskImages not created.");
                    }
                }
                if (!new File(activeSiteDirectory, "ProductImages").exists()) {
                    boolean isCreated = AppUtil.createFolder(activeSiteDirectory, "ProductImages");
                    if (isCreated) {
                        logger.info("createFoldersInSite(): ProductImages created.");
                    } else {
                        logger.info("createFoldersInSite(): ProductImages not created.");
                    }
                }
                // The Queue and Current subfolders are checked whether or not TaskSessions was
                // just created, so an existing but incomplete tree is repaired.
                if (!new File(activeSiteDirectory, "TaskSessions").exists()) {
                    boolean isCreated = AppUtil.createFolder(activeSiteDirectory, "TaskSessions");
                    if (isCreated) {
                        logger.info("createFoldersInSite(): TaskSessions created.");
                        createFoldersInTaskSessions();
                    } else {
                        logger.info("createFoldersInSite(): TaskImages not created.");
                    }
                } else {
                    logger.info("createFoldersInSite(): TaskSessionDirectory exists. Checking and creating Queue and Current Folders");
                    createFoldersInTaskSessions();
                }
                if (!new File(activeSiteDirectory, "TaskTemplates").exists()) {
                    boolean isCreated = AppUtil.createFolder(activeSiteDirectory, "TaskTemplates");
                    if (isCreated) {
                        logger.info("createFoldersInSite(): TaskTemplates created.");
                    } else {
                        logger.info("createFoldersInSite(): TaskTemplates not created.");
                    }
                }
                if (!new File(activeSiteDirectory, "ProductMatrix").exists()) {
                    boolean isCreated = AppUtil.createFolder(activeSiteDirectory, "ProductMatrix");
                    if (isCreated) {
                        logger.info("createFoldersInSite(): ProductMatrix created.");
                    } else {
                        logger.info("createFoldersInSite(): ProductMatrix not created.");
                    }
                }
            } else {
                logger.info("createFoldersInSite(): activeSiteDirectory null. Could not create folders");
            }
        } catch (Exception e) {
            logger.error("An error occurred in LoginActivity-->createFoldersInSite method, " + e.getMessage(), e);
            e.printStackTrace();
        }
        logger.info("End LoginActivity-->createFoldersInSite method");
    }

    /**
     * Only READ_PERMISSION is handled, and only the first result, which is the camera, decides the
     * outcome. A grant runs initFolder, and a denial that may still show a rationale asks again. A
     * permanent denial leaves folders, service and matrices unloaded on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initFolder();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    checkPermission();
                }
                break;
        }

    }

    /**
     * Hides the scheduling entry from the menu built by the superclass; the return value of super
     * is kept.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = super.onCreateOptionsMenu(menu);
        MenuItem schedulingMenuItem = menu.findItem(R.id.action_scheduling);
        schedulingMenuItem.setVisible(false);
        return success;
    }

    /**
     * The site entry opens site management and closes this screen, but only when no download is
     * running; other items are left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemSelected = item.getItemId();

        if (itemSelected == R.id.action_site) {
            if (!AppUtil.isDownloading) {
                // Inherited flag, set before the site screen opens.
                isSiteManagementOpen = true;
                ActivityUtils.startSiteActivity((Activity) context, true);
                finish();
            } else
                Toast.makeText(context, R.string.downloading_data, Toast.LENGTH_SHORT).show();

        } else {
            return super.onOptionsItemSelected(item);
        }

        // The site item counts as handled even when the downloading toast was shown instead.
        return true;
    }

    /**
     * Creates the Queue and Current folders under TaskSessions when missing; a null directory or
     * an exception is only logged.
     */
    private void createFoldersInTaskSessions() throws PackageManager.NameNotFoundException {

        logger.info("In LoginActivity-->createFoldersInTaskSessions method");
        try {
            File taskSessionDirectory = AppUtil.getTaskSessionDirectory();
            if (taskSessionDirectory != null) {
                if (!new File(taskSessionDirectory, "Queue").exists()) {
                    boolean isCreated = AppUtil.createFolder(taskSessionDirectory, "Queue");
                    if (isCreated) {
                        logger.info("createFoldersInTaskSessions: Queue created.");
                    } else {
                        logger.info("createFoldersInTaskSessions: Queue not created.");
                    }
                }
                if (!new File(taskSessionDirectory, "Current").exists()) {
                    boolean isCreated = AppUtil.createFolder(taskSessionDirectory, "Current");
                    if (isCreated) {
                        logger.info("createFoldersInTaskSessions: Current created.");
                    } else {
                        logger.info("createFoldersInTaskSessions: Current not created.");
                    }
                }
            } else {
                logger.info("createFoldersInTaskSessions: activeSiteDirectory null. Could not create folders");
            }
        } catch (Exception e) {
            logger.error("An error occurred in LoginActivity-->createFoldersInTaskSessions method, " + e.getMessage(), e);
        }
        logger.info("End LoginActivity-->createFoldersInTaskSessions method");
    }

    /**
     * Creates the Tasks and Groups folders under the queue directory when missing, with the same
     * log-only handling as the other folder helpers.
     */
    public void createFoldersInQueue() {
        logger.info("In LoginActivity-->createFoldersInQueue method");

        try {
            File queueDirectory = AppUtil.getQueueDirectory();
            if (queueDirectory != null) {
                if (!new File(queueDirectory, "Tasks").exists()) {
                    boolean isCreated = AppUtil.createFolder(queueDirectory, "Tasks");
                    if (isCreated) {
                        logger.info("createFoldersInQueue: Tasks created.");
                    } else {
                        logger.info("createFoldersInQueue: Tasks not created.");
                    }
                }

                if (!new File(queueDirectory, "Groups").exists()) {
                    boolean isCreated = AppUtil.createFolder(queueDirectory, "Groups");
                    if (isCreated) {
                        logger.info("createFoldersInQueue: Groups created.");
                    } else {
                        logger.info("createFoldersInQueue: Groups not created.");
                    }
                }

            } else {
                logger.info("createFoldersInQueue: task session directory null. Could not create folders");
            }
        } catch (Exception e) {
            logger.error("An error occurred in LoginActivity-->createFoldersInQueue method, " + e.getMessage(), e);
        }

        logger.info("In LoginActivity-->createFoldersInQueue method");
    }

    /**
     * Asks whether to go on with suspended work. With isOneTask the single entry is resumed
     * directly; otherwise the main screen opens on tab 1. "No" opens the main screen.
     */
    private void showSuspendedItemDialog(String title, String message, final boolean isOneTask) {
        logger.info("In LoginActivity-->showSuspendedItemDialog method");

        CustomDialog dialog = new CustomDialog(context, new CustomListener() {
            @Override
            public void onYes() {
                try {
                    // An unregistered device cannot resume, so it goes straight to the main
                    // screen.
                    if (!Constants.IS_REGISTERED) {
                        Toast.makeText(LoginActivity.this, getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();
                        gotoMainScreen();
                        return;
                    }

                    // The single-task case relies on AppUtil.suspendedItems holding exactly one
                    // session at index 0, as continueWithLogging ensures.
                    if (isOneTask) {
                        AppUtil.itemTitle = AppUtil.suspendedItems.getTaskSessions().get(0).getItemTitle();

                        // An empty group id means a standalone task.
                        if (AppUtil.suspendedItems.getTaskSessions().get(0).getGroupId().isEmpty()) {
                            Intent intent = new Intent(context, StartTaskActivity.class);
                            intent.putExtra("is_task_suspended", true);
                            // The main screen starts first, so the task screen opens above it.
                            gotoMainScreen();
                            startActivity(intent);
                        } else {
                            // The group entry is taken out of the suspended list and the file is
                            // rewritten before the group resumes, so it is not offered again.
                            TaskSession taskSession = AppUtil.suspendedItems.getTaskSessions().get(0);
                            AppUtil.suspendedItems.getTaskSessions().remove(0);
                            AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));
                            ActivityUtils.resumeTaskGroup(context, taskSession, true);
                        }
                        finish();
                    } else {
                        // Tab 1 is selected for the main screen when several items are suspended.
                        Constants.CURRENT_TAB = 1;
                        gotoMainScreen();
                    }
                } catch (Exception e) {
                    logger.error("An error occurred in LoginActivity-->showSuspendedItemDialog-->onYes method, " + e.getMessage(), e);
                }
            }

            // Opens the main screen without resuming anything.
            @Override
            public void onNo() {

                try {
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                } catch (Exception e) {
                    logger.error("An error occurred in LoginActivity-->showSuspendedItemDialog-->onNo method, " + e.getMessage(), e);
                }
            }
        }, title, message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers to resume the last unsubmitted task or group. The title uses the task name and item
     * title when a task is present, otherwise the group name. The dialog's only button is the
     * negative one, labelled yes, and dismissing the dialog leaves the user on this screen.
     */
    private void showResumedDialog(final TaskSession taskSession, final TaskGroup taskGroup) {
        String gName = taskSession != null ? taskSession.getTaskName() + " \n\n" + taskSession.getItemTitle() : taskGroup.getName();
        String message = gName + "\n\n" + getString(R.string.login_act_res);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(getString(R.string.login_act_tr))
                .setCancelable(true)
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The item title is taken from the task session before any branch
                                // runs.
                                AppUtil.itemTitle = taskSession.getItemTitle();
                                // A task with no group id reopens StartTaskActivity from its saved
                                // file path.
                                if (taskSession != null && taskSession.getGroupId().isEmpty()) {
                                    Intent intent = new Intent(context, StartTaskActivity.class);
                                    intent.putExtra("is_task_resumed", true);
                                    intent.putExtra("is_task_suspended", true);
                                    intent.putExtra("is_login_resumed", true);
                                    intent.putExtra("rFPath", taskSession.getFileNameWithPath());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // A non-group task inside a loaded group resumes that task
                                    // within the group; any other case resumes the group itself,
                                    // using the type fields of the task.
                                    if (taskSession != null && taskGroup != null && !taskSession.isGroup()) {
                                        ActivityUtils.resumeTaskGroupTaskActivity(context, taskSession.getUid(), taskGroup, taskSession.getTaskType(), taskSession.getTaskTypeId(), true);
                                        finish();
                                    } else {
                                        ActivityUtils.resumeTaskGroup(context, taskGroup, taskSession.getTaskType(), taskSession.getTaskTypeId(), true);
                                        finish();
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Checks credentials, then compares the stored-session queue against the halt and warning
     * limits. Example: with limit 50, warning 40 and queue 45, a warning showing 45 appears and OK
     * continues the login; with queue 50 the halt message appears and OK logs in straight to the
     * main screen, skipping the tick update and resume checks; with queue 30 no dialog appears.
     */
    private void validateUserAndCheckSuspendedTask() throws Exception {
        logger.info("In LoginActivity-->validateUserAndCheckSuspendedTask method");
        // Returns null when users exist but none match, and otherwise one of the two resource
        // strings compared below.
        String status = isValidCredential(mUserName, mUserPassword);
        logger.debug("Response of isValidCredential: " + status);
        // The comparisons below work because isValidCredential returns these same resource
        // strings.
        if (status == null) {
            Toast.makeText(this, getString(R.string.login_act_lfu), Toast.LENGTH_SHORT).show();
        } else if (status.equalsIgnoreCase(getString(R.string.login_act_ul))) {
            Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
        } else if (status.equalsIgnoreCase(getString(R.string.login_act_sl))) {
            logger.info("User login successfully! going to show list of suspended tasks (if any).");
            final String statusA = status;
            logger.info("Going to check the suspended task items from file.");
            String warningMsg = null;
            int warningLevel = R.drawable.fail_icon;

            // The halt limit is checked first, so a queue at or above both limits shows only the
            // halt message.
            if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit()
                    <= ReaderWriter.getTotalQueueSize()) {
                warningMsg = getResources().getString(R.string.session_halt_warning);
                warningLevel = R.drawable.fail_icon;
            } else if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionWarningLimit()
                    <= ReaderWriter.getTotalQueueSize()) {
                warningMsg = String.format(getResources().getString(R.string.session_limit_warning),
                        ReaderWriter.getTotalQueueSize());
                warningLevel = R.drawable.ic_problem;
            }

            if (warningMsg != null) {

                // Halt is told apart from the warning by comparing the message with the halt text.
                final boolean isHalt = warningMsg.equals(getResources().getString(R.string.session_halt_warning));
                new AlertDialog.Builder(this)
                        .setMessage(warningMsg)
                        .setTitle(getString(R.string.stored_sessions))
                        .setIcon(warningLevel)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.login_act_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Halt loads suspended items and marks the user logged in,
                                        // but skips the tick update and the resume checks in
                                        // continueWithLogging.
                                        if (isHalt) {
                                            if (AppUtil.checkIfSuspendItemsFileExists())
                                                AppUtil.readSuspendedItems();
                                            Constants.IS_LOGGED_IN = true;
                                            gotoMainScreen();
                                        } else {
                                            continueWithLogging(statusA);
                                        }
                                    }
                                }).show();

            } else {
                continueWithLogging(status);
            }
        }
        logger.info("End LoginActivity-->validateUserAndCheckSuspendedTask method");
    }

    /**
     * Shows an uncancelable alert with the problem icon and an OK button that only closes it.
     */
    private void displayDialog(String title, String message) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(title)
                .setIcon(R.drawable.ic_problem)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.login_act_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }


    /**
     * Rewrites one comma-separated preference value, putting the active user's id before each
     * entry that splits into exactly three '+' parts. Example: "a+b+c,u+a+b+c" becomes
     * "<id>+a+b+c,u+a+b+c," since the four-part entry is left alone. Running it again leaves the
     * tagged entries unchanged, and String.split drops the trailing empty piece, so commas do not
     * pile up.
     */
    private void updateTickDate(String tickPrefKeyName) {
        String newString = "";
        try {
            // An empty stored value is skipped and nothing is written back.
            if (!Utils.getStringFromPref(context, tickPrefKeyName).equalsIgnoreCase("")) {
                String dateString = Utils.getStringFromPref(context, tickPrefKeyName);
                if (dateString != null && !dateString.equalsIgnoreCase("")) {
                    String[] dateArray = dateString.split(",");
                    for (int index = 0; index < dateArray.length; index++) {
                        // '+' is escaped because split takes a regular expression.
                        String[] data = dateArray[index].split("\\+");
                        // entries without a user id get the active user's id prepended
                        if (data.length == 3) {
                            newString += AppUtil.activeUser.getId() + "+" + dateArray[index] + ",";
                        } else {
                            newString += dateArray[index] + ",";
                        }
                    }
                    // The rebuilt string ends with a comma after the last entry.
                    Utils.insertStringInPref(context, tickPrefKeyName, newString);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies updateTickDate to the five period keys, daily through yearly, after the active user
     * has been set by a successful login.
     */
    private void addUserIdToGreenTicks() {
        int index = 0;
        try {
            // The index only walks through the five keys in a fixed order.
            for (index = 0; index < 5; index++) {
                if (index == 0)
                    updateTickDate("DAILY_TASK");
                else if (index == 1)
                    updateTickDate("WEEKLY_TASK");
                else if (index == 2)
                    updateTickDate("MONTHLY_TASK");
                else if (index == 3)
                    updateTickDate("QUARTERLY_TASK");
                else if (index == 4)
                    updateTickDate("YEARLY_TASK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a successful login. It loads suspended items, marks the user logged in, tags tick
     * entries with the user id and then chooses where to go: a restorable last task or group wins,
     * then the count of suspended sessions decides between the main screen, the single-item dialog
     * and the multi-item dialog.
     */
    private void continueWithLogging(String status) {
        final String statusA = status;


        // Fills AppUtil.suspendedItems, whose size is checked below.
        if (AppUtil.checkIfSuspendItemsFileExists()) {
            logger.info("Yes, suspended items found.");
            AppUtil.readSuspendedItems();
        }

        // Set before any dialog, so the user counts as logged in even while a resume or suspended
        // dialog is open.
        Constants.IS_LOGGED_IN = true;
        // Needs AppUtil.activeUser, set by isValidCredential just before.
        addUserIdToGreenTicks();
        Toast.makeText(this, statusA, Toast.LENGTH_SHORT).show();

        // If last time, last task/group not submitted, so restoring it
        TaskSession lastSavedTask = AppUtil.readTempSuspendedItems();

        // A group is looked up only when the last task carries a group id.
        TaskGroup lastSavedGroup = null;
        if(lastSavedTask != null && lastSavedTask.getGroupId() != null && !lastSavedTask.getGroupId().isEmpty())
            lastSavedGroup = ReaderWriter.readGSessionFile(ReaderWriter.getGroupSessionPath(lastSavedTask.getGroupId()));
        // A non-group task whose saved file is gone cannot be resumed, so its temp record is
        // deleted.
        if(lastSavedTask !=null && !lastSavedTask.isGroup() && lastSavedTask.getFileNameWithPath() !=null && !new File(lastSavedTask.getFileNameWithPath()).exists()){

            SuspendedItems.delete(lastSavedTask.getUser());
            lastSavedTask = null;
            // Resuming the group takes the type and item of its task, which went with the task.
            lastSavedGroup = null;
        }
        // Restoring takes priority and ends the method; the suspended list is not offered in the
        // same pass.
        if (lastSavedTask != null || lastSavedGroup != null) {
            logger.info("Yes, last task restored.");
            showResumedDialog(lastSavedTask, lastSavedGroup);
            return;
        }

        // Zero sessions goes to the main screen, exactly one gets the single-item dialog and more
        // than one gets the dialog that shows the count.
        if (AppUtil.suspendedItems.getTaskSessions() != null && AppUtil.suspendedItems.getTaskSessions().size() == 0) {
            logger.info("Suspended task list size is zero, so loading main screen.");
            gotoMainScreen();
        } else if (AppUtil.suspendedItems.getTaskSessions() != null && AppUtil.suspendedItems.getTaskSessions().size() == 1) {
            logger.info("Suspended task list size is one, so displaying alert.");

            // Built as HTML, presumably for CustomDialog to render; the single-item case carries
            // no count.
            message = "<html><body>" +
                    "<div>" +
                    getString(R.string.login_act_htm1) +
                    "</div></br>" +
                    getString(R.string.login_act_htm2) +
                    "</body></html>";
            showSuspendedItemDialog("Active Task", message, true);

        } else {
            logger.info("Suspended task list size is more than one, so displaying alert.");

            message = "<html><body>" +
                    "<div>" +
                    getString(R.string.login_act_htm3) + " " + AppUtil.suspendedItems.getTaskSessions().size() + " " + getString(R.string.login_act_htm4) +

                    "</div></br>" +
                    getString(R.string.login_act_htm5) +
                    "</body></html>";
            showSuspendedItemDialog("", message, false);
        }
    }

    /**
     * Acquires a screen-dim wake lock with no timeout and keeps it in mWakeLock; it stays held
     * until it is released through that field.
     */
    public void keepScreenOn() {
        logger.info("In MainActivity-->keepScreenOn method");
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        logger.info("End MainActivity-->keepScreenOn method");
    }

    /**
     * Finds the first user whose name matches case-insensitively and whose password matches
     * exactly; that match becomes the active user and the success string is returned. Example:
     * stored "Tech1" and "x9" accepts typed "tech1" and "x9" but rejects "Tech1" and "X9". An
     * empty user list returns the other status string.
     */
    public String isValidCredential(String username, String password) {

        if (AppUtil.userMatrix.getUsers().size() > 0) {
            for (User user : AppUtil.userMatrix.getUsers()) {
                String storedUserId = user.getName();
                // Only the user name ignores case; the password must match exactly.
                if (storedUserId.equalsIgnoreCase(username) && user.getPassword().equals(password)) {
                    Constants.USER_NAME = user.getName();
                    AppUtil.activeUser = user;
                    return getString(R.string.login_act_sl);
                }
            }
        } else return getString(R.string.login_act_ul);

        // Users exist but none matched; the caller shows the login-failed toast for null.
        return null;
    }
}
