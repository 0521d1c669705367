/*
 * Drives the task screens under Robolectric to check how a task is suspended, listed on the main
 * menu's Suspended tab, resumed, completed and uploaded, and how an abort reason is uploaded. Each
 * test runs between TaskSite.start and TaskSite.stop. The private resume helper is the shared way
 * back into a task. It opens MainActivity, moves its pager to the Suspended tab, requires exactly
 * one listed session, taps the named row, confirms the dialog and builds StartTaskActivity from
 * the intent MainActivity started. Tests advance screens by clicking views and calling
 * TaskSite.settle before reading results, and they run the services before counting uploaded
 * files.
 */
package principle.suite.three.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import principle.suite.three.R;
import principle.suite.three.dialogs.SuspendDialogActivity;
import principle.suite.three.fragments.AbortFragment;
import principle.suite.three.utils.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuspendTaskTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    @Test
    public void aSuspendedTaskIsListedOnTheSuspendedTabAndResumes() throws Exception {
        TaskSite.suspendFridgeTask();

        // The suspended task reopens at its first check, Temperature; answering it with 4 and
        // pressing Next completes it.
        StartTaskActivity resumed = resume("Fridge temperature");
        assertEquals("Temperature", resumed.getTaskManager().getCheck().getCheckName());
        ((EditText) resumed.findViewById(R.id.temp)).setText("4");
        resumed.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        // Uploads are counted only after runServices; the suspended list must then be empty, so a
        // completed task is no longer listed as suspended.
        TaskSite.runServices();
        assertEquals(1, TaskSite.uploaded("Sessions").length);
        assertEquals(0, AppUtil.suspendedItems.getTaskSessions().size());
    }

    @Test
    public void aResumedTaskSuspendedAgainIsListedOnce() throws Exception {
        TaskSite.suspendFridgeTask();
        StartTaskActivity resumed = resume("Fridge temperature");
        ((EditText) resumed.findViewById(R.id.temp)).setText("4");
        // Suspending the resumed task again with an answer typed in must not add a second entry,
        // because the second resume asserts that the Suspended tab holds exactly one row.
        TaskSite.suspend(resumed);
        resume("Fridge temperature");
    }

    @Test
    public void aTaskResumedAfterItsOwnSuspendCheckHasNoWayBackToIt() throws Exception {
        // The template is written straight into the site's TaskTemplates folder, its file name
        // matching the id 13 and build 1 it declares: a mandatory Yes/No check, a mandatory check
        // of type Suspend at level 2, and an optional Text check.
        Files.write(new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task13b1.txt").toPath(), ("<Task id=\"13\" build=\"1\">"
                + "<Name>Opening check</Name><TaskType id=\"2\">Sub_Location</TaskType><Department id=\"2\">Kitchen</Department><Checks>"
                + "<Check id=\"201\" build=\"1\" level=\"1\" isM=\"true\"><Name>Doors open?</Name><CheckType id=\"1\">Yes/No</CheckType></Check>"
                + "<Check id=\"202\" build=\"1\" level=\"2\" isM=\"true\"><Name>Wait</Name><CheckType id=\"36\">Suspend</CheckType><MetaData>0:45</MetaData></Check>"
                + "<Check id=\"203\" build=\"1\" level=\"3\" isM=\"false\"><Name>Notes</Name><CheckType id=\"10\">Text</CheckType></Check>"
                + "</Checks></Task>").getBytes());
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class,
                TaskSite.startTask(TaskSite.taskList(2, 0, "Leeds Kitchen"), "Opening check")).setup().get();
        TaskSite.settle();
        // Yes answers the first check and Next leads to the Suspend check; the activity finishing
        // there shows the task was put aside.
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());

        // Resumed, the task opens past its Suspend check at Notes, and the Previous button is not
        // visible, so the user cannot step back onto that check.
        StartTaskActivity resumed = resume("Opening check");
        assertEquals("Notes", resumed.getTaskManager().getCheck().getCheckName());
        assertNotEquals(View.VISIBLE, resumed.getPreviousButton().getVisibility());
    }

    @Test
    public void aResumeTimeThatTheTimerStepsOverStillShowsTheAlert() throws Exception {
        TaskSite.suspendFridgeTask();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The timer's own ticks wait, as while an alert shows; two ticks 2 s apart pass the resume time.
        MainActivity.isDialogueShowing = true;
        try {
            // The resume time uses MainActivity's own RESUME_DATE_FORMAT with Locale.US and lies
            // one second ahead, so the first matchTaskTime call still finds it in the future.
            SimpleDateFormat format = new SimpleDateFormat(MainActivity.RESUME_DATE_FORMAT, Locale.US);
            AppUtil.suspendedItems.getTaskSessions().get(0).setResume(format.format(new Date(System.currentTimeMillis() + 1000)));
            main.matchTaskTime();
            // Sleeping 2100 ms puts the second call about a second past the resume time, so the
            // alert must fire even though no call lands on the exact time.
            Thread.sleep(2100);
            main.matchTaskTime();
            // Idling the main looper runs what matchTaskTime posted, so any activity it starts is
            // recorded.
            ShadowLooper.idleMainLooper();
            Intent started;
            // Other activities may have been started first, so intents are drained until a
            // SuspendDialogActivity one appears or the queue runs out; null then fails the
            // assertion.
            do {
                started = shadowOf(main.getApplication()).getNextStartedActivity();
            } while (started != null && !SuspendDialogActivity.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(started);
        } finally {
            // isDialogueShowing is static, so it is reset in finally, which keeps a failed
            // assertion from leaking the flag into later tests.
            MainActivity.isDialogueShowing = false;
        }
    }

    /** Resumes the task from the Suspended tab, where it is listed once. */
    private static StartTaskActivity resume(String taskName) throws Exception {
        // Each call builds a fresh MainActivity, so the list shows the suspended sessions as
        // stored at this point.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        TaskSite.settle();
        RecyclerView suspended = main.findViewById(R.id.suspend_items_recycler_view);
        // Exactly one row is required, so a duplicated suspended session fails here for every
        // caller.
        assertEquals(1, suspended.getAdapter().getItemCount());
        TaskSite.click(suspended, TaskSite.row(suspended, taskName));
        // Tapping the row shows a confirmation dialog, and its positive button makes MainActivity
        // start the task.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // Robolectric records started intents without launching them, so the intent is replayed
        // into a new StartTaskActivity.
        Intent resume = shadowOf(main).getNextStartedActivity();
        StartTaskActivity resumed = Robolectric.buildActivity(StartTaskActivity.class, resume).setup().get();
        TaskSite.settle();
        return resumed;
    }

    @Test
    public void aTaskSuspendedByItsSuspendCheckResumesAtTheNextCheckAndUploads() throws Exception {
        // TaskRun starts task 15 with check ids 1503 and 1504; failing the first check and
        // pressing Next ends the screen.
        TaskRun run = TaskRun.start("15", "1503", "1504");
        run.click(R.id.failButton);
        run.next();
        TaskSite.settle();
        assertTrue(run.activity.isFinishing());

        // The resume lands on the next check, Pest control status, and answering it with Don't
        // know completes the task.
        StartTaskActivity resumed = resume("Site audit");
        assertEquals("Pest control status", resumed.getTaskManager().getCheck().getCheckName());
        resumed.findViewById(R.id.dont_know).performClick();
        resumed.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        assertTrue(resumed.isFinishing());
        // The uploaded answers come back as id=value; pairs covering both sittings, and no
        // suspended session remains.
        assertEquals("1503=Fail;1504=G;", TaskRun.values(run.uploaded()));
        assertEquals(0, AppUtil.suspendedItems.getTaskSessions().size());
    }

    @Test
    public void aTaskSuspendedTwiceIsStartedAgainOrResumedFromItsTaskList() throws Exception {
        // Suspending the fridge task twice leaves two sessions, so starting it from Fridge 1's
        // task list yields no intent and shows a choice dialog instead.
        TaskSite.suspendFridgeTask();
        TaskSite.suspendFridgeTask();
        SearchTaskAltActivity taskList = TaskSite.taskList(0, 0, "Fridge 1");
        assertEquals(null, TaskSite.startTask(taskList, "Fridge temperature"));
        Dialog choice = ShadowDialog.getLatestDialog();
        // The positive button reads New Session; the negative one opens a second dialog, whose
        // positive button makes the task list start StartTaskActivity.
        assertEquals("New Session", TaskSite.texts(choice.findViewById(R.id.positiveBtn)).trim());
        choice.findViewById(R.id.negativeBtn).performClick();
        TaskSite.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        TaskSite.settle();
        assertEquals(StartTaskActivity.class.getName(), shadowOf(taskList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAbortedTaskUploadsWithItsReason() throws Exception {
        // The abort button shows AbortFragment, looked up by its TAG after settle; the reason is
        // typed into its text box and abortTv submits it.
        StartTaskActivity task = TaskSite.startFridgeTask();
        task.findViewById(R.id.abort_button).performClick();
        TaskSite.settle();
        AbortFragment abort = (AbortFragment) task.getSupportFragmentManager().findFragmentByTag(AbortFragment.TAG);
        ((EditText) abort.getView().findViewById(R.id.abortEditView)).setText("Fridge broken");
        abort.getView().findViewById(R.id.abortTv).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());
        // After the services run, the single uploaded session file in TaskSite.state's Sessions
        // folder must hold both the typed reason and UserAbort; on failure, the file's content is
        // the assertion message.
        TaskSite.runServices();
        String[] sessions = TaskSite.uploaded("Sessions");
        assertEquals(1, sessions.length);
        String session = new String(java.nio.file.Files.readAllBytes(new java.io.File(TaskSite.state, "Sessions/" + sessions[0]).toPath()));
        assertTrue(session, session.contains("Fridge broken"));
        assertTrue(session, session.contains("UserAbort"));
    }
}
