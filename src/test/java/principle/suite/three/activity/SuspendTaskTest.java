package principle.suite.three.activity;

import android.app.Dialog;
import android.content.Intent;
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

import principle.suite.three.R;
import principle.suite.three.fragments.AbortFragment;
import principle.suite.three.utils.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

    private StartTaskActivity startFridgeTask() throws Exception {
        Intent start = TaskSite.startTask(TaskSite.taskList(0, 0, "Fridge 1"), "Fridge temperature");
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class, start).setup().get();
        TaskSite.settle();
        return task;
    }

    private void suspendFridgeTask() throws Exception {
        StartTaskActivity task = startFridgeTask();
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        task.findViewById(R.id.suspend_button).performClick();
        TaskSite.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());
    }

    @Test
    public void aSuspendedTaskIsListedOnTheSuspendedTabAndResumes() throws Exception {
        suspendFridgeTask();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        TaskSite.settle();
        RecyclerView suspended = main.findViewById(R.id.suspend_items_recycler_view);
        assertNotEquals(-1, TaskSite.row(suspended, "Fridge temperature"));
        TaskSite.click(suspended, TaskSite.row(suspended, "Fridge temperature"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        Intent resume = shadowOf(main).getNextStartedActivity();

        StartTaskActivity resumed = Robolectric.buildActivity(StartTaskActivity.class, resume).setup().get();
        TaskSite.settle();
        assertEquals("Temperature", resumed.getTaskManager().getCheck().getCheckName());
        ((EditText) resumed.findViewById(R.id.temp)).setText("4");
        resumed.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        TaskSite.runServices();
        assertEquals(1, TaskSite.uploaded("Sessions").length);
        assertEquals(0, AppUtil.suspendedItems.getTaskSessions().size());
    }

    @Test
    public void aTaskSuspendedTwiceIsStartedAgainOrResumedFromItsTaskList() throws Exception {
        suspendFridgeTask();
        suspendFridgeTask();
        SearchTaskAltActivity taskList = TaskSite.taskList(0, 0, "Fridge 1");
        assertEquals(null, TaskSite.startTask(taskList, "Fridge temperature"));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("New Session", TaskSite.texts(choice.findViewById(R.id.positiveBtn)).trim());
        choice.findViewById(R.id.negativeBtn).performClick();
        TaskSite.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        TaskSite.settle();
        assertEquals(StartTaskActivity.class.getName(), shadowOf(taskList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAbortedTaskUploadsWithItsReason() throws Exception {
        StartTaskActivity task = startFridgeTask();
        task.findViewById(R.id.abort_button).performClick();
        TaskSite.settle();
        AbortFragment abort = (AbortFragment) task.getSupportFragmentManager().findFragmentByTag(AbortFragment.TAG);
        ((EditText) abort.getView().findViewById(R.id.abortEditView)).setText("Fridge broken");
        abort.getView().findViewById(R.id.abortTv).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());
        TaskSite.runServices();
        String[] sessions = TaskSite.uploaded("Sessions");
        assertEquals(1, sessions.length);
        String session = new String(java.nio.file.Files.readAllBytes(new java.io.File(TaskSite.state, "Sessions/" + sessions[0]).toPath()));
        assertTrue(session, session.contains("Fridge broken"));
        assertTrue(session, session.contains("UserAbort"));
    }
}
