/*
 * Lists the pending scheduled tasks and starts one when the user taps it. Task data arrives
 * through a RefreshScheduleTasks EventBus event and is written into the adapter on the main
 * thread. A tap sends a start request for the scheduled id on a background thread, and the reply
 * decides what happens next: the task runs, an alert is shown, or the user is asked to continue
 * without the schedule service. Running a task needs its template file on disk; if the file is
 * absent it is downloaded, and onDownloadTask finishes the launch. After a launch, the entry is
 * removed from the list by its scheduled id.
 */
package principle.suite.three.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.DownloadSingleTaskTemplate;
import principle.suite.three.APICalls.StartScheduleTask;
import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.adapters.DividerItemDecoration;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.adapters.ScheduleTaskAdapter;
import principle.suite.three.events.RefreshScheduleTasks;
import principle.suite.three.events.RefreshSchedulingData;
import principle.suite.three.input.parsing.StartScheduleResponse;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ScheduleTaskFragment extends Fragment
        implements DownloadSingleTaskTemplate.DownloadSingleTaskListener {
    public static final String TAG = ScheduleTaskFragment.class.getName();
    private RecyclerView list;
    private TextView message;
    private Logger logger = LoggerFactory.getLogger(ManageScheduleFragment.class);
    private ScheduleTaskAdapter adapter;
    /**
     * Set on a tap and cleared at the end of onPostExecute, so further taps are ignored while a
     * start request is outstanding. It is cleared even when the activity is gone, and before any
     * dialog shown for that reply has been answered.
     */
    private boolean isPerformingClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes. Registering in onCreate and unregistering
        // in onDestroy ties the EventBus subscription to the fragment's whole life rather than to
        // its view.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.debug("onViewCreated");
        RelativeLayout filterLay = view.findViewById(R.id.filterLay);
        RelativeLayout filerIcon = view.findViewById(R.id.filterIconLay);
        // The shared layout's filter controls are hidden, since this screen lists tasks without
        // filtering.
        filterLay.setVisibility(View.GONE);
        filerIcon.setVisibility(View.GONE);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getActivity(),
                ActivityCompat.getDrawable(getActivity(),
                        R.drawable.divider_line), false, true));
        message = view.findViewById(R.id.message);
        adapter = new ScheduleTaskAdapter();
        message.setText(getString(R.string.no_active_task));
        adapter.setEmptyView(message);
        adapter.setOnItemClick(listener);
        list.setAdapter(adapter);
        // onEvent writes into adapter without a null check, so the adapter is assigned above
        // before the processing of scheduled tasks is triggered.
        ScheduleManager.getInstance().processTasks();
    }

    @Subscribe
    public void onEvent(final RefreshScheduleTasks data) {
        Utils.print(TAG + "onevent");
        // The event may be delivered off the main thread, so the data change and the redraw are
        // moved to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.addData(data.data, true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Other subscribers are told to refresh scheduling data as this screen closes. This
        // fragment has no handler for that event type.
        EventBus.getDefault().post(new RefreshSchedulingData());
        EventBus.getDefault().unregister(this);
    }

    private ProductAdapter.OnItemClick listener = new ProductAdapter.OnItemClick() {

        @Override
        public void onItemClick(int position) {
            Utils.print("task position:" + position);
            if (isPerformingClick) return;
            isPerformingClick = true;
            // The position indexes the adapter's current data. Capturing the task object here
            // fixes which task the later request and launch refer to.
            ScheduleTask task = adapter.getData().get(position);
            actionStart(task);
        }
    };

    private void actionStart(final ScheduleTask task) {
        AsyncTask<Void, Void, StartScheduleResponse> start_task = new AsyncTask<Void, Void, StartScheduleResponse>() {
            @Override
            protected StartScheduleResponse doInBackground(Void... voids) {
                // Runs off the main thread. A null response leads to showDialog, which lets the
                // user start the task anyway.
                return StartScheduleTask.request(task.getScheduledId());
            }

            @Override
            protected void onPostExecute(StartScheduleResponse response) {

                // Nothing is shown if the fragment was detached while the request ran, because
                // getString and the dialogs need an activity.
                if (getActivity() != null) {
                    try {
                        // State "1" runs the task, and "2" and "3" both report the task as already
                        // done. Any other state, or an exception such as a null state, shows the
                        // unable-to-run alert; for example, state "4" gives schedule_unable_run.
                        if (response == null) {
                            showDialog(task);
                        } else if (response.getState().equalsIgnoreCase("1")) {
                            performTask(task);
                        } else if (response.getState().equalsIgnoreCase("2")) {
                            showAlert(getString(R.string.user_already_done_task));
                        } else if (response.getState().equalsIgnoreCase("3")) {
                            showAlert(getString(R.string.user_already_done_task));
                        } else {
                            showAlert(getString(R.string.schedule_unable_run));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert(getString(R.string.schedule_unable_run));
                    }
                }
                isPerformingClick = false;
            }
        };
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        start_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showNoTaskAvailableDialog(String taskName, String productName) {
        // The task_error format receives "<task> of <product>", for example "Inspect of Pump".
        String message = getString(R.string.task_error, taskName + " of " + productName);
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        alert.setMessage(message).setTitle("Task Action").setCancelable(true).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void performTask(ScheduleTask task) {
        TaskList mainTask = Utils.isTaskExist(task.getTaskId());
        // A template counts as local only when the task is found in the system matrix and its file
        // exists in TaskTemplates, named from the id and build number; for example, id 12 and
        // build 3 give Task12b3.txt.
        if (mainTask != null && AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("TaskTemplates"),
                "Task" + mainTask.getId() + "b" + mainTask.getBuildNo() + ".txt")) {
            // Shared static state is set before the launch below: itemTitle gets the product name
            // and, for fixed items, FITypeid gets the fixed item's matrix index.
            AppUtil.itemTitle = task.getProductName();
            int findex = Utils.getIndexFromSystemMatrixById(task.getTaskId());
            // task type: 0 fixed item, 1 product, 2 location
            if (task.getTaskType().equalsIgnoreCase("Fixed_Item")) {
                FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(task.getFixedItemID());

                startFixedItemTask(0, findex, task.getScheduledId());
            } else if (task.getTaskType().equalsIgnoreCase("Product")) {

                try {
                    FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(task.getFixedItemID());
                    // If the fixed-item lookup throws, the error is printed and the product task
                    // still launches, but without isSchedulingTaskStart being set.
                    AppUtil.isSchedulingTaskStart = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startProductTask(1, Utils.getProductIndexFromSystemMatrixById(task.getProductID()), findex, task.getScheduledId());

            } else if (task.getTaskType().equalsIgnoreCase("Sub_Location")) {

                startLoctionTask(2, Utils.getLocationIndexFromSystemMatrixById(task.getSublocationID()), findex, task.getScheduledId());
            }


            // The item is removed only after its screen is launched, matched by scheduled id since
            // the list may have been replaced while the start request was in flight.
            if (adapter != null) {
                remove(task);
            }
        } else {
            // Without a local template, the file is fetched when a network is available; the
            // download reports back through onDownloadTask, which launches and removes the task.
            // mainTask may be null here and is passed as is.
            if (AppUtil.isNetworkAvailable(getActivity())) {
                new DownloadSingleTaskTemplate(getActivity(), mainTask, task, this,
                        true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showNoTaskAvailableDialog(task.getTaskName(), task.getProductName());
            }
        }
    }

    /**
     * Each launcher fills one index slot of ActivityUtils.startPerformTask and passes zero for the
     * others. The caller supplies the type code: 0 for fixed item, 1 for product, 2 for location.
     */
    private void startProductTask(int type, int productPosition, int taskPosition, String scheduleId) {

        ActivityUtils.startPerformTask(getActivity(), type, productPosition, 0, taskPosition, scheduleId, false);
    }

    private void startFixedItemTask(int type, int taskID, String scheduleId) {

        ActivityUtils.startPerformTask(getActivity(), type, 0, 0, taskID, scheduleId, false);
    }

    private void startLoctionTask(int type, int locationPosision, int taskId, String scheduledId) {
        ActivityUtils.startPerformTask(getActivity(), type, 0, locationPosision, taskId, scheduledId, false);
    }

    /**
     * Returns the parsed value, or 0 when str is not a decimal integer or is null, both of which
     * make parseInt throw NumberFormatException. For example, "12" gives 12 and "abc" gives 0.
     */
    private int stringToInt(String str) {
        int i = 0;
        try {
            i = Integer.parseInt(str);
            return i;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return i;
        }
    }


    private void showAlert(String message) {
        // Shows the message under the start_schedules title through the app's shared error dialog.
        AppUtil.showErrorDialog(getActivity(), getString(R.string.start_schedules), message);
    }


    private void showDialog(ScheduleTask task) {
        // Called only from onPostExecute after getActivity() was checked, so the activity can be
        // dereferenced here; a finishing activity gets no dialog.
        if (getActivity().isFinishing()) return;

        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        // The dialog cannot be cancelled, so the user must choose. Yes starts the task even though
        // the start request failed and removes it from ScheduleManager; cancel leaves the task
        // listed.
        alert.setMessage(MyApp.getContext().getString(R.string.error_schedule_service)).setTitle(MyApp.getContext().getString(R.string.start_task)).setCancelable(false).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // continue without scheduling start
                        performTask(task);
                        ScheduleManager.getInstance().removeTaskById(task);
                    }
                }).setNegativeButton(MyApp.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Called by DownloadSingleTaskTemplate, which was given this fragment as its listener, when a
     * template download ends. The launch repeats performTask's dispatch on task type.
     */
    @Override
    public void onDownloadTask(TaskList tasks, ScheduleTask task) {
        // A null task list means the template download failed, so a generic task error is shown
        // and nothing starts.
        if (tasks == null) {
            String message = getString(R.string.task_error, "");
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            alert.setMessage(message).setTitle(getString(R.string.task_act)).setCancelable(true).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
            return;

        }
        AppUtil.itemTitle = task.getProductName();
        // findex is the task's position in the system matrix and is used for every task type. A
        // type matching none of the three branches launches nothing, but the entry is still
        // removed.
        int findex = Utils.getIndexFromSystemMatrixById(task.getTaskId());
        if (task.getTaskType().equalsIgnoreCase("Fixed_Item")) {
            FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(task.getFixedItemID());
            startFixedItemTask(0, findex, task.getScheduledId());
        } else if (task.getTaskType().equalsIgnoreCase("Product")) {
            startProductTask(1, Utils.getProductIndexFromSystemMatrixById(task.getProductID()), findex, task.getScheduledId());

        } else if (task.getTaskType().equalsIgnoreCase("Sub_Location")) {

            startLoctionTask(2, Utils.getLocationIndexFromSystemMatrixById(task.getSublocationID()), findex, task.getScheduledId());
        }
        // Removed by scheduled id rather than position, since the list may have changed during the
        // download.
        remove(task);
    }

    private void remove(ScheduleTask task) {
        // Only the entry of this scheduled occurrence is removed; two schedules may run one task.
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Only the first matching entry is removed and the loop stops right away, so the index
            // shift caused by the removal never affects the iteration.
            if (adapter.getData().get(i).getScheduledId().equals(task.getScheduledId())) {
                if (adapter != null) {
                    adapter.getData().remove(i);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
