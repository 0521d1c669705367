/*
 * Checks task groups end to end under Robolectric: a group is opened from Leeds Kitchen's task
 * list, its first task is run from the group screen, and the group's finish button leaves the
 * group open until a task is done. After that, the group and its session are both uploaded. A
 * second test stops mid-task with the open task's saved file deleted and checks that logging in
 * still reaches MainActivity. answerTheFirstCheckOfTheFirstTask is the shared step: it taps the
 * group's first task row, builds the StartTaskActivity that tap started and answers its Yes/No
 * check.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import principle.suite.three.R;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // Morning round is a group, so the intent targets TaskGroupActivity rather than a task
        // screen.
        Intent start = TaskSite.startTask(TaskSite.taskList(2, 0, "Leeds Kitchen"), "Morning round");
        assertEquals(TaskGroupActivity.class.getName(), start.getComponent().getClassName());
        TaskGroupActivity group = Robolectric.buildActivity(TaskGroupActivity.class, start).setup().get();
        TaskSite.settle();

        // Finish pressed before any task is done must leave the group open.
        group.findViewById(R.id.finish_button).performClick();
        assertTrue(!group.isFinishing());
        // The helper stops after the first check; one more Next here completes the task and
        // finishes its screen.
        StartTaskActivity task = answerTheFirstCheckOfTheFirstTask(group);
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        assertTrue(task.isFinishing());

        group.findViewById(R.id.finish_button).performClick();
        assertTrue(group.isFinishing());
        // Once the services run, the Groups and Sessions folders must each hold exactly one
        // upload.
        TaskSite.runServices();
        assertEquals(1, TaskSite.uploaded("Groups").length);
        assertEquals(1, TaskSite.uploaded("Sessions").length);
    }

    @Test
    public void aGroupWhoseOpenTaskWasLostIsNotOfferedAtTheNextLogin() throws Exception {
        Intent start = TaskSite.startTask(TaskSite.taskList(2, 0, "Leeds Kitchen"), "Morning round");
        TaskGroupActivity group = Robolectric.buildActivity(TaskGroupActivity.class, start).setup().get();
        TaskSite.settle();
        // The app is left with the first task open and one check answered.
        answerTheFirstCheckOfTheFirstTask(group);
        // The app stops here, and the open task's saved file is lost.
        TaskSession open = AppUtil.readTempSuspendedItems();
        // The temp suspended record names the open task's saved file; the delete must succeed,
        // which also shows the file existed.
        assertTrue(new File(open.getFileNameWithPath()).delete());
        // IS_LOGGED_IN is cleared so that LoginActivity is used as after a restart.
        Constants.IS_LOGGED_IN = false;
        // the site's data, as a download leaves it
        Utils.insertBooleanInPref(group, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED", true);

        // Logs in as the active user, with that user's stored name and password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(AppUtil.activeUser.getName());
        ((EditText) login.findViewById(R.id.pwEditText)).setText(AppUtil.activeUser.getPassword());
        login.findViewById(R.id.loginButton).performClick();
        TaskSite.settle();
        Intent next;
        // Login may start other intents first, some without a component, so the queue is drained
        // until one names MainActivity; null fails the assertion.
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())));
        assertNotNull(next);
    }

    /** Opens the group's first task and answers its first check. */
    private static StartTaskActivity answerTheFirstCheckOfTheFirstTask(TaskGroupActivity group) throws Exception {
        ((LinearLayout) group.findViewById(R.id.group_tasks)).getChildAt(0).performClick();
        TaskSite.settle();
        // The recorded intent is replayed into a StartTaskActivity, and settle lets it show its
        // first check before Yes and Next are pressed.
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        TaskSite.settle();
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
        return task;
    }
}
