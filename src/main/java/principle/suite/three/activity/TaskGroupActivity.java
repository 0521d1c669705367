/*
 * Gets its task group from one of three sources in onCreate: a group passed in the intent, a
 * suspended session file, or a new group built from the system matrix and written out as a
 * gsession file. showTasks draws one row per task, and tapping a row resumes a suspended task or
 * starts a pending one in StartTaskActivity, downloading its template first if needed. Later
 * changes arrive over EventBus, so registration waits until the group is loaded and ends in
 * onDestroy. Every way out, whether finish, abort or a task's abort, goes through endGroup, which
 * stamps the status and hands the group to UploadService.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import principle.suite.three.APICalls.DownloadSingleTaskTemplate;
import principle.suite.three.R;
import principle.suite.three.check.Abort;
import principle.suite.three.enums.SessionStatus;
import principle.suite.three.events.GroupTaskAborted;
import principle.suite.three.events.GroupTaskSession;
import principle.suite.three.fragments.AbortFragment;
import principle.suite.three.input.parsing.system_matrix.TaskGroupList;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.output.parsing.task_group.SessionInfo;
import principle.suite.three.output.parsing.task_group.Task;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.SessionUtils;
import principle.suite.three.service.UploadService;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Runs a task group: lists its tasks, starts each one in StartTaskActivity, follows their results
 * and, once the mandatory ones are done or the group is aborted, queues the group for upload.
 */
