/*
 * Checks that a task suspended longer ago than the site's session lifetime is closed as expired
 * when the login screen runs, and that it is then uploaded. The test suspends a task, moves its
 * date in the suspended-items index back two days, lowers the lifetime limit to 1 and marks the
 * app logged out. It then runs LoginActivity through its whole lifecycle and the services. Last,
 * it expects exactly one uploaded session, marked as expired, whose name has gone from the index.
 */
package principle.suite.three.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/** A suspended task older than the site's session lifetime is completed as expired at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredSessionTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    @Test
    public void anExpiredSuspendedTaskIsCompletedAndUploadedAtLogin() throws Exception {
        TaskSite.suspendFridgeTask();

        // Suspended two days ago, on a site whose sessions live one day.
        File index = new File(AppUtil.getDirectoryInsideSite("TaskSessions"), AppUtil.activeUser.getId() + "SuspendedItems.txt");
        // Locale.US keeps month abbreviations fixed whatever the default locale is. The replace
        // below only changes something if the index holds today's date in exactly this pattern.
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String suspended = new String(Files.readAllBytes(index.toPath()));
        // The offset is 2*24*3600 = 172800 (int), then times 1000L = 172,800,000 ms as a long,
        // which is two days.
        Files.write(index.toPath(), suspended.replace(day.format(new Date()),
                day.format(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L))).getBytes());
        // A limit of 1 against a date two days back puts the suspended session past its lifetime.
        AppUtil.systemMatrix.getDeviceSettings().setSessionLifetimeLimit(1);
        Constants.IS_LOGGED_IN = false;

        // Both permissions are granted before the activity is built, so setup does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TaskSite.settle();
        TaskSite.runServices();
        // The lifecycle is torn down before the uploads are read.
        login.pause().stop().destroy();

        String[] sessions = TaskSite.uploaded("Sessions");
        assertEquals(1, sessions.length);
        String session = new String(Files.readAllBytes(new File(TaskSite.state, "Sessions/" + sessions[0]).toPath()));
        assertTrue(session, session.contains("Session Expired without completion"));
        // The session's file name minus ".xml" must no longer appear in the index, so the
        // suspended entry was removed and not just copied.
        assertFalse(new String(Files.readAllBytes(index.toPath())).contains(sessions[0].replace(".xml", "")));
    }
}
