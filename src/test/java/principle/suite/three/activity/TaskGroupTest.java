/*
 * Robolectric test that a task group picked from a sub-location's task list runs its member task
 * and, once finished, uploads one group file and one session file. The group's finish button is
 * tapped both before the member task is done, when the group must stay open, and after it, when
 * the group closes.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import principle.suite.three.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskGroupTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    @Test
    public void aTaskGroupRunsItsTasksAndUploadsWithThem() throws Exception {
        Intent start = TaskSite.startTask(TaskSite.taskList(2, 0, "Leeds Kitchen"), "Morning round");
        assertEquals(TaskGroupActivity.class.getName(), start.getComponent().getClassName());
        TaskGroupActivity group = Robolectric.buildActivity(TaskGroupActivity.class, start).setup().get();
        TaskSite.settle();

        group.findViewById(R.id.finish_button).performClick();
        // Finishing is refused while the member task has not been completed.
        assertTrue(!group.isFinishing());
        ((LinearLayout) group.findViewById(R.id.group_tasks)).getChildAt(0).performClick();
        TaskSite.settle();
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        TaskSite.settle();
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        // The second next press submits the last check and closes the task.
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());

        group.findViewById(R.id.finish_button).performClick();
        assertTrue(group.isFinishing());
        // Running the services uploads both the group and the session it ran.
        TaskSite.runServices();
        assertEquals(1, TaskSite.uploaded("Groups").length);
        assertEquals(1, TaskSite.uploaded("Sessions").length);
    }
}
