/*
 * Starts the app's screens by building explicit Intents, attaching the extras each screen reads,
 * and launching them. Most methods then apply the incoming/outgoing transition only when the
 * context is an Activity, since overridePendingTransition exists only there. startSiteActivity and
 * startLoginActivity take an Activity and always animate. Extra keys are literal strings or
 * CommonKeys constants, so a receiving screen must read the same keys. The resume methods parse a
 * task type id and route the object id either into an extra or into the static
 * FixedItemView.FITypeid.
 */
package principle.suite.three.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.activity.BarCodeActivity;
import principle.suite.three.activity.LoginActivity;
import principle.suite.three.activity.MainActivity;
import principle.suite.three.activity.ManageScheduleActivity;
import principle.suite.three.activity.ScheduleDetailActivity;
import principle.suite.three.activity.ScheduleTaskActivity;
import principle.suite.three.activity.SearchTaskActivity;
import principle.suite.three.activity.SearchTaskAltActivity;
import principle.suite.three.activity.SiteActivity;
import principle.suite.three.activity.StartScheduleActivity;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.activity.TaskGroupActivity;
import principle.suite.three.activity.TaskSummaryActivity;
import principle.suite.three.dialogs.DialogActivity;
import principle.suite.three.dialogs.SuspendDialogActivity;
import principle.suite.three.input.parsing.system_matrix.Schedule;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.models.TaskSummary;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.utils.newOCR.NewOcrCameraActivity;

public class ActivityUtils {

    public static void startScheduling(Context context) {
        Intent intent = new Intent(context, StartScheduleActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing MainActivity in the task, so
     * back navigation does not return to them.
     */
    public static void startMainActivity(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming,
                    R.anim.outgoing);
        }
    }

