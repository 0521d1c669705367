/*
 * Drives the app's start screens and jobs under Robolectric, test by test: first run, device and
 * site setup, registration, login, main menu, settings, log-out and the background ping. Each test
 * gets a fresh StartFixture that writes the config file, reads it back, runs the test server and
 * gives each screen the app moves on to. The tests also read and set static state directly
 * (AppUtil.configObj, the Constants flags, AppUtil's matrices). Work off the main thread is
 * awaited with waitFor polling a condition, and main-thread work with an idle of the main looper.
 * A test that loads the config must set AppUtil.configObj before building the activity that uses
 * it.
 */
package principle.suite.three.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static principle.suite.three.StartFixture.click;
import static principle.suite.three.StartFixture.isShown;
import static principle.suite.three.StartFixture.type;
import static principle.suite.three.StartFixture.waitFor;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import principle.suite.three.R;
import principle.suite.three.StartFixture;
import principle.suite.three.fragments.FragmentSettings;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import principle.suite.three.service.PingTimerService;
import principle.suite.three.service.PingTimerTaskService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/** The start jobs, each through the app as it is joined, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Rebuilt before every test and stopped after it, so no server or config file is shared
     * between tests.
     */
    private StartFixture fixture;

    /**
     * Runs before each test, so each test starts with its own new fixture.
     */
    @Before
    public void setUp() throws Exception {
        fixture = new StartFixture();
    }

    /**
     * Stops the fixture even when a test has failed, so the next test's new fixture starts from a
     * clean state.
     */
    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * With no config written, the splash screen sends the app to the site list, which shows no
     * rows.
     */
    @Test
    public void startWithNoSiteOpensTheSiteList() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        SiteActivity sites = fixture.next(SiteActivity.class);
        assertEquals(0, ((RecyclerView) sites.findViewById(R.id.siteList)).getAdapter().getItemCount());
        // Adding a site needs the device's record first.
        click(sites, R.id.addSiteButton);
        fixture.next(DeviceActivity.class);
    }

    /**
     * Passing false as writeConfig's second argument, as the unregistered tests do, gives a config
     * with a first site, which is then marked inactive.
     */
    @Test
    public void siteListEditsASiteAndContinuesOnlyToAnActiveOne() throws Exception {
        fixture.writeConfig(UUID.randomUUID().toString(), false);
        AppUtil.configObj = fixture.readConfig();
        // The change is made only in memory, so the site list can show the inactive state only if
        // it reads AppUtil.configObj rather than the file.
        AppUtil.configObj.getSites().get(0).setActive(false);
        SiteActivity sites = Robolectric.buildActivity(SiteActivity.class).setup().get();
        // Runs the work posted during setup, such as binding the list rows, so that row 0 exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // Continuing without an active site must show the setup toast and leave the list open.
        click(sites, R.id.continueButton);
        assertEquals(sites.getString(R.string.please_setup_site), ShadowToast.getTextOfLatestToast());
        assertFalse(sites.isFinishing());
        ((RecyclerView) sites.findViewById(R.id.siteList)).getChildAt(0).performClick();
        // The edit screen is only recorded as started, not built; its position extra must name the
        // clicked row, and the default of -1 shows when the extra is missing.
        Intent edit = shadowOf(sites).getNextStartedActivity();
        assertEquals(AddSiteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("position", -1));
    }

    /**
     * The device UID field is already filled when the screen opens; saving must write that value
     * to the config along with the typed description and serial number.
     */
    @Test
    public void recordDeviceDetails() throws Exception {
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        String uid = ((EditText) device.findViewById(R.id.deviceUIDEditText)).getText().toString();
        type(device, R.id.deviceDesEditText, "Kitchen tablet");
        type(device, R.id.deviceSerialNoEditText, "SN-7");
        click(device, R.id.saveButton);

        assertTrue(device.isFinishing());
        Settings saved = fixture.readConfig();
        assertEquals(uid, saved.getDeviceUUID());
        assertEquals("Kitchen tablet", saved.getDescription());
        assertEquals("SN-7", saved.getSerialNumber());
    }

    /**
     * Shared by the add-site tests. It clears the sites so the new one is at index 0, types a
     * name, a host and the server's port, and waits until the ping enables the register button.
     * The URL field is built from host and port, and must equal the server's site URL, default
     * path included.
     */
    private AddSiteActivity addSiteTested(String deviceUid) throws Exception {
        fixture.writeConfig(deviceUid, false);
        AppUtil.configObj = fixture.readConfig();
        AppUtil.configObj.getSites().clear();
        final AddSiteActivity add = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
        type(add, R.id.siteNameEditText, "Store");
        type(add, R.id.serverNameEditText, "127.0.0.1");
        type(add, R.id.portNumberEditText, String.valueOf(fixture.server.getPort()));
        assertEquals(fixture.server.getSiteUrl(), ((EditText) add.findViewById(R.id.siteUrlEditText)).getText().toString());
        click(add, R.id.testButton);
        // The ping answers off the main thread, so the register button becomes enabled only after
        // the reply has arrived.
        waitFor("the ping", () -> add.findViewById(R.id.registerButton).isEnabled());
        return add;
    }

    @Test
    public void addSiteAndTestItsConnection() throws Exception {
        AddSiteActivity add = addSiteTested(UUID.randomUUID().toString());
        // A successful test connection sets the ping icon's background to the active drawable.
        assertEquals(R.drawable.active, shadowOf(add.findViewById(R.id.pingStatusIcon).getBackground()).getCreatedFromResId());
        ((ToggleButton) add.findViewById(R.id.isActive)).setChecked(true);
        click(add, R.id.addSiteInListButton);

        assertTrue(add.isFinishing());
        Site site = fixture.readConfig().getSites().get(0);
        assertEquals("Store", site.getSiteName());
        assertEquals(fixture.server.getSiteUrl(), site.getSiteUrl());
        assertTrue(site.isActive());
    }

    /**
     * Saving a site URL with no path, then opening it for edit with position 0, must show that URL
     * unchanged. addSiteTested then checks that a new site still gets the server's full site URL.
     */
    @Test
    public void anEditedSiteKeepsItsOwnUrlAndANewSiteTakesTheDefaultPath() throws Exception {
        fixture.writeConfig(UUID.randomUUID().toString(), false);
        AppUtil.configObj = fixture.readConfig();
        String bare = "http://127.0.0.1:" + fixture.server.getPort();
        AppUtil.configObj.getSites().get(0).setSiteUrl(bare);
        AddSiteActivity edit = Robolectric.buildActivity(AddSiteActivity.class, new Intent().putExtra("position", 0)).setup().get();
        assertEquals(bare, ((EditText) edit.findViewById(R.id.siteUrlEditText)).getText().toString());
        // The next new site is not given the edited site's (empty) path.
        addSiteTested(UUID.randomUUID().toString());
    }

    /**
     * The server gives this UID no licences, so registering fails.
     */
    @Test
    public void registeringIsRefusedWithoutLicences() throws Exception {
        AddSiteActivity add = addSiteTested(UUID.randomUUID().toString());
        click(add, R.id.registerButton);
        // The progress dialog goes when the reply comes.
        waitFor("the refusal", () -> !Constants.IS_REGISTERING);

        // The message of the latest dialog shown must be the no-licences text; the device stays
        // unregistered and the button still reads Register.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(add.getString(R.string.noLicenses_msg), message.getText().toString());
        assertFalse(Constants.IS_REGISTERED);
        assertEquals(add.getString(R.string.register), ((Button) add.findViewById(R.id.registerButton)).getText().toString());
    }

    /**
     * writeConfig with true and the fixture's registered UID gives a site the server already
     * knows. After the ping the button reads De-register; clicking it must turn the label back to
     * Register and clear the site's registration code and device ID.
     */
    @Test
    public void deRegister() throws Exception {
        fixture.writeConfig(StartFixture.REGISTERED_UID, true);
        AppUtil.configObj = fixture.readConfig();
        final AddSiteActivity edit = Robolectric.buildActivity(AddSiteActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        final Button register = edit.findViewById(R.id.registerButton);
        waitFor("the ping", () -> register.getText().toString().equals(edit.getString(R.string.de_register)));

        register.performClick();
        waitFor("the de-registration", () -> register.getText().toString().equals(edit.getString(R.string.register)));
        Site site = AppUtil.configObj.getSites().get(0);
        assertNull(site.getRegistrationCode());
        assertEquals(0, site.getSiteDeviceID());
        // The server's own record is checked as well: an update check for the same UID must now
        // report it as not valid.
        assertTrue(fixture.server.getSite().call("CheckForUpdatesv2", Map.of("DeviceUID", StartFixture.REGISTERED_UID, "UserID", "0"), "127.0.0.1")
                .contains("<IsValid>False</IsValid>"));
    }

    /**
     * Saving after a rename must keep the stored registration and its code, REG-1 here.
     */
    @Test
    public void renamingARegisteredSiteKeepsItRegistered() throws Exception {
        fixture.writeConfig(StartFixture.REGISTERED_UID, true);
        AppUtil.configObj = fixture.readConfig();
        final AddSiteActivity edit = Robolectric.buildActivity(AddSiteActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        waitFor("the ping", () -> edit.findViewById(R.id.registerButton).isEnabled());
        type(edit, R.id.siteNameEditText, "Store 2");
        click(edit, R.id.addSiteInListButton);

        assertTrue(edit.isFinishing());
        Site site = fixture.readConfig().getSites().get(0);
        assertEquals("Store 2", site.getSiteName());
        assertTrue(site.isRegister());
        assertEquals("REG-1", site.getRegistrationCode());
    }

    /**
     * Saves the active site again after a registered start, then continues from a freshly built
     * site list to the login screen. The wait passes only once the system matrix has three
     * products and AppUtil.products is empty.
     */
    @Test
    public void theLoginScreenReadsTheSiteAgainOnceTheActiveSiteIsSaved() throws Exception {
        fixture.startRegistered();
        StartFixture.settle();
        final AddSiteActivity edit = Robolectric.buildActivity(AddSiteActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        waitFor("the ping", () -> edit.findViewById(R.id.registerButton).isEnabled());
        click(edit, R.id.addSiteInListButton);
        click(Robolectric.buildActivity(SiteActivity.class).setup().get(), R.id.continueButton);
        fixture.next(LoginActivity.class);
        waitFor("the site's products", () -> AppUtil.systemMatrix.getProducts() != null
                && AppUtil.systemMatrix.getProducts().size() == 3 && AppUtil.products.isEmpty());
    }

    /**
     * After a registered start, the active site's directory must hold both matrix files and four
     * non-empty folders. If a folder is missing, list() returns null and the test fails there.
     */
    @Test
    public void registeredDeviceDownloadsTheSiteAndLogsIn() throws Exception {
        LoginActivity login = fixture.startRegistered();
        File site = AppUtil.getActiveSiteDirectory();
        assertTrue(new File(site, "UserMatrix.txt").exists());
        assertTrue(new File(site, "SystemMatrix.txt").exists());
        for (String folder : new String[]{"TaskTemplates", "ProductMatrix", "ProductImages", "TaskImages"})
            assertTrue(folder, new File(site, folder).list().length > 0);

        type(login, R.id.usernameEditText, AppUtil.userMatrix.getUsers().get(0).getName());
        // A wrong password must give the login-failed toast and start no activity.
        type(login, R.id.pwEditText, "wrong");
        click(login, R.id.loginButton);
        assertEquals(login.getString(R.string.login_act_lfu), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fixture.app).getNextStartedActivity());

        fixture.login(login);
        assertTrue(Constants.IS_LOGGED_IN);
    }

    /**
     * The pager has five tabs.
     */
    @Test
    public void mainMenuTabsAndDrawer() throws Exception {
        MainActivity main = fixture.login(fixture.startRegistered());
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());

        ((ViewGroup) main.findViewById(R.id.spaceTabLayout)).getChildAt(MainActivity.TAB_SETTINGS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_SETTINGS, pager.getCurrentItem());
        assertEquals(main.getResources().getStringArray(R.array.drawer_tabs)[MainActivity.TAB_SETTINGS],
                ((Toolbar) main.findViewById(R.id.app_bar)).getTitle().toString());

        // The drawer's rows follow its header: row 2 is the second tab.
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        // Six rows: the header plus one per tab.
        assertEquals(6, drawer.getAdapter().getItemCount());
        View row = drawer.getChildAt(2);
        // A down and an up 10 ms apart at one point, 5 px inside the row, make a tap through the
        // list's touch handling rather than a direct call to a click listener.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.TAB_SUSPEND_ITEM, pager.getCurrentItem());
    }

    /**
     * Opens the schedule screen from the options menu after a registered login, whose ping has
     * succeeded. The toolbar's ping action view must then show the success icon.
     */
    @Test
    public void aScreenOpenedAfterASuccessfulPingShowsIt() throws Exception {
        MainActivity main = fixture.login(fixture.startRegistered());
        shadowOf(main).clickMenuItem(R.id.action_scheduling);
        ScheduleTaskActivity schedules = fixture.next(ScheduleTaskActivity.class);
        ImageView ping = (ImageView) ((Toolbar) schedules.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_ping).getActionView();
        assertEquals(R.drawable.ic_ping_success, shadowOf(ping.getDrawable()).getCreatedFromResId());
    }

    /**
     * Typing alone must save the timeouts, as the config is read back straight after. A low
     * timeout of 15 is stored, but a high timeout of 30 leaves the earlier value in place.
     */
    @Test
    public void settingsSaveTimeoutsAndSync() throws Exception {
        MainActivity main = fixture.login(fixture.startRegistered());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        int high = fixture.readConfig().getHighTimeOut();

        type(main, R.id.lowEditView, "15");
        type(main, R.id.highEditView, "30");
        Settings saved = fixture.readConfig();
        assertEquals(15, saved.getLowTimeOut());
        assertEquals("a high timeout under 60 s is not saved", high, saved.getHighTimeOut());

        // The site's users change on the server.
        Thread.sleep(1100);
        assertTrue(new File(fixture.dataDir, "UserMatrix.xml").setLastModified(System.currentTimeMillis()));
        final File users = new File(AppUtil.getActiveSiteDirectory(), "UserMatrix.txt");
        // Deleting the local copy means it can only exist again if the sync downloads it; the wait
        // also requires that no download is still running.
        assertTrue(users.delete());
        click(main, R.id.syncLayout);
        waitFor("the sync", () -> users.exists() && !AppUtil.isDownloading);
    }

    /**
     * The first back press shows the logout panel instead of leaving.
     */
    @Test
    public void logOut() throws Exception {
        MainActivity main = fixture.login(fixture.startRegistered());
        main.onBackPressed();
        assertTrue(isShown(main.findViewById(R.id.logoutPanel)));
        // The ripple layout hands its click listener to its child.
        ((ViewGroup) main.findViewById(R.id.logoutLayout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out returns to the splash screen, finishes the main menu and clears the login
        // flag and active user.
        fixture.next(SplashActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(Constants.IS_LOGGED_IN);
        assertNull(AppUtil.activeUser);
    }

    /**
     * Puts a tick on the server and a different one in local prefs for today and the active user.
     * It then clears the registered flag, so that a single run of the ping service must register
     * again and sync ticks both ways.
     */
    @Test
    public void backgroundPingRegistersAndSyncsGreenTicks() throws Exception {
        MainActivity main = fixture.login(fixture.startRegistered());
        StartFixture.settle();
        String today = Utils.getStringDate();
        String user = AppUtil.activeUser.getId();
        fixture.server.getSite().call("SaveTickData", Map.of("UserID", user, "TickType", "1",
                "DeviceUID", StartFixture.REGISTERED_UID, "TickData", today + "," + user + "+1+10+15,"), "127.0.0.1");
        Utils.insertStringInPref(main, "DAILY_TASK", today + "," + user + "+2+20+16,");
        Constants.IS_REGISTERED = false;

        // The main menu starts the ping service; one run of it.
        Intent ping = fixture.startedService(PingTimerTaskService.class);
        // Builds the service from the intent the main menu started it with, and runs create and
        // one start command (flags 0, start ID 1).
        Robolectric.buildService(PingTimerTaskService.class, ping).create().startCommand(0, 1);

        waitFor("the registration", () -> Constants.IS_REGISTERED);
        assertTrue(fixture.readConfig().getSites().get(0).isRegister());
        // Passes when local prefs have gained the server's tick and the server has gained the
        // local one.
        waitFor("the ticks", () -> {
            try {
                return Utils.getStringFromPref(main, "DAILY_TASK").contains("+1+10+15")
                        && fixture.server.getSite().call("LoadTickData", Map.of("UserID", user, "TickType", "1"), "127.0.0.1").contains("+2+20+16");
            } catch (Exception e) {
                // The server call throws a checked exception, which the condition lambda cannot
                // pass on, so it is wrapped.
                throw new RuntimeException(e);
            }
        });

        // The ping job runs while the main menu is open and ends with it.
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Matches scheduled jobs by the class of their service.
        Predicate<JobInfo> pingJob = job -> job.getService().getClassName().equals(PingTimerService.class.getName());
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(pingJob));
        // Closing the main menu must remove the pending ping job.
        fixture.close(main);
        assertTrue(jobs.getAllPendingJobs().stream().noneMatch(pingJob));
    }
}
