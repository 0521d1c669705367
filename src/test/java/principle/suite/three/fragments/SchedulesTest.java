/*
 * Exercises the scheduling features through a registered, logged-in app talking to StubServer. It
 * covers the background ping bringing scheduled tasks and active instances, the bell and
 * scheduled-task list, the manage, start and entity scheduling screens, and the connection test.
 * setUp clears ScheduleManager's static instance before logging in, and tests clear it again
 * whenever lists left by earlier pings must be forgotten. Started services are only recorded by
 * Robolectric, so runService and ping drive them through buildService and startCommand. Lists are
 * measured and laid out by hand so their rows have view holders to read and click. Server state is
 * changed and read directly with StartSchedule, StopSchedule and ActiveScheduleInstances, while
 * waitFor polls the device side until it matches.
 */
package principle.suite.three.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static principle.suite.three.StartFixture.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import principle.suite.three.APICalls.ActiveScheduleInstances;
import principle.suite.three.APICalls.StartSchedule;
import principle.suite.three.APICalls.StopSchedule;
import principle.suite.three.R;
import principle.suite.three.StartFixture;
import principle.suite.three.activity.MainActivity;
import principle.suite.three.activity.ManageScheduleActivity;
import principle.suite.three.activity.ScheduleDetailActivity;
import principle.suite.three.activity.ScheduleTaskActivity;
import principle.suite.three.activity.SearchTaskAltActivity;
import principle.suite.three.activity.StartScheduleActivity;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.adapters.ScheduleTaskAdapter;
import principle.suite.three.dialogs.DialogActivity;
import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.service.ConnectionTestService;
import principle.suite.three.service.PingTimerTaskService;
import principle.suite.three.service.ResumeScheduleService;
import principle.suite.three.service.StartScheduleService;
import principle.suite.three.service.StopScheduleService;
import principle.suite.three.service.SuspendScheduleService;
import principle.suite.three.service.UploadService;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;
import stubserver.Site;
import stubserver.StubServer;

