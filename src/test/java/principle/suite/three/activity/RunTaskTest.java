/*
 * Runs tasks in StartTaskActivity against the site TaskSite serves: a run through a triggered
 * check, the summary and upload; the sub-location a fixed-items task is logged at; refusal at the
 * stored-session limit; and the expansion of a combo-looping check. Each test starts TaskSite
 * before it runs and stops it afterwards.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import principle.suite.three.R;
import principle.suite.three.fragments.TaskSummaryFragment;
import principle.suite.three.utils.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunTaskTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    @Test
    public void aTaskRunsToItsEndThroughATriggeredCheckAndUploads() throws Exception {
        StartTaskActivity task = TaskSite.startFridgeTask();

        // Answering No brings in the follow-up text check ("Why not?"), which the summary then
        // lists together with the typed answer.
        task.findViewById(R.id.noButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        ((EditText) task.findViewById(R.id.text)).setText("Dirty shelf");
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        ((EditText) task.findViewById(R.id.temp)).setText("3");

        task.findViewById(R.id.summary_button).performClick();
        TaskSite.settle();
        // The summary is a fragment found by its TAG, and both the question and the answer must
        // appear among its rows.
        TaskSummaryFragment summary = (TaskSummaryFragment) task.getSupportFragmentManager().findFragmentByTag(TaskSummaryFragment.TAG);
        RecyclerView rows = summary.getView().findViewById(R.id.list);
        assertNotEquals(-1, TaskSite.row(rows, "Why not?"));
        assertNotEquals(-1, TaskSite.row(rows, "Dirty shelf"));
        // Back closes the summary and returns to the task's current check, so next acts on the
        // last check and ends the task.
        task.onBackPressed();
        TaskSite.settle();

        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());
        // The upload runs only when the services are run, after which exactly one file sits in the
        // Sessions upload folder.
        TaskSite.runServices();
        assertEquals(1, TaskSite.uploaded("Sessions").length);
    }

    @Test
    public void aFixedItemsTaskIsLoggedAtItsOwnSubLocationAfterALocationsList() throws Exception {
        // Leeds Shop (11) opened first; Fridge 1 stands in Leeds Kitchen (10)
        TaskSite.taskList(2, 1, "Leeds Shop");
        StartTaskActivity task = TaskSite.startFridgeTask();
        // The list was opened for another sub-location, yet the session's outer sub-location is
        // the fridge's own.
        assertEquals("10", task.getTaskManager().getTaskSession().getOutterSubLocation().getId());
    }

    @Test
    public void startingATaskIsRefusedOnceTheStoredSessionLimitIsReached() throws Exception {
        // A limit of 1 plus one file already queued in Tasks means the limit is reached before the
        // task is tapped.
        AppUtil.systemMatrix.getDeviceSettings().setStoredSessionLimit(1);
        new File(AppUtil.getDirectoryInsideQueue("Tasks"), "stored.txt").createNewFile();
        SearchTaskAltActivity taskList = TaskSite.taskList(0, 0, "Fridge 1");
        RecyclerView rows = taskList.findViewById(R.id.itemList);
        TaskSite.click(rows, TaskSite.row(rows, "Fridge temperature"));
        TaskSite.settle();
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(taskList.getString(R.string.session_halt_warning)));
        // The warning dialog is shown and no activity is started, so the task never opens.
        assertNull(shadowOf(taskList).getNextStartedActivity());
    }

    @Test
    public void aComboLoopRepeatsForEachComboOfTheTasksSubLocation() throws Exception {
        // Cleared so that no sub-location left by an earlier test carries over into this run.
        AppUtil.subLocationIDTSL = null;
        // Writes a template whose only check is a combo-looping check with metadata 4, under the
        // file name the task list reads for task 13, build 1.
        Files.write(new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task13b1.txt").toPath(), ("<Task id=\"13\" build=\"1\">"
                + "<Name>Opening check</Name><TaskType id=\"2\">Sub_Location</TaskType><Department id=\"2\">Kitchen</Department><Checks>"
                + "<Check id=\"205\" build=\"1\" level=\"1\" loop=\"1\" isM=\"true\" isL=\"true\"><Name>Count packs</Name>"
                + "<CheckType id=\"65\">Task combo looping</CheckType><MetaData>4</MetaData></Check></Checks></Task>").getBytes());
        Intent start = TaskSite.startTask(TaskSite.taskList(2, 0, "Leeds Kitchen"), "Opening check");
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class, start).setup().get();
        TaskSite.settle();
        // The single looping check becomes two, and the added check's metadata begins with the
        // template's 4 followed by the combo's values.
        assertEquals(2, task.getTaskManager().getAllChecks().size());
        assertEquals("4,2,Twelve,5000002", task.getTaskManager().getAllChecks().get(1).getMetaData());
    }
}