public class TaskGroupActivity extends BaseActivity implements View.OnClickListener, Abort.OnAbort,
        DownloadSingleTaskTemplate.DownloadSingleTaskListener {

    /**
     * The group being run; onGroupTaskSession replaces it wholesale, and every other method reads
     * it.
     */
    private TaskGroup taskGroup;
    /**
     * Task type and product and sub-location ids from the launching intent, 0 when an extra is
     * missing; passed on to StartTaskActivity, and entityIndex uses them to choose which id names
     * the entity.
     */
    private int ttId, prId, slId;
    private View taskLayout;
    private LinearLayout groupTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_group);
        Intent intent = getIntent();
        setupToolbar(intent.getStringExtra("groupTaskName"));
        taskLayout = findViewById(R.id.task_layout);
        groupTasks = findViewById(R.id.group_tasks);
        findViewById(R.id.abort_button).setOnClickListener(this);
        findViewById(R.id.finish_button).setOnClickListener(this);
        ttId = intent.getIntExtra("tt_id", 0);
        prId = intent.getIntExtra("pr_id", 0);
        slId = intent.getIntExtra("sl_id", 0);

        // A group passed in wins over a suspended file, which wins over building a new group; only
        // a new group gets a gsession file written here.
        try {
            if (intent.hasExtra("taskGroup1")) {
                taskGroup = intent.getParcelableExtra("taskGroup1");
            } else if (intent.getBooleanExtra("is_task_suspended", false)) {
                taskGroup = ReaderWriter.readGSessionFile(new File(intent.getStringExtra("file_path")));
            } else {
                taskGroup = newTaskGroup(intent.getStringExtra("groupTaskID"), intent.getStringExtra("groupTaskName"), intent.getStringExtra("guid123"));
                SessionUtils.makeGsessionFile(taskGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.task_start_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Registering only after the group is set means an event never finds taskGroup null.
        EventBus.getDefault().register(this);
        showTasks();
    }

    /**
     * Builds a pending task for each task of every matrix group whose id equals groupId, copying
     * id, build, department and name from the matching task list entry. No match gives an empty
     * task list, and several matches append all their tasks.
     */
    private TaskGroup newTaskGroup(String groupId, String name, String uid) throws Exception {
        TaskGroup group = new TaskGroup();
        group.setId(groupId);
        group.setName(name);
        SessionInfo sessionInfo = new SessionInfo();
        // The fixed item type id is passed only for task types 0 and 5; any other type, such as 1,
        // passes -1.
        sessionInfo.prepareGroupSessionInfo(uid, groupId, name, ttId == 0 || ttId == 5 ? FixedItemView.FITypeid : -1, slId, prId, String.valueOf(ttId));
        group.setSessionInfo(sessionInfo);
        ArrayList<Task> tasks = new ArrayList<>();
        for (TaskGroupList groupList : AppUtil.systemMatrix.getTaskGroupList()) {
            if (groupList.getId().equals(groupId)) {
                for (principle.suite.three.input.parsing.system_matrix.GroupTask.Task groupTask : groupList.getTaskGroupTasks()) {
                    TaskList taskList = AppUtil.systemMatrix.getTaskList().get(Utils.getIndexFromSystemMatrixById(groupTask.getId()));
                    Task task = new Task();
                    task.setId(taskList.getId());
                    task.setBld(taskList.getBuildNo());
                    task.setDep(taskList.getDepartment());
                    task.setIsM(groupTask.isMandatory());
                    task.setStatus(Task.STATUS_PENDING);
                    task.setFile("");
                    task.setText(taskList.getTaskName());
                    tasks.add(task);
                }
            }
        }
        group.setTaskList(tasks);
        return group;
    }

    private void showTasks() {
        groupTasks.removeAllViews();
        String[] statusNames = getResources().getStringArray(R.array.group_task_status);
        for (final Task task : taskGroup.getTaskList()) {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, groupTasks, false);
            // The status string is parsed as an index into group_task_status, and mandatory tasks
            // get " *". A mandatory task "Clean" with status "2" shows "Clean * - " followed by
            // the array's third entry.
            row.setText(task.getText() + (task.getIsM() ? " *" : "") + " - " + statusNames[Integer.parseInt(task.getStatus())]);
            // Each row's lambda captures its own final task, so a tap starts the task shown on
            // that row.
            row.setOnClickListener(view -> startGroupTask(task));
            groupTasks.addView(row);
        }
    }

    /**
     * Only suspended and pending tasks react to a tap; a tap on a task in any other status does
     * nothing.
     */
    private void startGroupTask(Task task) {
        if (task.getStatus().equals(Task.STATUS_SUSPENDED)) {
            ActivityUtils.resumeTaskGroupTaskActivity(this, task.getFile(), taskGroup, String.valueOf(ttId), String.valueOf(entityIndex()), false);
        } else if (task.getStatus().equals(Task.STATUS_PENDING)) {
            TaskList taskList = AppUtil.systemMatrix.getTaskList().get(Utils.getIndexFromSystemMatrixById(task.getId()));
            // A template stored as Task<id>b<build>.txt in TaskTemplates skips the download and
            // starts the task at once; otherwise the download runs on the thread pool and reports
            // back through onDownloadTask.
            if (AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task" + taskList.getId() + "b" + taskList.getBuildNo() + ".txt")) {
                onDownloadTask(taskList, null);
            } else {
                new DownloadSingleTaskTemplate(this, taskList, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Task types 0 and 5 use the fixed item type id, type 1 uses prId, and any other type uses
     * slId; for example, ttId 2 gives slId.
     */
    private int entityIndex() {
        return ttId == 0 || ttId == 5 ? FixedItemView.FITypeid : ttId == 1 ? prId : slId;
    }

    /**
     * Starts a task of the group once its template is on the device.
     */
    @Override
    public void onDownloadTask(TaskList taskList, ScheduleTask scheduledTask) {
        // startGroupTask never passes null here, so a null list can only come from the download
        // callback.
        if (taskList == null) {
            AppUtil.showTemplateDownloadingFailedDiloag(this);
            return;
        }
        Intent intent = new Intent(this, StartTaskActivity.class);
        intent.putExtra("tt_id", ttId);
        intent.putExtra("pr_id", prId);
        intent.putExtra("sl_id", slId);
        intent.putExtra("task_template_index", Utils.getIndexFromSystemMatrixById(taskList.getId()));
        // The whole group goes along as "grp_id", so StartTaskActivity runs the task as part of
        // this group.
        intent.putExtra("grp_id", taskGroup);
        startActivity(intent);
    }

    public void showTaskLayout(boolean show) {
        taskLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.finish_button) {
            // Finish is refused while any mandatory task is not completed; optional tasks may be
            // in any status.
            for (Task task : taskGroup.getTaskList()) {
                if (task.getIsM() && !task.getStatus().equals(Task.STATUS_COMPLETED)) {
                    Toast.makeText(this, R.string.group_mandatory_pending, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            endGroup(SessionStatus.Completed, null);
        } else {
            // The other button opens AbortFragment on the back stack, so Back returns to the list;
            // the chosen reason arrives in onAbort.
            Bundle args = new Bundle();
            args.putString(AbortFragment.TASK_TEMPLATE_NAME, taskGroup.getName());
            args.putString(AbortFragment.TASK_CAPTION, taskGroup.getName());
            args.putString("tt_location", AppUtil.itemTitle);
            AbortFragment fragment = new AbortFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, AbortFragment.TAG)
                    .addToBackStack(AbortFragment.TAG).commit();
        }
    }

    @Override
    public void onAbort(String reason, boolean isOperatorAbort) {
        // A null reason leaves the group open. isOperatorAbort is not read.
        if (reason != null) {
            endGroup(SessionStatus.UserAbort, reason);
        }
    }

    /**
     * The group's finished tasks and the group session itself go to the upload queue.
     */
    private void endGroup(SessionStatus status, String abortReason) {
        // The status is stored as the string form of the id that SessionStatus maps from the
        // enum's name.
        taskGroup.setSessionStatus(String.valueOf(SessionStatus.fromValueToID(status.name())));
        taskGroup.setAbortReason(abortReason);
        // The upload is started before finish, with a null abort reason when the group completed.
        UploadService.start(this, taskGroup);
        finish();
    }

    /**
     * Delivered on the main thread, because showTasks rebuilds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupTaskSession(GroupTaskSession event) {
        taskGroup = event.getTaskGroup();
        showTasks();
    }

    /**
     * A task of the group aborted aborts the group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupTaskAborted(GroupTaskAborted event) {
        // One task's abort ends the whole group, using that task's reason.
        endGroup(SessionStatus.UserAbort, event.getAbortedReason());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
