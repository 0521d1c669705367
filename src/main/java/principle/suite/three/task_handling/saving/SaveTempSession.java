/*
 * Save job that writes the current SuspendTask through TaskSessionWriter.write, using the given
 * title, group and task type. Before writing, it marks the current check in the task template
 * using the task's check count and check id. For looped group tasks with a non-empty group id, it
 * shows a dialog before the write and dismisses it afterwards.
 */
package principle.suite.three.task_handling.saving;

import android.content.Context;

import principle.suite.three.interfaces.GroupSessionDialog;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

public class SaveTempSession extends BaseAsync {

    private String itemTitle;
    private String groupId;
    private String taskType;
    private String taskTypeId;
    private SuspendTask mSuspendTask;
    private Context context;
    private GroupSessionDialog groupSessionDialog;
    private boolean isLoopedGroupTask;

    public SaveTempSession(SuspendTask mSuspendTask, String itemTitle, String groupId, String taskType, String taskTypeId, Context context, boolean isLoopedGroupTask) {

        this.mSuspendTask = mSuspendTask;
        this.itemTitle = itemTitle;
        this.groupId = groupId;
        this.taskType = taskType;
        this.taskTypeId = taskTypeId;
        this.context = context;
        this.isLoopedGroupTask = isLoopedGroupTask;
    }

    @Override
    public Object doInBackground(Object[] params) {
        Utils.print("Saving SaveTempSession: saving");

        if (isLoopedGroupTask) {
            if (!groupId.equals("")) {
                // The context must implement GroupSessionDialog, or this cast throws
                // ClassCastException.
                groupSessionDialog = (GroupSessionDialog) context;
                groupSessionDialog.showDialog();
            }
        }

        // Runs before write and works on the checks held by mSuspendTask, so whatever it sets on
        // them is part of the task serialized next.
        TaskUtils.setIsCurrentCheck(mSuspendTask.getTaskTemplate().getChecks(), mSuspendTask.getCheckCount(), mSuspendTask.getCheckId());

        TaskSessionWriter.getInstance().write(mSuspendTask, mSuspendTask.getTaskTemplate().getTaskName(),
                itemTitle, groupId, taskType, taskTypeId);

        // Same condition as the show, so groupSessionDialog was assigned above. write catches its
        // own exceptions, so this dismissal is reached after a failed write too.
        if (isLoopedGroupTask) {
            if (!groupId.equals("")) {
                groupSessionDialog.dismissDialog();
            }
        }
        return null;
    }

    protected void onPostExecute(Object result) {
        if (getListener() != null) {
            getListener().onComplete();
        }
    }
}