/** The schedule jobs, each through the app as it is joined, logged in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Holds the server and the registered device for one test; it is stopped in tearDown.
     */
    private StartFixture fixture;
    /**
     * The MainActivity the login leaves; tests use its toolbar bell and its tabs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Cleared before login, so the login's own pings start from a fresh manager.
        resetScheduleManager();
        fixture = new StartFixture();
        main = fixture.login(fixture.startRegistered());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** The schedule manager is the process's one instance: a fresh start has none. */
    private static void resetScheduleManager() throws Exception {
        // Reflection on the private static instance field; setting it to null drops whatever lists
        // an earlier manager held.
        Field instance = ScheduleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** One run of the background ping, as the main menu's timer makes it. */
    private void ping() {
        // A ping is skipped while the main menu's own downloads run.
        StartFixture.settle();
        // The service is created and given one start command directly, with flags 0 and start id
        // 1, since no timer runs here.
        Robolectric.buildService(PingTimerTaskService.class).create().startCommand(0, 1);
    }

    /** Points the app at a port where nothing listens. */
    private static void siteUnreachable() throws Exception {
        // Port 0 binds any free port, and the socket closes when the try block ends, so the URL
        // names a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + StubServer.SOAP_PATH;
        }
    }

    /** Pings until the active schedules on the device hold an instance of this schedule. */
    private void pingForActiveSchedule(String scheduleId) {
        ping();
        // Because waitFor polls, the ping's answer may reach the manager after this call returns.
        waitFor("the active schedules", () -> ScheduleManager.getInstance().getActiveList() != null
                && ScheduleManager.getInstance().getActiveList().stream().anyMatch(i -> i.getScheduledId().equals(scheduleId)));
    }

    /** Runs the service of this type that the app started last, as Android would. */
    private <T extends Service> void runService(Class<T> type) {
        // startedService gives the last intent the app started for this type; null fails with the
        // type's name.
        Intent intent = fixture.startedService(type);
        assertNotNull(type.getSimpleName() + " started", intent);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Taps a card of the main menu's scheduling tab. */
    private void openSchedulingCard(int title) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_SCHEDULING);
        // Idling after the page change lets FragmentScheduling create its view before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = fragment(main, FragmentScheduling.class).getView();
        ArrayList<View> names = new ArrayList<>();
        // Cards are matched by their visible title and the click goes to the title's parent; if no
        // title matches, get(0) throws an index error.
        tab.findViewsWithText(names, main.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) names.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type, or fails with AssertionError when that
        // tab was never shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A list laid out as the screen shows it. */
    private static RecyclerView list(View parent, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = parent.findViewById(id);
        // measure(0, 0) passes unspecified specs and layout gives a 1000 by 4000 box, so only rows
        // within that height get view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static RecyclerView list(Activity activity, int id) {
        // Searches from the decor view, so lists inside the activity's fragments are found too.
        return list(activity.getWindow().getDecorView(), id);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so this
        // throws NullPointerException there.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        // The click may post work, so the looper is idled before the caller reads the result.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last (AppUtil.showErrorDialog's CustomAlert, or an AlertDialog). */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // CustomAlert's message view is tried first, then the platform id AlertDialog uses;
        // returning an empty string when either is absent lets waitFor keep polling instead of
        // throwing.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.message);
        if (message == null && dialog != null)
            message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Chooses an action in the suspend/resume/stop dialog that a tapped row opened. */
    private static void chooseAction(FragmentActivity activity, int action, String reason) {
        // The dialog is the fragment tagged okay, and the visibility check proves it offers this
        // action for the row's state.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("okay");
        View view = dialog.getView();
        assertEquals(View.VISIBLE, view.findViewById(action).getVisibility());
        // The action is chosen before the reason is typed, and OK then submits both.
        view.findViewById(action).performClick();
        ((EditText) view.findViewById(R.id.reason)).setText(reason);
        view.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActiveSchedules.Instance serverInstance(String scheduleId) {
        // Asks the server directly; null means it has no active instance of the schedule, as after
        // a stop.
        for (ActiveSchedules.Instance i : ActiveScheduleInstances.request().getInstances()) {
            if (i.getScheduledId().equals(scheduleId))
                return i;
        }
        return null;
    }

    /** Fridge 1's daily schedule, and its kitchen-area schedule with Leeds Kitchen linked. */
    private void startFridgeSchedules() {
        // Both starts must answer state 1; only schedule 7, the second, is then waited for on the
        // device.
        assertEquals("1", StartSchedule.request("5", "0", "0", "3").getState());
        assertEquals("1", StartSchedule.request("7", "0", "10", "3").getState());
        pingForActiveSchedule("7");
    }

    /**
     * Fridge 1's daily schedule running, and the ping bringing its due task; only that task is due,
     * whatever the hour, as the shop's own schedule is stopped. Returns the task's id.
     */
    private String fridgeTaskArrives() throws Exception {
        // Stopping schedule 6's instance and starting 5 leaves Fridge 1's daily schedule as the
        // only source of a due task.
        assertTrue(StopSchedule.request(serverInstance("6").getId(), "").hasSuccess());
        assertEquals("1", StartSchedule.request("5", "0", "0", "3").getState());
        // What the pings of the login left behind is forgotten.
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;
        // The reset makes the task list come only from this ping, which must bring exactly one
        // task, with task id 12; its scheduled id is returned.
        resetScheduleManager();
        ping();
        waitFor("the scheduled task", () -> ScheduleManager.getInstance().getTaskList() != null
                && ScheduleManager.getInstance().getTaskList().size() == 1
                && ScheduleManager.getInstance().getTaskList().get(0).getTaskId().equals("12"));
        return ScheduleManager.getInstance().getTaskList().get(0).getScheduledId();
    }

    private MenuItem bell() {
        // The bell is the toolbar's scheduling item, and its icon resource shows whether new tasks
        // arrived.
        return ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_scheduling);
    }

    /** The scheduled tasks, opened by the main menu's bell. */
    private RecyclerView openScheduledTasks() {
        // The item is selected directly, as a tap would; the wait requires exactly one row, so
        // this helper suits only single-task tests.
        main.onOptionsItemSelected(bell());
        ScheduleTaskActivity tasks = fixture.next(ScheduleTaskActivity.class);
        waitFor("the list", () -> list(tasks, R.id.list).getAdapter().getItemCount() == 1);
        return list(tasks, R.id.list);
    }

    @Test
    public void scheduledTaskArrivesWithThePingAndIsPerformedWithItsId() throws Exception {
        String sid = fridgeTaskArrives();

        // The alert, and the bell of the main menu.
        List<Intent> alerts = new ArrayList<>();
        // Each poll drains all started activities and keeps only DialogActivity ones; the first
        // alert's msg1s extra must announce one new task.
        waitFor("the alert", () -> {
            for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; )
                if (DialogActivity.class.getName().equals(i.getComponent().getClassName()))
                    alerts.add(i);
            return !alerts.isEmpty();
        });
        assertEquals("You have 1 new task.", alerts.get(0).getStringExtra("msg1s"));
        // The icon is compared by the resource it was created from, which becomes bell_new once
        // the task has arrived.
        waitFor("the bell", () -> shadowOf(bell().getIcon()).getCreatedFromResId() == R.drawable.bell_new);

        // A screen opened then shows the bell as it is.
        ActivityUtils.startSearchTaskAltActivity(main, 0, 0, "", "Fridge 1", "");
        // A newly opened SearchTaskAltActivity builds its own toolbar, yet it shows bell_new as
        // well.
        MenuItem bell = ((Toolbar) fixture.next(SearchTaskAltActivity.class).findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_scheduling);
        assertEquals(R.drawable.bell_new, shadowOf(bell.getIcon()).getCreatedFromResId());

        // The bell opens the scheduled tasks; the task starts on the server and on the device.
        RecyclerView rows = openScheduledTasks();
        assertEquals("Fridge temperature", rowText(rows, 0, R.id.desc));
        assertEquals("Fridge 1", rowText(rows, 0, R.id.product_name));
        clickRow(rows, 0);
        // Started on the server, the task opens and leaves the list.
        waitFor("the task", () -> rows.getAdapter().getItemCount() == 0);
        StartTaskActivity task = fixture.next(StartTaskActivity.class);
        // The opened task carries the instance's scheduled id in its sllll_id extra, the same id
        // fridgeTaskArrives returned.
        assertEquals(sid, task.getIntent().getStringExtra("sllll_id"));

        // Yes and Next, then temperature 3 and Next, answer both checks and finish the screen.
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) task.findViewById(R.id.temp)).setText("3");
        task.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isFinishing());

        // The server's private state folder is reached by reflection to find the uploaded session
        // files.
        Field state = Site.class.getDeclaredField("state");
        state.setAccessible(true);
        File sessions = new File((File) state.get(fixture.server.getSite()), "Sessions");
        waitFor("the upload", () -> {
            // The session is stored, then uploaded, each by a start of the upload service.
            Intent upload = fixture.startedService(UploadService.class);
            // Each poll runs the latest UploadService start, if there is one, until the Sessions
            // folder holds exactly one file.
            if (upload != null)
                Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
            return sessions.list() != null && sessions.list().length == 1;
        });
        String uploaded = new String(Files.readAllBytes(sessions.listFiles()[0].toPath()));
        // The uploaded session carries the schedule id inside SchID.
        assertTrue(uploaded, uploaded.contains("<SchID>" + sid + "</SchID>"));
    }

    @Test
    public void ofTwoSchedulesOfOneTaskTheTappedOneLeavesTheList() throws Exception {
        assertTrue(StopSchedule.request(serverInstance("6").getId(), "").hasSuccess());
        // With 6 stopped and both 5 and 7 running, the fresh ping must bring two tasks.
        startFridgeSchedules();
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;
        resetScheduleManager();
        ping();
        waitFor("both tasks", () -> ScheduleManager.getInstance().getTaskList() != null
                && ScheduleManager.getInstance().getTaskList().size() == 2);
        main.onOptionsItemSelected(bell());
        RecyclerView rows = list(fixture.next(ScheduleTaskActivity.class), R.id.list);
        waitFor("the list", () -> rows.getAdapter().getItemCount() == 2);
        List<ScheduleTask> data = ((ScheduleTaskAdapter) rows.getAdapter()).getData();
        // Both rows share one task id but differ in scheduled id; row 0 is kept as other and row 1
        // is tapped.
        String other = data.get(0).getScheduledId(), tapped = data.get(1).getScheduledId();
        assertEquals(data.get(0).getTaskId(), data.get(1).getTaskId());

        clickRow(rows, 1);
        waitFor("the task", () -> rows.getAdapter().getItemCount() == 1);
        // Only the tapped row leaves, the opened task carries its id, and the first entry still
        // holds the other id.
        assertEquals(tapped, fixture.next(StartTaskActivity.class).getIntent().getStringExtra("sllll_id"));
        assertEquals(other, data.get(0).getScheduledId());
    }

    @Test
    public void scheduledTaskNotStartedWhenNeitherTheServerNorItsTemplateIsThere() throws Exception {
        fridgeTaskArrives();
        // Deleting Task12b3.txt leaves no local template for task 12 once the server is out of
        // reach.
        new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task12b3.txt").delete();
        refusedOffline();
    }

    @Test
    public void scheduledTaskThatTheSiteNoLongerListsIsNotStarted() throws Exception {
        fridgeTaskArrives();
        // Task 12 is removed from the system matrix's task list, found by its id.
        AppUtil.systemMatrix.getTaskList().remove(Utils.getIndexFromSystemMatrixById("12"));
        refusedOffline();
    }

    /** Taps the scheduled task with the site out of reach: no task opens. */
    private void refusedOffline() throws Exception {
        siteUnreachable();
        // With the server unreachable, the start that the tapped row sends gets no answer.
        clickRow(openScheduledTasks(), 0);
        // No answer to the start: the user goes on without it, and the template can't be fetched.
        waitFor("the question", () -> alertMessage().equals(main.getString(R.string.error_schedule_service)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the user goes on, the refusal shown is task_error formatted with an empty
        // argument.
        waitFor("the refusal", () -> alertMessage().equals(main.getString(R.string.task_error, "")));
        Intent started;
        // Every activity started meanwhile is drained, and none may be a StartTaskActivity.
        while ((started = shadowOf(main.getApplication()).getNextStartedActivity()) != null)
            assertNotEquals(StartTaskActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void activeSchedulesListedFromTheServer() {
        startFridgeSchedules();
        openSchedulingCard(R.string.manage_schedules);
        ManageScheduleActivity manage = fixture.next(ManageScheduleActivity.class);
        RecyclerView rows = list(manage, R.id.list);
        // The shop's fixed schedule (type 1) is left out.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Daily fridge", rowText(rows, 0, R.id.desc));
        assertEquals("Fridge 1", rowText(rows, 0, R.id.product_name));
        assertEquals("Running", rowText(rows, 0, R.id.state));
        assertEquals("Fridge by kitchen area", rowText(rows, 1, R.id.desc));
        assertEquals("Leeds Kitchen", rowText(rows, 1, R.id.linked_entity));
    }

    @Test
    public void instanceSuspendedResumedAndStoppedThroughTheDialog() {
        startFridgeSchedules();
        openSchedulingCard(R.string.manage_schedules);
        ManageScheduleActivity manage = fixture.next(ManageScheduleActivity.class);

        clickRow(list(manage, R.id.list), 0);
        // SuspendScheduleService, run here, sends the suspend and its reason; the row changes
        // state once the answer is back, and the server agrees.
        chooseAction(manage, R.id.suspend, "Fridge defrosting");
        runService(SuspendScheduleService.class);
        waitFor("suspended", () -> rowText(list(manage, R.id.list), 0, R.id.state).equals("Suspended"));
        assertEquals("Suspended", serverInstance("5").getState());

        clickRow(list(manage, R.id.list), 0);
        // Resume is sent with no reason.
        chooseAction(manage, R.id.resume, "");
        runService(ResumeScheduleService.class);
        waitFor("running", () -> rowText(list(manage, R.id.list), 0, R.id.state).equals("Running"));
        assertEquals("Running", serverInstance("5").getState());

        // Row 1 is schedule 7; once it is stopped, the list drops to one row and the server no
        // longer lists an instance of 7.
        clickRow(list(manage, R.id.list), 1);
        chooseAction(manage, R.id.stop, "Kitchen closed");
        runService(StopScheduleService.class);
        waitFor("stopped", () -> list(manage, R.id.list).getAdapter().getItemCount() == 1);
        assertEquals(null, serverInstance("7"));

        // Stopped on another device meanwhile: the server refuses, and the row stays.
        assertTrue(StopSchedule.request(serverInstance("5").getId(), "").hasSuccess());
        clickRow(list(manage, R.id.list), 0);
        chooseAction(manage, R.id.suspend, "");
        runService(SuspendScheduleService.class);
        // The server refuses, error_schedule_task is shown and the row keeps its Running state.
        waitFor("the refusal", () -> alertMessage().equals(manage.getString(R.string.error_schedule_task)));
        assertEquals("Running", rowText(list(manage, R.id.list), 0, R.id.state));
    }

    @Test
    public void scheduleStartedForAnEntityWithALinkedEntity() {
        openSchedulingCard(R.string.start_schedules);
        StartScheduleActivity start = fixture.next(StartScheduleActivity.class);
        // fix_item lists the fixed items, and exactly one is offered.
        start.findViewById(R.id.fix_item).performClick();
        RecyclerView entities = list(start, R.id.list);
        assertEquals(1, entities.getAdapter().getItemCount());
        clickRow(entities, 0);

        ScheduleDetailActivity detail = fixture.next(ScheduleDetailActivity.class);
        RecyclerView schedules = list(detail, R.id.list);
        assertEquals("Daily fridge", rowText(schedules, 0, R.id.desc));
        assertEquals("Fridge by kitchen area", rowText(schedules, 1, R.id.desc));
        // The second schedule asks for a linked sub-location, offered in linked_list.
        clickRow(schedules, 1);
        // The schedule asks for a sub-location too.
        RecyclerView linked = list(detail, R.id.linked_list);
        assertEquals("Leeds Kitchen", rowText(linked, 0, R.id.item_name));
        clickRow(linked, 0);
        // Once Leeds Kitchen is picked, the parent view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.parent).getVisibility());

        // StartScheduleService sends the start; after the success alert, the server's instance of
        // 7 has fixed item 3 and sublocation 10.
        runService(StartScheduleService.class);
        waitFor("the start", () -> alertMessage().equals(detail.getString(R.string.schedule_start_successfully)));
        ActiveSchedules.Instance started = serverInstance("7");
        assertEquals("3", started.getFixedItemID());
        assertEquals("10", started.getSublocationID());
        assertEquals("Running", started.getState());
    }

    @Test
    public void entityScheduleTabRefusesALinkedEntityInUseAndStartsWithAnother() {
        // Schedule 7 already runs for fixed item 3 with sublocation 10, so Leeds Kitchen is in use
        // before the entity screen opens.
        assertEquals("1", StartSchedule.request("7", "0", "10", "3").getState());
        pingForActiveSchedule("7");

        // Fridge 1 as the search and scan screens open it, on its schedules tab.
        ActivityUtils.startSearchTaskAltActivity(main, 0, 0, "", "Fridge 1", "");
        SearchTaskAltActivity entity = fixture.next(SearchTaskAltActivity.class);
        ((ViewPager) entity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The entity screen's pager shows EntitySchedulingFragment on page 1.
        View tab = fragment(entity, EntitySchedulingFragment.class).getView();
        RecyclerView rows = list(tab, R.id.list);
        // Two schedules to start, then the running one.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Fridge by kitchen area", rowText(rows, 1, R.id.desc));
        assertEquals("Running", rowText(rows, 2, R.id.state));

        // Picking the in-use Leeds Kitchen for the kitchen-area schedule is refused with
        // used_linked_entity.
        clickRow(rows, 1);
        clickRow(list(tab, R.id.linked_list), 0);
        assertEquals(entity.getString(R.string.used_linked_entity), alertMessage());

        // The schedule row is tapped again to reopen its linked list, where Leeds Shop is row 1.
        clickRow(list(tab, R.id.list), 1);
        RecyclerView linked = list(tab, R.id.linked_list);
        assertEquals("Leeds Shop", rowText(linked, 1, R.id.item_name));
        clickRow(linked, 1);
        runService(StartScheduleService.class);
        waitFor("the start", () -> alertMessage().equals(entity.getString(R.string.schedule_start_successfully)));
        // Counts the server's instances with sublocation 11 and fixed item 3, and exactly one must
        // exist after the start.
        int shop = 0;
        for (ActiveSchedules.Instance i : ActiveScheduleInstances.request().getInstances())
            if (i.getSublocationID().equals("11") && i.getFixedItemID().equals("3"))
                shop++;
        assertEquals(1, shop);
    }

    @Test
    public void connectionTestedWhenNoActiveListHasArrived() throws Exception {
        List<CommonSchedule> answers = new ArrayList<>();
        // Collects each CommonSchedule that the connection test broadcasts on
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add((CommonSchedule) intent.getSerializableExtra(ConnectionTestService.CONNECTION_RESPONSE));
            }
        }, new IntentFilter(ConnectionTestService.CONNECTION_TEST_LISTENER));
        // The reset leaves no active list, which makes the manage screen rely on the connection
        // test.
        resetScheduleManager();
        openSchedulingCard(R.string.manage_schedules);
        ManageScheduleActivity manage = fixture.next(ManageScheduleActivity.class);
        runService(ConnectionTestService.class);
        waitFor("the answer", () -> answers.size() == 1);
        assertTrue(answers.get(0).hasSuccess());
        // A successful answer with no active schedules shows no_active_schdeule.
        assertEquals(manage.getString(R.string.no_active_schdeule), ((TextView) manage.findViewById(R.id.message)).getText().toString());

        // With the site unreachable, the old screen is closed and a new one opened, and its
        // connection test must end with error_schedule_connection.
        siteUnreachable();
        manage.finish();
        openSchedulingCard(R.string.manage_schedules);
        ManageScheduleActivity again = fixture.next(ManageScheduleActivity.class);
        runService(ConnectionTestService.class);
        waitFor("the failure", () -> ((TextView) again.findViewById(R.id.message)).getText().toString()
                .equals(again.getString(R.string.error_schedule_connection)));
    }
}
