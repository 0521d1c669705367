package principle.suite.three;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import principle.suite.three.activity.DownloadActivity;
import principle.suite.three.activity.LoginActivity;
import principle.suite.three.activity.MainActivity;
import principle.suite.three.activity.SplashActivity;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;
import stubserver.StubServer;

/**
 * For the start tests and the start try: the server stand-in on a free loopback port, the device's
 * configuration file, waiting for the app's background work, and the walk from the launcher
 * through the login to the main menu.
 */
public class StartFixture {

    /** A device that Devices.xml of the stand-in lists as registered (SiteDeviceID 1). */
    public static final String REGISTERED_UID = "0f6a1c2e-5b7d-4e8f-9a10-2b3c4d5e6f70";

    public final Application app = RuntimeEnvironment.getApplication();
    public StubServer server;
    public File dataDir;
    private final List<ActivityController<?>> started = new ArrayList<>();

    public StartFixture() throws Exception {
        resetAppState();
        // A copy of the site's data, which a test may change.
        Path data = Files.createTempDirectory("stubserver-data");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(file))
                    Files.copy(file, Files.createDirectories(data.resolve(source.relativize(file)).getParent()).resolve(file.getFileName()));
            }
        }
        dataDir = data.toFile();
        server = new StubServer(0, dataDir, Files.createTempDirectory("stubserver-state").toFile());
    }

    /** The process-wide state a fresh start of the app has. */
    private static void resetAppState() {
        AppUtil.configObj = null;
        AppUtil.userMatrix = new UserMatrix();
        AppUtil.systemMatrix = new SystemMatrix();
        AppUtil.suspendedItems = new SuspendedItems();
        AppUtil.products.clear();
        AppUtil.activeUser = null;
        AppUtil.isDownloading = false;
        AppUtil.isConnected = false;
        AppUtil.isBrokerActive = false;
        AppUtil.siteChanged = false;
        Constants.IS_REGISTERED = false;
        Constants.IS_LOGGED_IN = false;
        Constants.IS_TESTING = false;
        Constants.IS_REGISTERING = false;
        Constants.SERVER_URL = null;
        DownloadActivity.isSiteManagementOpen = false;
    }

    /** Writes APPDAConfig.txt the way the device and site screens do, and leaves it unread. */
    public void writeConfig(String deviceUid, boolean registered) throws Exception {
        Settings settings = new Settings();
        settings.setDeviceUUID(deviceUid);
        settings.setDeviceType(10);
        settings.setDescription("Kitchen tablet");
        settings.setSerialNumber("SN-1");
        ArrayList<Site> sites = new ArrayList<>();
        Site site = new Site();
        site.setSiteName("Store");
        site.setSiteUrl(server.getSiteUrl());
        site.setActive(true);
        site.setTested(true);
        site.setRegister(registered);
        if (registered) {
            site.setSiteDeviceID(1);
            site.setRegistrationCode("REG-1");
        }
        sites.add(site);
        settings.setSites(sites);
        AppUtil.configObj = settings;
        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
        AppUtil.configObj = null;
    }

    /** The configuration as the file holds it now. */
    public Settings readConfig() throws Exception {
        Settings current = AppUtil.configObj;
        AppUtil.getSettingsFromString(AppUtil.readXMLFromFile(AppUtil.getParentDirectory(), Constants.CONFIG_FILE_NAME));
        Settings read = AppUtil.configObj;
        AppUtil.configObj = current;
        return read;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, created, started and resumed. */
    public <T extends Activity> T next(Class<T> type) {
        // Alerts (scheduled tasks) may start in between.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        if (intent == null)
            fail("expected " + type.getSimpleName() + " to start");
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Closes a screen that the app started, as leaving it does: paused, stopped and destroyed. */
    public void close(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Launcher, then the login screen of a registered device, which downloads the site's data. */
    public LoginActivity startRegistered() throws Exception {
        writeConfig(REGISTERED_UID, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
        started.add(Robolectric.buildActivity(SplashActivity.class).setup());
        final LoginActivity login = next(LoginActivity.class);
        waitFor("the site's data", () -> Utils.getBooleanFromPref(login, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED")
                && !AppUtil.isDownloading && AppUtil.userMatrix.getUsers() != null && !AppUtil.userMatrix.getUsers().isEmpty());
        return login;
    }

    /** Logs in with the site's first user and opens the main menu. */
    public MainActivity login(LoginActivity login) {
        User user = AppUtil.userMatrix.getUsers().get(0);
        type(login, R.id.usernameEditText, user.getName());
        type(login, R.id.pwEditText, user.getPassword());
        click(login, R.id.loginButton);
        return next(MainActivity.class);
    }

    public static boolean isShown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The service the app started last of this type. */
    public Intent startedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Waits until no download or other background task of the app runs. */
    public static void settle() {
        waitFor("the app's background work", () -> !AppUtil.isDownloading
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Destroys what the app started (its timers stop with it) and the server. */
    public void stop() {
        settle();
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    // a step the activity has already passed
                }
            }
        }
        server.stop();
        resetAppState();
    }
}
