/*
 * Lists the tasks and task groups that the active user may run for one selected entity and starts,
 * resumes or lock-checks the chosen one. The entity is a fixed item, product, sub-location or
 * order status, chosen by the "id" and "pos" arguments. onViewCreated calls clickOnItemsForTasks,
 * which fills taskTypeTaskList with group entries and then department-matched tasks, and copies it
 * into finalTaskList, sorted and without AppUtil.addTick-true entries, for the adapter. A tap
 * resolves the entry's system-matrix index, checks the clock, registration, template file and
 * stored-session limit, then confirms through dialogs; order-type work first asks for an order
 * lock and continues in onSuccess(Boolean). Much of the state lives in static AppUtil, Constants
 * and FixedItemView fields shared with other screens.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.DownloadSingleTaskTemplate;
import principle.suite.three.APICalls.LockOrder;
import principle.suite.three.APICalls.PickAnOrder;
import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.activity.PickNewOrderActivity;
import principle.suite.three.activity.TaskGroupActivity;
import principle.suite.three.adapters.TaskAdapter;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.Statuses;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.Task;
import principle.suite.three.input.parsing.system_matrix.TaskGroup;
import principle.suite.three.input.parsing.system_matrix.TaskGroupList;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.input.parsing.user_matrix.Department;
import principle.suite.three.interfaces.LockOrderListener;
import principle.suite.three.interfaces.OrderMatrixListener;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.listners.RecyclerTouchListener;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.CheckCurrentDateTime;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.OrderStatusAndCodeData;
import principle.suite.three.utils.Utils;

/**
 * The class is also the listener handed to DownloadSingleTaskTemplate, LockOrder and PickAnOrder,
 * so their results come back into the same fields (taskPosition, finalTaskList) that a tap set.
 */
public class SearchTaskFragment extends Fragment implements View.OnClickListener, DownloadSingleTaskTemplate.DownloadSingleTaskListener, LockOrderListener, OrderMatrixListener {

    public static final String TAG = SearchTaskFragment.class.getCanonicalName();


    /**
     * Argument and extra keys; the first three equal the literals onCreate reads ("title", "id",
     * "pos"), so a caller that uses these constants fills the fields read there.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "id";
    public static final String KEY_POSITION = "pos";
    public static final String GROUP_ID = "groupTaskID";
    public static final String GROUP_NAME = "groupTaskName";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_LOCATION_NAME = "location_name";

    /**
     * Order status numbers, compared as strings, for which showActionDialog asks for an order lock
     * before a task starts; with any other status the lock is skipped and only the session-limit
     * check runs.
     */
    public static final String STATUS_NEW = "2";
    public static final String PICKED = "4";
    public static final String SEALED = "6";
    public static final String PODS_PRINTED = "8";
    public static final String PREASSEMBLY_QC_DONE = "10";

    private String title;
    /**
     * id selects the entity kind (0 fixed item, 1 product, 2 sub-location, 3 order status; 5 is
     * handled like 0 in getTaskTypeId and isSameTaskType); position is the entity's index in its
     * system-matrix list, or for kind 3 the status id itself.
     */
    private int id = 0, position = -1;
    private RecyclerView list;
    private ImageButton tasksButton, tickTaskButton;
    private boolean isAlreadySuspended = false;
    private String taskType = "none", groupTaskID, groupTaskName;
    /**
     * Indices into AppUtil.systemMatrix lists: productItemTypeId into products, sub_loc_ItemTypeId
     * into sub-locations, and taskTemplateIdInSystemMatrix into the task list for a plain task or
     * into the task group list when isGroup is true. resumedTaskPosition indexes
     * AppUtil.suspendedItems sessions and is set by checkIfAlreadySuspended.
     */
    private int productItemTypeId, sub_loc_ItemTypeId, taskTemplateIdInSystemMatrix = 0, resumedTaskPosition = 0;
    private String taskTemplateName;
    private boolean isGroup = false;
    private TaskAdapter taskAdapter;
    private boolean isGroupSuspended = false, isNeedTaskGroup;
    private ImageButton groupTasksButton;
    /**
     * Flags for the group and single-task filter buttons; both start true, so the first list shows
     * every entry.
     */
    private boolean hasGroupTask = true, hasTask = true;
    private View toggleTasks;
    /**
     * Full list for the current entity, group entries first (build number "0", empty department)
     * then plain tasks; only clickOnItemsForTasks rebuilds it, and the filters only read it.
     */
    private ArrayList<TaskList> taskTypeTaskList = new ArrayList<>();
    /**
     * What the adapter shows. Every tap position, including those handed to
     * getTaskIdInSystemMatrix and checkIfOrderTimeOut, indexes this list, and the filters clear
     * and refill it in place rather than replacing it.
     */
    private ArrayList<TaskList> finalTaskList = new ArrayList<>();
    /**
     * Saved by checkIfOrderTimeOut so that the later order-lock result in onSuccess(Boolean) knows
     * which entry to start.
     */
    private int taskPosition;
    private Activity activity;
    /**
     * Kept in a field so the listeners built in showMultipleSuspensionDialog can dismiss the
     * dialog they belong to.
     */
    private CustomAlert alert = null;

    private Logger logger = LoggerFactory.getLogger(SearchTaskFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the lists, indices and flags across configuration changes;
        // only the view is rebuilt, so onCreateView refreshes the cached activity and
        // onViewCreated reloads the list.
        setRetainInstance(true);

        // Without arguments id stays 0 and position -1, so the list loads as the fixed item at
        // index -1.
        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("title");
            id = bundle.getInt("id");
            position = bundle.getInt("pos");
        }