    /**
     * logs travels under KEY_ID and todayTomorrow under KEY_TYPE. The ArrayList goes under
     * KEY_DATA as a Serializable extra, so its Schedule elements are serialized with it.
     */
    public static void startScheduleDetail(Context context, ArrayList<Schedule> list, String logs, int todayTomorrow) {
        Intent intent = new Intent(context, ScheduleDetailActivity.class);
        intent.putExtra(CommonKeys.KEY_DATA, list);
        intent.putExtra(CommonKeys.KEY_ID, logs);
        intent.putExtra(CommonKeys.KEY_TYPE, todayTomorrow);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming,
                    R.anim.outgoing);
        }
    }

    /**
     * Parameter names differ from the extra keys: tp_id goes under tt_id, asset_id under pr_id,
     * location_id under sl_id and tms_parent_id under sllll_id. The receiving screen must use
     * these keys.
     */
    public static void startPerformTask(Context context, int tp_id, int asset_id, int location_id, int task_template_index, String tms_parent_id, boolean isNeedShowFixItemPrompt) {
        Intent intent = new Intent(context, StartTaskActivity.class);
        intent.putExtra("tt_id", tp_id);
        intent.putExtra("pr_id", asset_id);
        intent.putExtra("sl_id", location_id);
        intent.putExtra("isNeedShowFixItemPrompt", isNeedShowFixItemPrompt);
        intent.putExtra("task_template_index", task_template_index);
        intent.putExtra("sllll_id", tms_parent_id);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming,
                    R.anim.outgoing);
        }
    }

    /**
     * Unlike the other overload, this one sends no sllll_id or isNeedShowFixItemPrompt extra and
     * sets task_scan_item instead.
     */
    public static void startPerformTask(Context context, int tp_id, int asset_id, int location_id, int task_template_index, boolean task_scan_item) {
        Intent intent = new Intent(context, StartTaskActivity.class);
        intent.putExtra("tt_id", tp_id);
        intent.putExtra("pr_id", asset_id);
        intent.putExtra("sl_id", location_id);
        intent.putExtra("task_scan_item", task_scan_item);
        intent.putExtra("task_template_index", task_template_index);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming,
                    R.anim.outgoing);
        }
    }

    public static void startManageScheduling(Context context) {
        Intent intent = new Intent(context, ManageScheduleActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    public static void startScheduleTask(Context context) {
        Intent intent = new Intent(context, ScheduleTaskActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * isBackVisible is passed under the key froma; this method needs an Activity, so it always
     * applies the transition.
     */
    public static void startSiteActivity(Activity activity, boolean isBackVisible) {
        Intent intent = new Intent(activity, SiteActivity.class);
        intent.putExtra("froma", isBackVisible);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.incoming, R.anim.outgoing);
    }

    /**
     * Uses slide_up/slide_down instead of the incoming/outgoing pair the other screens use.
     */
    public static void startLoginActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an application
     * context; CLEAR_TOP removes any activities above an existing DialogActivity in that task.
     */
    public static void startTaskDialogs(Context context, String title, String msg) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("msg1s", msg);
        intent.putExtra("tit1s", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Single-task form: isGroup is passed as false.
     */
    public static void startTaskSuspendDialogs(Context context, String title, String msg) {
        startTaskSuspendDialogs(context, title, msg, false);
    }

    /**
     * Same flags as startTaskDialogs; isGroup is carried under the key isGroup56s.
     */
    public static void startTaskSuspendDialogs(Context context, String title, String msg, boolean isGroup) {
        Intent intent = new Intent(context, SuspendDialogActivity.class);
        intent.putExtra("msg1s", msg);
        intent.putExtra("tit1s", title);
        intent.putExtra("isGroup56s", isGroup);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * The list is cast to ArrayList, so a caller passing another List type gets a
     * ClassCastException; data12 is the same string as CommonKeys.KEY_DATA.
     */
    public static void startTaskSummary(Context context, List<TaskSummary> list) {
        Intent intent = new Intent(context, TaskSummaryActivity.class);
        intent.putParcelableArrayListExtra("data12", (ArrayList<? extends Parcelable>) list);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    public static void startBarCodeActivity(Context context) {
        Intent intent = new Intent(context, BarCodeActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Opens one task of a group directly in StartTaskActivity, flagged as a group task suspension
     * rather than a single-task one. ttId goes through Integer.parseInt, so a non-numeric value
     * throws NumberFormatException before anything starts.
     */
    public static void resumeTaskGroupTaskActivity(Context context, String uid, TaskGroup taskGroup, String ttId, String objId, boolean isTaskGroupResumed) {
        Intent in = new Intent(context, StartTaskActivity.class);
        in.putExtra("task_id", uid);
        in.putExtra("is_task_suspended", false);
        in.putExtra("is_group_task_suspended", true);
        in.putExtra("grp_id", taskGroup);
        in.putExtra("tt_id", Integer.parseInt(ttId));
        // Types 0 and 5 pass the object id through the static FixedItemView.FITypeid instead of
        // the Intent, type 1 sends it as pr_id and type 2 as sl_id; e.g. ttId 2 with objId 17 sets
        // sl_id to 17, and any other type passes no object id.
        if (ttId.equals("0") || ttId.equals("5")) {
            FixedItemView.FITypeid = Integer.parseInt(objId);
        } else if (ttId.equals("1")) {
            in.putExtra("pr_id", Integer.parseInt(objId));
        } else if (ttId.equals("2")) {
            in.putExtra("sl_id", Integer.parseInt(objId));
        }
        in.putExtra("is_task_group_resumed", isTaskGroupResumed);
        context.startActivity(in);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Unpacks the session's file path, uid, group id, name, task type and type id into the
     * path-based overload.
     */
    public static void resumeTaskGroup(Context context, TaskSession taskSession, boolean isTaskGroupResumed) {
        resumeTaskGroup(context, taskSession.getFileNameWithPath(), taskSession.getUid(), taskSession.getGroupId(), taskSession.getTaskName(), taskSession.getTaskType(), taskSession.getTaskTypeId(), isTaskGroupResumed);
    }

    /**
     * The Intent is built against the application context, while startActivity runs on the given
     * context. The suspended session is located through file_path and suspended_folder, and the
     * object id follows the same type routing as resumeTaskGroupTaskActivity.
     */
    public static void resumeTaskGroup(Context context, String jsonPath, String directoryUid, String taskGroupId, String taskGroupName, String ttId, String objeId, boolean isTaskGroupResumed) {
        Intent inttemp = new Intent(context.getApplicationContext(),
                TaskGroupActivity.class);
        inttemp.putExtra("is_task_suspended", true);
        inttemp.putExtra("file_path", jsonPath);
        inttemp.putExtra("suspended_folder", directoryUid);
        inttemp.putExtra("groupTaskID", taskGroupId);
        inttemp.putExtra("groupTaskName", taskGroupName);
        inttemp.putExtra("tt_id", Integer.parseInt(ttId));

        if (ttId.equals("0") || ttId.equals("5")) {
            FixedItemView.FITypeid = Integer.parseInt(objeId);
        } else if (ttId.equals("1")) {
            inttemp.putExtra("pr_id", Integer.parseInt(objeId));
        } else if (ttId.equals("2")) {
            inttemp.putExtra("sl_id", Integer.parseInt(objeId));
        }
        inttemp.putExtra("resume_group_suspended", isTaskGroupResumed);
        context.startActivity(inttemp);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Passes the whole TaskGroup under taskGroup1 together with its id and name, and sets no
     * file_path or suspended_folder extras, unlike the path-based overload.
     */
    public static void resumeTaskGroup(Context context, TaskGroup taskGroup, String ttId, String objeId, boolean isTaskGroupResumed) {
        Intent inttemp = new Intent(context.getApplicationContext(),
                TaskGroupActivity.class);
        inttemp.putExtra("is_task_suspended", true);
        inttemp.putExtra("groupTaskID", taskGroup.getId());
        inttemp.putExtra("groupTaskName", taskGroup.getName());
        inttemp.putExtra("tt_id", Integer.parseInt(ttId));

        if (ttId.equals("0") || ttId.equals("5")) {
            FixedItemView.FITypeid = Integer.parseInt(objeId);
        } else if (ttId.equals("1")) {
            inttemp.putExtra("pr_id", Integer.parseInt(objeId));
        } else if (ttId.equals("2")) {
            inttemp.putExtra("sl_id", Integer.parseInt(objeId));
        }

        inttemp.putExtra("resume_group_suspended", isTaskGroupResumed);
        inttemp.putExtra("taskGroup1", taskGroup);
        context.startActivity(inttemp);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Arguments land under differently named keys: key goes to id, id to title, mode to pos, name
     * to key_name and key_name to location_name. startSearchTaskAltActivity uses the same mapping
     * for SearchTaskAltActivity.
     */
    public static void startSearchTaskActivity(Context context, int key, int mode, String id, String name, String key_name) {
        Intent intent = new Intent(context, SearchTaskActivity.class);
        intent.putExtra("id", key);
        intent.putExtra("title", id);
        intent.putExtra("pos", mode);
        intent.putExtra("key_name", name);
        intent.putExtra("location_name", key_name);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    public static void startSearchTaskAltActivity(Context context, int key, int mode, String id, String name, String key_name) {
        Intent intent = new Intent(context, SearchTaskAltActivity.class);
        intent.putExtra("id", key);
        intent.putExtra("title", id);
        intent.putExtra("pos", mode);
        intent.putExtra("key_name", name);
        intent.putExtra("location_name", key_name);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
        }
    }

    /**
     * Shows a short toast before launching the camera screen. Any exception from the toast or the
     * launch is printed and swallowed, so the caller gets no failure signal.
     */
    public static void startCameraForOCR(Context context) {
        try {
            Toast.makeText(context, "ocr", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, NewOcrCameraActivity.class);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.incoming, R.anim.outgoing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