        // EventBus throws when the same subscriber registers twice, so the check guards against a
        // second registration; onDestroy unregisters, and while registered "TickDone" events reach
        // onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached here so dialog callbacks can still reach it after
        // getActivity() returns null.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_search_task, container, false);
    }

    /**
     * Binds the views and installs the tap handler, then loads the list for the entity named by
     * the arguments.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (RecyclerView) view.findViewById(R.id.itemList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);

        tasksButton = (ImageButton) view.findViewById(R.id.task_button);
        toggleTasks = view.findViewById(R.id.toggle_btn_layout);
        groupTasksButton = (ImageButton) view.findViewById(R.id.group_task_button);
        tickTaskButton = (ImageButton) view.findViewById(R.id.product_summary);
        tasksButton.setOnClickListener(this);
        groupTasksButton.setOnClickListener(this);
        tickTaskButton.setOnClickListener(this);

        // Read once here; startTask reads AppUtil.checkIfGroupSuspended again when a group is
        // started instead of trusting this value.
        isNeedTaskGroup = isGroupSuspended = AppUtil.checkIfGroupSuspended();
        toggleTasks.setVisibility(View.VISIBLE);

        // The position passed to this handler shadows the field of the same name and is an index
        // into finalTaskList, not the entity index.
        list.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // Each step below can stop the tap: a device clock error, an unregistered
                    // device, a missing template that must be downloaded first, or a full
                    // stored-session queue. Any exception is printed and the tap is dropped.
                    if (CheckCurrentDateTime.hasTimeError(getContext())) {
                        return;
                    }

                    if (Constants.IS_REGISTERED) {
                        String taskId, taskBuildNo;
                        taskId = finalTaskList.get(position).getId();
                        taskBuildNo = finalTaskList.get(position).getBuildNo();
                        // Must run before the isGroup test below, because it sets isGroup,
                        // groupTaskID and taskTemplateIdInSystemMatrix for this entry. The
                        // template checked next is named from the id and build number, so id 12
                        // with build 3 gives Task12b3.txt in the site's TaskTemplates directory.
                        getTaskIdInSystemMatrix(position);
                        // group tasks have no template file to check
                        if (isGroup || AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("TaskTemplates"),
                                "Task" + taskId + "b" + taskBuildNo + ".txt")) {
                            // Blocks new work once the queue reaches the hard limit: with a limit
                            // of 10 and 10 queued sessions, 10 > 10 is false and the
                            // stored-session alert shows instead.
                            if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize()) {
                                checkIfOrderTimeOut(position);
                            } else {
                                AppUtil.popUpStoredSessionAlertDialog(getContext());
                            }
                        } else {
                            if (AppUtil.isNetworkAvailable(getActivity())) {
                                Toast.makeText(getActivity(), getString(R.string.downloading_data),
                                        Toast.LENGTH_SHORT).show();
                                // The download reports back through onDownloadTask, which repeats
                                // the clock, registration and limit checks and finds the entry
                                // again by id.
                                new DownloadSingleTaskTemplate(getActivity(), finalTaskList.get(position),
                                        SearchTaskFragment.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                AppUtil.showNoTaskAvailableDialog(finalTaskList.get(position).getTaskName(), finalTaskList.get(position).getDepartment(), getContext());
                            }
                        }

                    } else {
                        Toast.makeText(getContext(), MyApp.getContext().getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Loads the list from the fields read in onCreate; because the instance is retained, this
        // runs again for every new view and rebuilds both lists.
        clickOnItemsForTasks(position, id);
    }

    /**
     * Only 1 shows the summary button; every other value hides it.
     */
    private void setProductSummaryVisibility(int visibity) {
        if (visibity == 1) {
            tickTaskButton.setVisibility(View.VISIBLE);
        } else {
            tickTaskButton.setVisibility(View.GONE);
        }
    }

    /**
     * Order work gets an expiry check first. The position is stored for the later lock callback,
     * and when the pick time has run out while the order is still STATUS_NEW, the expiry dialog
     * replaces the task dialog. If the order matrix, its order or the pick time is null, nothing
     * is shown. Non-order work goes straight to the task dialog.
     */
    private void checkIfOrderTimeOut(int position) {
        if (AppUtil.isOrderType) {
            if (AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getPickTime() != null) {
                this.taskPosition = position;
                if (AppUtil.isTimeOutForOrder(AppUtil.orderMatrix.getOrder().getPickTime()) &&
                        AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(STATUS_NEW)) {
                    showActionDialogForOrderExpiry();
                } else {
                    showActionDialog(taskPosition);
                }
            }
        } else {
            showActionDialog(position);
        }
    }

    /**
     * Finds statusval among the first members of OrderStatusAndCodeData.OrderStatusWithCode,
     * ignoring case, and returns the pair after it; the last status maps to itself. With five
     * statuses, a match at index 2 returns index 3, and a match at index 4 gives 5, which is out
     * of range, so index 4 is returned. With no match the index starts at size and becomes size +
     * 1, so the fallback get(size) throws; the exception is printed and null is returned.
     */
    private Pair<String, String> getValueofNextStatus(String statusval) {
        Pair<String, String> pair = null;
        try {
            int position = OrderStatusAndCodeData.OrderStatusWithCode.size();
            for (int i = 0; i < OrderStatusAndCodeData.OrderStatusWithCode.size(); i++) {
                if (OrderStatusAndCodeData.OrderStatusWithCode.get(i).first.equalsIgnoreCase(statusval)) {
                    position = i;
                    break;
                }
            }
            position = position + 1;
            if (position < OrderStatusAndCodeData.OrderStatusWithCode.size()) {
                pair = OrderStatusAndCodeData.OrderStatusWithCode.get(position);
            } else {
                pair = OrderStatusAndCodeData.OrderStatusWithCode.get(position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pair;
    }

    /**
     * Offered when an order has passed its pick time while still new. Yes asks PickAnOrder for an
     * order when the network is up, with this fragment as its listener. No returns to the main
     * screen on tab 2 through the activity cached in onCreateView and finishes the host.
     */
    private void showActionDialogForOrderExpiry() {
        String message = getString(R.string.order_expire);
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setTitle("Order Expired").setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (AppUtil.isNetworkAvailable(getContext())) {
                                try {
                                    new PickAnOrder(getContext(), SearchTaskFragment.this, true).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Log.d("Kelvor", "exception ignore: " + ex);
                        }
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (activity != null) {
                            Constants.CURRENT_TAB = 2;
                            ActivityUtils.startMainActivity(activity);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }).show();
    }


    /**
     * Confirms the task. For an order whose status is one of the five constants, Yes asks to lock
     * the order with its next status, which needs network and an active broker, and the task only
     * starts later in onSuccess(Boolean). In every other case Yes starts the task, after a warning
     * that can only be acknowledged once the queue reaches the warning limit. No just dismisses.
     */
    private void showActionDialog(final int position) {
        String message = getString(R.string.sure_task);
        AlertDialog alert = new AlertDialog.Builder(getContext()).setMessage(message).setTitle("Task Action")
                .setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Relies on checkIfOrderTimeOut having confirmed that the order
                            // matrix, its order and its pick time are non-null before this dialog
                            // is shown for order work.
                            if (AppUtil.isOrderType && (AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(STATUS_NEW)
                                    || AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(PICKED)
                                    || AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(SEALED)
                                    || AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(PODS_PRINTED)
                                    || AppUtil.orderMatrix.getOrder().getStatusNo().equalsIgnoreCase(PREASSEMBLY_QC_DONE))) {
                                // Call API
                                if (AppUtil.isNetworkAvailable(getContext())) {

                                    if (AppUtil.isBrokerActive) {
                                        try {
                                            Pair<String, String> valueofNextStatus;
                                            // A null pair, from an unknown status or an empty
                                            // status table, shows a toast instead of calling
                                            // LockOrder.
                                            valueofNextStatus = getValueofNextStatus(AppUtil.orderMatrix.getOrder().getStatusNo());

                                            if (valueofNextStatus != null) {
                                                new LockOrder(getContext(), SearchTaskFragment.this, true,
                                                        AppUtil.orderMatrix.getOrder().getId(),
                                                        valueofNextStatus.first, valueofNextStatus.second,
                                                        AppUtil.activeUser.getId(), "false").execute();
                                            } else {
                                                Toast.makeText(getContext(), getString(R.string.order_status_data_issue), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AppUtil.showErrorDialog(getContext(), getString(R.string.order_broker_disconnect_title),
                                                getString(R.string.order_timeout));
                                    }

                                } else {
                                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The warning limit only warns: with a limit of 5 and 5 queued
                                // sessions the dialog shows, and its only button still starts the
                                // task. The hard limit was already checked on tap.
                                if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionWarningLimit() > ReaderWriter.getTotalQueueSize()) {
                                    startTask(position);
                                } else {
                                    new AlertDialog.Builder(getContext()).setMessage(String.format(getString(R.string.session_limit_warning),
                                            ReaderWriter.getTotalQueueSize())).setTitle(R.string.stored_sessions).
                                            setCancelable(false).setPositiveButton(getString(R.string.fs_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startTask(position);
                                        }
                                    }).show();
                                }
                            }
                        } catch (Exception ex) {
                            Log.d("Kelvor", "exception ignore: " + ex);
                        }
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

        // The message and button views exist only once show() has built the dialog, so the sizing
        // must come after show(); all three use the same dimension.
        TextView textMessage = (TextView) alert.findViewById(android.R.id.message);
        textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.dialog_task_textsize));

        Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.dialog_task_textsize));
        negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.dialog_task_textsize));
    }

    /**
     * Applies the same warning-limit gate as the non-order branch of showActionDialog, and runs
     * after a successful order lock.
     */
    private void startTaskForORder(int position) {

        if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionWarningLimit() > ReaderWriter.getTotalQueueSize()) {
            startTask(position);
        } else {
            new AlertDialog.Builder(getContext()).setMessage(String.format(getString(R.string.session_limit_warning),
                    ReaderWriter.getTotalQueueSize())).setTitle(R.string.stored_sessions).
                    setCancelable(false).setPositiveButton(getString(R.string.fs_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTask(position);
                }
            }).show();
        }

    }

    /**
     * Re-resolves the entry at position, clears the infrared scanner value and resyncs the entity
     * indices, then branches. A group either opens TaskGroupActivity or, when some group is
     * suspended, shows the resume dialog for this group or refuses because another group is
     * suspended. A plain task starts a new session, or resumes or offers the suspended one.
     */
    private void startTask(int position) {
        getTaskIdInSystemMatrix(position);
        AppUtil.infraredScannerValue = "";

        // refresh entity indexes before starting
        updateEntityIds();
        if (isGroup) {
            isGroupSuspended = AppUtil.checkIfGroupSuspended();
            if (!isGroupSuspended) {
                // Products reset the shared fixed-item index FITypeid to -1 before the group
                // starts; other kinds leave it as it is.
                if(id == 1){
                    FixedItemView.FITypeid = -1;
                }

                // The extras carry the entity kind, all three entity indices and the group's index
                // in the task group list; "guid123" carries the value of AppUtil.getUID().
                Intent groupTaskIntent = new Intent(getContext(), TaskGroupActivity.class);
                groupTaskIntent.putExtra(GROUP_ID, groupTaskID);
                groupTaskIntent.putExtra(GROUP_NAME, groupTaskName);
                groupTaskIntent.putExtra("guid123", AppUtil.getUID());
                groupTaskIntent.putExtra("tt_id", id);
                groupTaskIntent.putExtra("pr_id", productItemTypeId);
                groupTaskIntent.putExtra("sl_id", sub_loc_ItemTypeId);
                groupTaskIntent.putExtra("task_template_index", taskTemplateIdInSystemMatrix);
                startActivity(groupTaskIntent);
            } else {
                // -1 means the suspended group is a different one; then both suspension flags are
                // cleared and only a toast is shown.
                int pos = AppUtil.checkIfThisGroupIsSuspended(groupTaskID);
                if (pos == -1) {
                    Toast.makeText(getContext(), R.string.run_another_group_error,
                            Toast.LENGTH_LONG).show();
                    isAlreadySuspended = false;
                    isGroupSuspended = false;
                } else {
                    try {
                        TaskSession taskSession = AppUtil.suspendedItems.getTaskSessions().get(pos);

                        // The session is flagged as timed out, removed from the suspended list,
                        // and the list is written to the TaskSessions file before the resume
                        // dialog opens, so the stored file no longer holds it; pos and the session
                        // object are passed on to the dialog.
                        AppUtil.suspendedItems.getTaskSessions().get(pos).setTimeOut(true);

                        if (taskSession != null) {
                            if(id == 1){
                                FixedItemView.FITypeid = -1;
                            }

                            String message;

                            // Sessions without a task type get a plain HTML message built from the
                            // session's own item title and task name; typed sessions use
                            // AppUtil.resumeTaskMessage.
                            if (taskSession.getTaskType() == null) {
                                message = "<html><body><h1>" + taskSession.getItemTitle() + "</h1></br>";
                                message += "<div>" + taskSession.getTaskName() + "</div></br>";
                                message += getString(R.string.resumed) + "</body></html>";
                            } else {
                                message = AppUtil.resumeTaskMessage(taskSession);
                            }


                            AppUtil.suspendedItems.getTaskSessions().remove(pos);
                            AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));
                            FragmentSuspendItem.showCustomDialog(getString(R.string.group_resume), message, pos, activity, taskSession);
                        }
                    } catch (XMLToFileWriteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Handle multiple products selection when user assign order
            AppUtil.orderProductIndex = 0;
            // Sets isAlreadySuspended and resumedTaskPosition when a matching suspended session
            // exists.
            checkIfAlreadySuspended();
            if (!isAlreadySuspended) {
                startNewSession();
            } else {
                // With multiple suspension allowed, the user chooses between resuming and a new
                // session; the title carries the count, so 3 matching sessions give "3" followed
                // by the task_s_suspended text.
                if (AppUtil.systemMatrix.getDeviceSettings().isAllowMultipleSuspension()) {
                    TaskSession taskSessions = AppUtil.suspendedItems.getTaskSessions().get(resumedTaskPosition);
                    int totalCount = getTotalSameSuspension(taskSessions);
                    String title = totalCount + getString(R.string.task_s_suspended);
                    showMultipleSuspensionDialog(title, resumeMessage(taskSessions));
                } else {
                    resumeSuspendedTask();
                }
                // checkIfAlreadySuspended only ever sets the flag to true, so it is cleared here
                // before the next tap.
                isAlreadySuspended = false;
            }
        }
    }

    /**
     * Builds the entity's lists from AppUtil.systemMatrix in three steps. It picks the entity's
     * task and group references and sets the shared AppUtil title and entity fields, then turns
     * groups and tasks into TaskList entries visible to the user's departments, then fills
     * finalTaskList and binds a new adapter. The id parameter shadows the field, but the adapter
     * gets this.id. An exception while picking the entity is logged and keeps whatever references
     * were read before it; an id outside 0 to 3 loads nothing.
     */
    public void clickOnItemsForTasks(int position, int id) {
        logger.info("In SearchItemActivity-->clickOnItemsForTasks method");
        ArrayList<Task> arrayList = null;
        ArrayList<TaskGroup> groupList = null;
        try {
            logger.debug("Pos = " + position + ", itemId: " + id);
            if (id == 0) {
                logger.info("FixedItem selected");
                // Also records the entity as "kind+id" in AppUtil.entityTypeAndId, such as "0+"
                // followed by the fixed item's id.
                FixedItem fixedItem = AppUtil.systemMatrix.getFixedItems().get(position);
                FixedItemView.FITypeid = position;
                arrayList = fixedItem.getFixedItemTasks();
                groupList = fixedItem.getFixedItemTaskGroups();
                AppUtil.itemTitle = title = fixedItem.getFixedItemName();
                AppUtil.taskFixedItemId = fixedItem.getId();
                AppUtil.entityTypeAndId = String.valueOf(id) + "+" + fixedItem.getId();
            } else if (id == 1) {
                logger.info("Product selected");
                productItemTypeId = position;
                Product product = AppUtil.systemMatrix.getProducts().get(position);
                arrayList = product.getProductTasks();
                groupList = product.getProductTaskGroups();
                AppUtil.itemTitle = title = product.getProductName();

                // If AppUtil.productIDPSI names a product, that product's index replaces position
                // in productItemTypeId and the PSI fields, although the task lists above still
                // come from the product at position. Otherwise the PSI fields are set from
                // position.
                boolean isPosSet = false;
                for (int k = 0; k < AppUtil.systemMatrix.getProducts().size(); k++) {
                    Product tempProduct = AppUtil.systemMatrix.getProducts().get(k);
                    if (AppUtil.productIDPSI != null && tempProduct.getId().equalsIgnoreCase(AppUtil.productIDPSI)) {
                        AppUtil.productIndexPSI = k;
                        AppUtil.productPSI = tempProduct;
                        productItemTypeId = k;
                        isPosSet = true;
                        break;
                    }
                }

                if (!isPosSet) {
                    AppUtil.productIndexPSI = productItemTypeId;
                    AppUtil.productPSI = AppUtil.systemMatrix.getProducts().get(AppUtil.productIndexPSI);
                    AppUtil.productIDPSI = AppUtil.productPSI.getId();
                }

                AppUtil.entityTypeAndId = String.valueOf(id) + "+" + product.getId();
            } else if (id == 2) {
                logger.info("SubLocation selected");
                sub_loc_ItemTypeId = position;
                SubLocation subLocation = AppUtil.systemMatrix.getSubLocations().get(position);
                arrayList = subLocation.getSubLocationTasks();
                groupList = subLocation.getSubLocationTaskGroups();
                AppUtil.itemTitle = title = subLocation.getSubLocationName();
                AppUtil.taskSubLocId = subLocation.getId();
                AppUtil.entityTypeAndId = String.valueOf(id) + "+" + subLocation.getId();
            } else if (id == 3) {
                logger.info("Order selected");
                // for orders the sub-location index field holds the status position
                sub_loc_ItemTypeId = position;
                // For orders, position is treated as a status id and matched as a string against
                // the statuses' ids. No match leaves status null, so the dereference throws and is
                // logged and no tasks are listed. Orders read no groups and set no
                // entityTypeAndId.
                Statuses status = null;
                String statusId = String.valueOf(position);
                for (int i = 0; i < AppUtil.systemMatrix.getStatuses().size(); i++) {
                    if (AppUtil.systemMatrix.getStatuses().get(i).getId().equalsIgnoreCase(statusId)) {
                        status = AppUtil.systemMatrix.getStatuses().get(i);
                        break;
                    }
                }
                arrayList = status.getStatusTasks();
                AppUtil.itemTitle = title = status.getStatusName();
            }
        } catch (Exception e) {
            logger.error("An error occurred in SearchItemActivity-->clickOnItemsForTasks method, " + e.getMessage(), e);
            e.printStackTrace();
        }

        // Both lists are rebuilt even if the entity lookup failed, so a failure shows an empty or
        // partial list rather than the previous entity's tasks.
        taskTypeTaskList.clear();
        finalTaskList.clear();
        logger.info("taskTypeTaskList is clear, going to populate it");

        // add group task
        if (groupList != null && groupList.size() > 0) {
            // A group is listed once if at least one of its tasks exists in the system-matrix task
            // list and belongs to one of the user's departments; a group with no such task, or
            // whose id is not in the task group list, is left out.
            for (int i = 0; i < groupList.size(); i++) {
                TaskGroup taskGroup = groupList.get(i);
                boolean isGroupAdded = false;
                for (TaskGroupList taskGroupList1 : AppUtil.systemMatrix.getTaskGroupList()) {
                    if (taskGroup.getId().equals(taskGroupList1.getId())) {
                        for (int j = 0; j < taskGroupList1.taskGroupTasks.size(); j++) {
                            int index = Utils.getIndexFromSystemMatrixById(taskGroupList1.taskGroupTasks.get(j).getId());
                            if (index != -1) {
                                if (hasDepartment(AppUtil.systemMatrix.getTaskList().get(index))) {
                                    isGroupAdded = true;
                                }
                            }
                        }
                    }
                    // The entry built here uses build number "0" and an empty department;
                    // filterGroup, filterTasks and tickGroupButtonVisibility rely on "0" to tell
                    // groups from tasks.
                    if (isGroupAdded) {
                        TaskList tasksList = new TaskList();
                        tasksList.setId(taskGroup.getId());
                        tasksList.setDepartment("");
                        tasksList.setBuildNo("0");
                        tasksList.setTaskName(taskGroupList1.getText());
                        taskTypeTaskList.add(tasksList);
                        break;
                    }
                }
            }
        }

        //add simple task
        if (arrayList != null && arrayList.size() > 0) {
            // Every system-matrix entry with the referenced id that passes hasDepartment is added;
            // a reference with no matching entry adds nothing.
            for (int i = 0; i < arrayList.size(); i++) {
                Task task = arrayList.get(i);
                for (TaskList tasksList : AppUtil.systemMatrix.getTaskList()) {
                    if (task.getId().equals(tasksList.getId())) {
                        if (hasDepartment(tasksList)) {
                            logger.debug("Adding task: " + tasksList.getTaskName());
                            taskTypeTaskList.add(tasksList);
                        }
                    }
                }
            }
        }


        try {
            // The shown list is sorted by task name ignoring case and then loses its
            // AppUtil.addTick-true entries; taskTypeTaskList keeps them for the summary filter.
            finalTaskList.addAll(taskTypeTaskList);
            Collections.sort(finalTaskList, new TasksComparator());
            removeTickTasks();

            taskAdapter = new TaskAdapter(getContext(), this.id, finalTaskList);
            list.setAdapter(taskAdapter);
        } catch (Exception ex) {
            logger.error("An error occurred in SearchItemActivity-->clickOnItemsForTasks method, " + ex.getMessage(), ex);
        }
    }

    /**
     * Orders entries by task name ignoring case; a null task name throws, which
     * clickOnItemsForTasks catches and logs.
     */
    private class TasksComparator implements Comparator<TaskList> {
        @Override
        public int compare(TaskList lhs, TaskList rhs) {
            return lhs.getTaskName().compareToIgnoreCase(rhs.getTaskName());
        }
    }

    /**
     * True when the task's department equals the id of any department of AppUtil.activeUser; false
     * when there is no active user, no department list or a null task department.
     */
    public boolean hasDepartment(TaskList taskList) {
        logger.info("In SearchItemActivity-->hasDepartment method");
        if (AppUtil.activeUser != null && AppUtil.activeUser.getDepartments() != null) {
            for (int j = 0; j < AppUtil.activeUser.getDepartments().size(); j++) {
                Department dep = AppUtil.activeUser.getDepartments().get(j);

                if (taskList.getDepartment() != null && taskList.getDepartment().equals(dep.getId())) {
                    logger.info("Department found, returning true");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves the finalTaskList entry at position: taskTemplateIdInSystemMatrix becomes its index
     * in the system-matrix task list, or -1. A task group whose id and name both match overrides
     * that with the group's index and sets isGroup, groupTaskID and groupTaskName. isGroup is
     * cleared only when a task index is found, so an entry matching neither keeps the previous
     * isGroup value.
     */
    private void getTaskIdInSystemMatrix(int position) {
        logger.info("In SearchItemActivity-->getTaskIdInSystemMatrix method");
        String ttId = finalTaskList.get(position).getId();
        String taskName = finalTaskList.get(position).getTaskName();
        logger.trace("Checking task id: " + ttId);
        taskTemplateIdInSystemMatrix = Utils.getIndexFromSystemMatrixById(ttId);
        if (taskTemplateIdInSystemMatrix != -1) {
            isGroup = false;
        }

        // add group task name
        if (AppUtil.systemMatrix != null && AppUtil.systemMatrix.getTaskGroupList() != null) {
            // Matching on the name as well as the id lets a group and a plain task share an id,
            // because the group entry carries the group's text as its name.
            for (int j = 0; j < AppUtil.systemMatrix.getTaskGroupList().size(); j++) {
                TaskGroupList taskGroupListSystemMatrix = AppUtil.systemMatrix.getTaskGroupList().get(j);
                if (taskGroupListSystemMatrix.getId().equals(ttId) && taskGroupListSystemMatrix.getText().equals(taskName)) {
                    logger.trace("Selected task id: " + j);
                    taskTemplateIdInSystemMatrix = j;
                    this.groupTaskID = ttId;
                    this.groupTaskName = taskName;
                    this.isGroup = true;
                    break;
                }
            }
        }
    }

    /**
     * Returns the current entity's index for its kind after resyncing indices: FITypeid for kinds
     * 0 and 5, the product index for 1, the sub-location index for 2, and 0 for any other kind,
     * such as orders.
     */
    public int getTaskTypeId() {
        updateEntityIds();
        int id = 0;
        switch (this.id) {
            case 0:
            case 5: {
                id = FixedItemView.FITypeid;
                break;
            }
            case 1: {
                id = productItemTypeId;
                break;
            }
            case 2: {
                id = sub_loc_ItemTypeId;
                break;
            }
        }
        return id;
    }

    /**
     * Scans suspended sessions in order and stops at the first that belongs to the selected plain
     * task; it never resets isAlreadySuspended to false. taskTemplateIdInSystemMatrix must be a
     * valid task-list index here.
     */
    private void checkIfAlreadySuspended() {
        logger.info("In SearchItemActivity-->checkIfAlreadySuspended method");
        for (int i = 0; i < AppUtil.suspendedItems.getTaskSessions().size(); i++) {
            TaskSession ts = AppUtil.suspendedItems.getTaskSessions().get(i);
            // Sessions saved without a task type match on task id alone, whichever entity the task
            // was started from.
            if (ts.getTaskType() == null && ts.getTaskId() != null) {
                if (ts.getTaskId().equals(AppUtil.systemMatrix.getTaskList().get(taskTemplateIdInSystemMatrix).getId())) {
                    isAlreadySuspended = true;
                    resumedTaskPosition = i;
                    taskTemplateName = ts.getTaskName();
                    logger.debug("Task name '" + taskTemplateName + "' already suspended, so started its execution when last time suspend.");
                    break;
                }
            } else {
                // Typed sessions store the kind and entity index as strings that are parsed as
                // integers. They match only when the kind agrees under isSameTaskType, the entity
                // index equals getTaskTypeId() and the task id is the same.
                Integer tt = Integer.parseInt(ts.getTaskType());
                Integer ttId = Integer.parseInt(ts.getTaskTypeId());
                if (ts.getTaskId() != null && isSameTaskType(tt) &&
                        this.getTaskTypeId() == ttId && ts.getTaskId()
                        .equals(AppUtil.systemMatrix.getTaskList().get(taskTemplateIdInSystemMatrix).getId())) {
                    isAlreadySuspended = true;
                    resumedTaskPosition = i;
                    taskTemplateName = ts.getTaskName();
                    logger.debug("Task name '" + taskTemplateName + "' already suspended, so started its execution when last time suspend.");
                    break;
                }
            }
        }
    }


    /**
     * Kinds 0 and 5 count as one kind; 1 and 2 match only themselves; for any other current kind,
     * such as orders, nothing matches, so only untyped sessions can be resumed there.
     */
    public boolean isSameTaskType(int ttId) {
        boolean status = false;
        switch (id) {
            case 0:
            case 5: {
                if (ttId == 0 || ttId == 5) {
                    status = true;
                }
                break;
            }
            case 1: {
                if (ttId == 1) {
                    status = true;
                }
                break;
            }
            case 2: {
                if (ttId == 2) {
                    status = true;
                }
                break;
            }
        }

        return status;
    }

    /**
     * Handles the three filter buttons and rebuilds finalTaskList in place. The summary button
     * shows only AppUtil.addTick-true entries and switches the single-task filter off; the other
     * two buttons flip their flag and icon. With both flags on, every entry is shown sorted; with
     * one, only groups (build "0") or only tasks, in taskTypeTaskList order; with neither, the
     * list is empty. AppUtil.addTick-true entries are removed from every view except the summary
     * one.
     */
    @Override
    public void onClick(View v) {
        boolean isFilterTick = false;
        switch (v.getId()) {
            case R.id.product_summary:
                hasTask = false;
                tasksButton.setBackgroundResource(R.drawable.ic_single_task_inactive);
                isFilterTick = true;
                break;
            case R.id.group_task_button:
                if (hasGroupTask) {
                    hasGroupTask = false;
                    groupTasksButton.setBackgroundResource(R.drawable.ic_multi_task_inactive);
                } else {
                    hasGroupTask = true;
                    groupTasksButton.setBackgroundResource(R.drawable.ic_multi_task);
                }
                break;
            case R.id.task_button:
                if (hasTask) {
                    hasTask = false;
                    tasksButton.setBackgroundResource(R.drawable.ic_single_task_inactive);
                } else {
                    tasksButton.setBackgroundResource(R.drawable.ic_single_task);
                    hasTask = true;
                }

                break;
        }
        try {
            finalTaskList.clear();
            if (isFilterTick) {
                filterTickTasks();
            } else {
                if (hasGroupTask && hasTask) {
                    finalTaskList.addAll(taskTypeTaskList);
                    Collections.sort(finalTaskList, new TasksComparator());
                    removeTickTasks();
                } else if (hasGroupTask) {
                    filterGroup();
                    removeTickTasks();
                } else if (hasTask) {
                    filterTasks();
                    removeTickTasks();
                }
            }
            // taskAdapter is null if clickOnItemsForTasks failed before creating it; the resulting
            // exception is printed below.
            taskAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks backwards so that removing an element does not shift the ones still to be checked;
     * walking forward would skip the element after each removal.
     */
    private void removeTickTasks() {
        try {
            // Loop in reverse order and remove item from finalTaskList
            for (int i = finalTaskList.size() - 1; i >= 0; i--) {
                TaskList taskList = finalTaskList.get(i);
                if (AppUtil.addTick(taskList.getId())) {
                    finalTaskList.remove(taskList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds entries in taskTypeTaskList order, unsorted, and expects finalTaskList to be cleared
     * first, as onClick does.
     */
    private void filterTickTasks() {
        try {
            int len = taskTypeTaskList.size();
            for (int i = 0; i < len; i++) {
                TaskList taskList = taskTypeTaskList.get(i);
                if (AppUtil.addTick(taskList.getId())) {
                    finalTaskList.add(taskList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps entries with build number "0", the marker set on group entries, in taskTypeTaskList
     * order.
     */
    private void filterGroup() throws Exception {
        int len = taskTypeTaskList.size();
        for (int i = 0; i < len; i++) {
            TaskList taskList = taskTypeTaskList.get(i);
            if (taskList.getBuildNo().equals("0")) {
                finalTaskList.add(taskList);
            }
        }
    }

    /**
     * Keeps every entry whose build number is not "0", which means only plain tasks.
     */
    private void filterTasks() throws Exception {
        int len = taskTypeTaskList.size();
        for (int i = 0; i < len; i++) {
            TaskList taskList = taskTypeTaskList.get(i);
            if (!taskList.getBuildNo().equals("0")) {
                finalTaskList.add(taskList);
            }
        }
    }

    /**
     * Continues a tap that needed a template download; a null item means the download failed. The
     * entry is found again by id in finalTaskList, since the list can be refiltered during the
     * download; if it is gone, nothing happens.
     */
    @Override
    public void onDownloadTask(TaskList item, ScheduleTask scheduleTask) {
        if (item == null) {
            AppUtil.showTemplateDownloadingFailedDiloag(getContext());
            return;
        }

        if (CheckCurrentDateTime.hasTimeError(getContext())) {
            return;
        }

        if (Constants.IS_REGISTERED) {
            if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize()) {
                int pos = getPositionOfTask(item);
                if (pos != -1) {
                    checkIfOrderTimeOut(pos);
                }
            } else {
                AppUtil.popUpStoredSessionAlertDialog(getContext());
            }

        } else {
            Toast.makeText(getContext(), MyApp.getContext().getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Matches on id only and returns the first hit, or -1.
     */
    private int getPositionOfTask(TaskList item) {
        for (int i = 0; i < finalTaskList.size(); i++) {
            if (finalTaskList.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the suspended sessions that match session. An untyped session counts the untyped ones
     * with the same task id; a typed session needs equal task type, task id and task type id
     * strings. For example, three suspended runs of the same task on product index 4 give 3.
     */
    private int getTotalSameSuspension(TaskSession session) {
        int count = 0;
        // Old sessions without a task type match on task ID alone.
        if (session.getTaskType() == null) {
            for (TaskSession item : AppUtil.suspendedItems.getTaskSessions()) {
                if (item.getTaskType() == null && session.getTaskId().equals(item.getTaskId())) {
                    count++;
                }
            }
            return count;
        }
        Integer st = Integer.parseInt(session.getTaskType());
        Integer sti = Integer.parseInt(session.getTaskTypeId());
        for (TaskSession item : AppUtil.suspendedItems.getTaskSessions()) {
            if (session.getTaskType().equals(item.getTaskType()) &&
                    session.getTaskId().equals(item.getTaskId()) &&
                    session.getTaskTypeId().equals(item.getTaskTypeId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The positive "New Session" button starts a fresh session; the negative button, made visible
     * here, resumes the session at resumedTaskPosition. Touching outside does not cancel, so one
     * of the two must be picked.
     */
    private void showMultipleSuspensionDialog(String title, String message) {

        alert = new CustomAlert(activity, new CustomAlertListener() {
            @Override
            public void onOk() {
                if (alert != null) {
                    alert.dismiss();
                }
                startNewSession();
            }
        }, title, message, 0);

        View view = alert.getView();
        TextView positive = (TextView) view.findViewById(R.id.positiveBtn);
        TextView negative = (TextView) view.findViewById(R.id.negativeBtn);
        positive.setText("New Session");
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert != null) {
                    alert.dismiss();
                }
                resumeSuspendedTask();
            }
        });
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Re-aligns the stored indices with the ids held in AppUtil: the product index through
     * getUpdatedProductPSI, the sub-location index (kind 2 only) and FixedItemView.FITypeid. Each
     * step has its own try, so one failing lookup does not skip the others.
     */
    private void updateEntityIds() {
        // Update product, sub-location & fixed item index
        try {
            // Runs only when the product at productItemTypeId no longer has AppUtil.productIDPSI
            // as its id; indexOf gives -1 if the updated product is not in the list.
            if (AppUtil.productIDPSI != null && !AppUtil.productIDPSI.equals(AppUtil.systemMatrix.getProducts().get(productItemTypeId).getId())) {
                productItemTypeId = AppUtil.systemMatrix.getProducts().indexOf(AppUtil.getUpdatedProductPSI());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Only a sub-location's list uses the index; another kind keeps its own (0 for a fixed item).
            if (id == 2 && AppUtil.taskSubLocId != null && !AppUtil.taskSubLocId.equalsIgnoreCase(
                    AppUtil.systemMatrix.getSubLocations().get(sub_loc_ItemTypeId).getId())) {
                sub_loc_ItemTypeId = AppUtil.getUpdatedSublocationI(AppUtil.taskSubLocId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // An FITypeid of -1, as set for product groups, makes this lookup throw, and FITypeid
            // stays -1.
            if (AppUtil.taskFixedItemId != null && !AppUtil.taskFixedItemId.equalsIgnoreCase(
                    AppUtil.systemMatrix.getFixedItems().get(FixedItemView.FITypeid).getId())) {
                FixedItemView.FITypeid = AppUtil.getUpdatedFixedItemI(AppUtil.taskFixedItemId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Launches the task screen for a new session after resyncing indices and, for products,
     * re-finding the product named by AppUtil.productIDPSI. The host activity finishes unless
     * getReturnToPoint() is 3 for non-order work, so with 3 this screen stays beneath the task
     * screen.
     */
    private void startNewSession() {
        updateEntityIds();
        if(id == 1){
            for (int k = 0; k < AppUtil.systemMatrix.getProducts().size(); k++) {
                Product tempProduct = AppUtil.systemMatrix.getProducts().get(k);
                if (AppUtil.productIDPSI != null && tempProduct.getId().equalsIgnoreCase(AppUtil.productIDPSI)) {
                    AppUtil.productIndexPSI = k;
                    AppUtil.productPSI = tempProduct;
                    productItemTypeId = k;
                    break;
                }
            }

        }

        ActivityUtils.startPerformTask(getContext(), id, productItemTypeId, sub_loc_ItemTypeId,
                taskTemplateIdInSystemMatrix, false);
        if (AppUtil.systemMatrix.getDeviceSettings().getReturnToPoint() != 3 || AppUtil.isOrderType) {
            getActivity().finish();
        }
    }

    /** The resume message; sessions saved without a task type show this screen's title and task. */
    private String resumeMessage(TaskSession ses) {
        String message;
        if (ses.getTaskType() == null) {
            message = "<html><body><h1>" + title + "</h1></br>";
            message += "<div>" + taskTemplateName + "</div></br>";
            message += getString(R.string.resumed) + "</body></html>";
        } else {
            message = AppUtil.resumeTaskMessage(ses);
        }
        return message;
    }

    /**
     * Shows the resume dialog for the session at resumedTaskPosition; the flag passed is true
     * unless getReturnToPoint() is 3.
     */
    private void resumeSuspendedTask() {
        TaskSession ses = AppUtil.suspendedItems.getTaskSessions().get(resumedTaskPosition);
        AppUtil.showCustomDialog(getString(R.string.task_resumed), resumeMessage(ses), resumedTaskPosition, getActivity(),
                null, AppUtil.systemMatrix.getDeviceSettings().getReturnToPoint() != 3, false);
    }

    /**
     * Depends on taskPosition, set by checkIfOrderTimeOut before the lock was requested, still
     * indexing the same finalTaskList entry.
     */
    @Override
    public void onSuccess(Boolean flag) {
        if (flag) {
            // Order locked, start the task
            startTaskForORder(taskPosition);
        } else {
            // Failed
            showOrderError();
        }
    }

    @Override
    public void onNull() {
    }

    /**
     * Shows the same lock error whatever the flag.
     */
    @Override
    public void onFail(Boolean flag) {
        showOrderError();
    }

    /**
     * A non-null order matrix is loaded into AppUtil.orderMatrix and PickNewOrderActivity opens;
     * null shows the pick error, whose OK returns to the main screen.
     */
    @Override
    public void onSuccess(OrderMatrix data) {
        if (data != null) {
            AppUtil.orderMatrix = AppUtil.loadDispenserData(data);
            loadActicity(new Intent(getActivity(), PickNewOrderActivity.class));
        } else {
            showOrderPickError();
        }

    }

    /**
     * Opens the next screen, finishes the activity stored in AppUtil.pnoActivity and clears the
     * reference, then finishes the host, so neither stays open behind the new screen.
     */
    private void loadActicity(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.incoming, R.anim.outgoing);

        try {
            if (AppUtil.pnoActivity != null) {
                AppUtil.pnoActivity.finish();
                AppUtil.pnoActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the same pick error as a null order matrix.
     */
    @Override
    public void onFail() {
        showOrderPickError();
    }

    @Override
    public void onTimeOut() {
        // Callbacks may arrive off the UI thread; the dialog must be shown on it.
        // getActivity() is not null-checked, so a detached fragment throws here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(getContext(), getString(R.string.order_timeout_title),
                        getString(R.string.order_timeout));
            }
        });
    }

    /**
     * Runs on the UI thread, like onTimeOut; the same string is used as title and text.
     */
    private void showOrderError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(getContext(), getString(R.string.order_lock_error), getString(R.string.order_lock_error));
            }
        });
    }

    /**
     * OK returns to the main screen on tab 2 through the cached activity and finishes the host;
     * touching outside does not dismiss the dialog.
     */
    private void showOrderPickError() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomAlert alert = new CustomAlert(getContext(), new CustomAlertListener() {
                    @Override
                    public void onOk() {
                        if (activity != null) {
                            Constants.CURRENT_TAB = 2;
                            ActivityUtils.startMainActivity(activity);

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }, getString(R.string.order_error_title), getString(R.string.order_error_text), 0);

                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

    /**
     * Shows the summary button only when some entry is AppUtil.addTick-true, and the group button
     * only when some entry is a group (build "0"). Both checks read taskTypeTaskList, so the
     * current filter never hides the buttons.
     */
    private void tickGroupButtonVisibility() {
        boolean hasTickNOrGroup = false;
        try {
            int len = taskTypeTaskList.size();
            for (int i = 0; i < len; i++) {
                TaskList taskList = taskTypeTaskList.get(i);
                if (AppUtil.addTick(taskList.getId())) {
                    hasTickNOrGroup = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasTickNOrGroup) {
            tickTaskButton.setVisibility(View.VISIBLE);
        } else {
            tickTaskButton.setVisibility(View.GONE);
        }

        boolean hasGroup = false;
        int len = taskTypeTaskList.size();
        for (int i = 0; i < len; i++) {
            TaskList taskList = taskTypeTaskList.get(i);
            if (taskList.getBuildNo().equals("0")) {
                hasGroup = true;
                break;
            }
        }

        if(hasGroup) {
            groupTasksButton.setVisibility(View.VISIBLE);
        } else {
            groupTasksButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every posted event type as Object and acts only on the string "TickDone": it
     * refreshes button visibility, drops AppUtil.addTick-true entries from the shown list and
     * notifies the adapter.
     */
    @Subscribe
    public void onEvent(Object obj) {
        if (obj instanceof String) {
            if (obj.equals("TickDone")) {
                try {
                    tickGroupButtonVisibility();
                    if (taskAdapter != null) {
                        removeTickTasks();
                        taskAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes the adapter and button visibility each time the fragment resumes; on first start
     * this follows onViewCreated, so the buttons reflect the freshly loaded list.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (taskAdapter != null) {
                taskAdapter.notifyDataSetChanged();
            }

            tickGroupButtonVisibility();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Undoes the registration from onCreate; with a retained instance this happens only when the
     * fragment is really destroyed, not on a configuration change.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
