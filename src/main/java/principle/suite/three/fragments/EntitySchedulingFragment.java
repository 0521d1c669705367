/*
 * Shows one fixed item, product or sub-location, picked by the bundle arguments, as a single list
 * that holds the schedules it can start and its currently active schedule instances. It also sends
 * start, stop, suspend and resume requests to background services. onCreate reads the entity kind
 * and index and copies that entity's Schedule references from AppUtil.systemMatrix. onViewCreated
 * registers the local broadcast receivers and fills the adapter. Row taps lead either to a
 * ScheduleCancelDialog, whose choice returns through onActivityResult, or to a start path that may
 * first ask for a linked entity through LinkedEntityView. Service replies arrive as local
 * broadcasts in mReceiver and mReceiverSS, which patch adapter rows, while EventBus
 * RefreshActiveSchedule events rebuild the active rows.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.adapters.DividerItemDecoration;
import principle.suite.three.adapters.EntityScheduleAdapter;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.dialogs.ScheduleCancelDialog;
import principle.suite.three.events.RefreshActiveSchedule;
import principle.suite.three.events.RefreshSchedulingData;
import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.input.parsing.ScheduleEntity;
import principle.suite.three.input.parsing.StartScheduleResponse;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.Schedule;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.interfaces.EntitySchedulingListener;
import principle.suite.three.models.ActiveSchedule;
import principle.suite.three.models.LinkedEntityView;
import principle.suite.three.models.ScheduleAction;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.service.ConnectionTestService;
import principle.suite.three.service.ResumeScheduleService;
import principle.suite.three.service.StartScheduleService;
import principle.suite.three.service.StopScheduleService;
import principle.suite.three.service.SuspendScheduleService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.NameSearchUtils;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

/**
 * The adapter gets this fragment as its item-click target, so adapter taps land in onItemClick.
 * LinkedEntityView calls back into onLinkedEntitySelect, and onClick toggles the filter tray.
 */
public class EntitySchedulingFragment extends Fragment implements View.OnClickListener, EntitySchedulingListener, LinkedEntityView.OnLinkedEntityListener {

    public static final String TAG = EntitySchedulingFragment.class.getName();
    /**
     * Argument keys read in onCreate. newInstance puts none of them, and Bundle.getInt returns 0
     * for a missing key, so such a fragment reads id 0 and position 0, which selects the first
     * fixed item.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "id";
    public static final String KEY_POSITION = "pos";
    private RecyclerView list;
    private TextView message;
    private RelativeLayout filterLay;
    private boolean isFilerShowing = false;
    private EntityScheduleAdapter adapter;
    private ImageView filterIcon;
    private Spinner entSpinner;
    private Logger logger = LoggerFactory.getLogger(EntitySchedulingFragment.class);
    /**
     * Index into whichever systemMatrix list id selects. It stays -1 until onCreate reads the
     * arguments. onItemClick and onLinkedEntitySelect have a parameter with the same name, so they
     * reach this field through this.position.
     */
    private int position = -1;
    /**
     * Entity kind from the arguments: 0 selects fixed items, 1 products and 2 sub-locations,
     * matching the branches in onCreate and getActiveSchedules.
     */
    private int id;
    private String title;
    /**
     * Derived from id by setType, using the numbering of the code's own comments: 0 product, 1
     * sub-location, 2 fixed item. The same numbers are passed to LinkedEntityView and come back as
     * the position argument of onLinkedEntitySelect.
     */
    private int type;
    /**
     * Schedule references of the selected entity. getScheduleList matches them by id against the
     * system-wide ScheduleList entries.
     */
    private ArrayList<Schedule> scheduleIds;
    private ProductAdapter.OnItemClick listener = new ProductAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position) {

        }
    };

    /**
     * Container that temporarily hosts a LinkedEntityView while the user picks the entity to link
     * to a schedule start.
     */
    LinearLayout parent;
    /**
     * The picker view currently added to parent. onLinkedEntitySelect removes it and clears this
     * field.
     */
    View linkedEntityView;
    /**
     * Schedule id saved by the start methods and read later in onLinkedEntitySelect, because the
     * linked entity is chosen in a separate callback.
     */
    String scheduleid;

    public EntitySchedulingFragment() {
        // Required empty public constructor
    }

    public static EntitySchedulingFragment newInstance() {

        Bundle args = new Bundle();

        EntitySchedulingFragment fragment = new EntitySchedulingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration changes, so fields such as
        // scheduleid and the picker state survive a rotation. For the same reason onCreate and
        // onDestroy run once per instance, which keeps this EventBus register paired with the
        // unregister in onDestroy.
        setRetainInstance(true);
        // EventBus looks for @Subscribe methods when registering; onEvent(RefreshActiveSchedule)
        // is the one this class provides.
        EventBus.getDefault().register(this);
        logger.debug("onCreate");
        Bundle extras = getArguments();
        if (extras != null) {
            title = extras.getString(KEY_TITLE);
            id = extras.getInt(KEY_ID);
            position = extras.getInt(KEY_POSITION);
            setType();
            scheduleIds = new ArrayList<>();
            // Each branch copies the entity's schedules only when position is inside the matching
            // list; otherwise scheduleIds stays empty and the fragment shows no startable
            // schedules.
            if (id == 0) {
                if (position < AppUtil.systemMatrix.getFixedItems().size()) {
                    scheduleIds.addAll(AppUtil.systemMatrix.getFixedItems().get(position).getFixedItemSchedules());
                }

            } else if (id == 1) {
                if (position < AppUtil.systemMatrix.getProducts().size()) {
                    scheduleIds.addAll(AppUtil.systemMatrix.getProducts().get(position).getProductSchedules());
                }

            } else if (id == 2) {
                if (position < AppUtil.systemMatrix.getSubLocations().size()) {
                    scheduleIds.addAll(AppUtil.systemMatrix.getSubLocations().get(position).getSubLocationSchedules());
                }
            }

        }
    }

    /**
     * Example: id 1 (products) gives type 0. An id other than 0, 1 or 2 leaves type at its default
     * of 0.
     */
    private void setType() {
        if (id == 0)
            type = 2;
        else if (id == 1)
            type = 0;
        else if (id == 2)
            type = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_entity_schedules, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The connection-test, stop, suspend and resume services all report to mReceiver, which
        // tells them apart by the extra each reply carries. Start replies go to the separate
        // mReceiverSS. Both are registered with the view and removed in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(ConnectionTestService.CONNECTION_TEST_LISTENER));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(StopScheduleService.SCHEDULE_STOP_LISTENER));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(SuspendScheduleService.SCHEDULE_SUSPEND_LISTENER));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(ResumeScheduleService.SCHEDULE_RESUME_LISTENER));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverSS, new IntentFilter(StartScheduleService.SCHEDULE_START_LISTENER));

        // The filter icon and tray are hidden from the start, so filterTray is never shown on this
        // screen by default.
        view.findViewById(R.id.filterIconLay).setVisibility(View.GONE);
        filterLay = view.findViewById(R.id.filterLay);
        filterLay.setVisibility(View.GONE);

        logger.debug("onViewCreated");
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getActivity(),
                ActivityCompat.getDrawable(getActivity(), R.drawable.divider_line), false, true));
        message = view.findViewById(R.id.message);
        adapter = new EntityScheduleAdapter();
        message.setText(getString(R.string.no_active_schdeule));
        // The adapter shows this message when it has no rows. mReceiver may later replace the text
        // with the connection error.
        adapter.setEmptyView(message);
        adapter.setOnItemClick(EntitySchedulingFragment.this);
        // Startable schedule lists are added first, then the active instances of this entity. When
        // ScheduleManager has no active list yet, getActiveSchedules starts a connection test and
        // returns an empty list here.
        adapter.addSLData(getScheduleList(), false);
        adapter.addData(getActiveSchedules(), true);
        list.setAdapter(adapter);
        entSpinner = view.findViewById(R.id.entSpinner);
        parent = view.findViewById(R.id.parent);
    }

    /**
     * For each of the entity's schedules, in order, this collects every ScheduleList with the same
     * id, ignoring case, whose department passes TaskUtils.hasDepartment and whose type id is not
     * "1". A schedule listed twice in scheduleIds yields duplicate rows. The cost is the number of
     * schedules times the number of ScheduleList entries.
     */
    private ArrayList<ScheduleList> getScheduleList() {
        ArrayList<ScheduleList> scheduleList = new ArrayList<>();
        for (int k = 0; k < scheduleIds.size(); k++) {
            Schedule schedule = scheduleIds.get(k);
            for (ScheduleList scheduleList1 : AppUtil.systemMatrix.getScheduleLists()) {
                if (scheduleList1.getId().equalsIgnoreCase(schedule.getId()) && TaskUtils.hasDepartment(scheduleList1.getDepartmentId()) && !scheduleList1.getScheduleTypeId().equalsIgnoreCase("1"))
                    scheduleList.add(scheduleList1);
            }
        }


        return scheduleList;
    }

    /**
     * The list is built on the delivering thread, before the attachment check; only the adapter
     * update is posted to the UI thread.
     */
    @Subscribe
    public void onEvent(RefreshActiveSchedule refreshActiveSchedule) {
        Utils.print("active refreshed");

        final ArrayList<ActiveSchedule> instances = getActiveSchedules();
        // The event may be delivered off the main thread, so the data change and the refresh are
        // posted to the UI thread. They are skipped while the fragment is not attached to an
        // activity.
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addData(instances, true);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Used to get list of all schedules, irrespective of entity
     */
    private ArrayList<ActiveSchedule> getAllActiveSchedules() {
        // Same steps as getActiveSchedules but without the entity filter.
        // checkForDuplicateEntities uses it to see linked entities across every active schedule.
        // When the active list is still null it starts a connection test and returns an empty
        // list.
        ArrayList<ActiveSchedule> activeSchedules = new ArrayList<>();
        if (ScheduleManager.getInstance().getActiveList() == null) {
            testConnection();
        } else {
            ArrayList<ActiveSchedules.Instance> instances = TaskUtils.getUserSchedulesByInstance(ScheduleManager.getInstance().getActiveList());
            for (ActiveSchedules.Instance instance : instances) {
                String[] details = getItemDesc(instance);
                // details[1] is the ScheduleList type id from getItemDesc. Instances of type "1"
                // are dropped. An instance with no matching ScheduleList gets "" and is kept, with
                // empty text.
                if (!details[1].equalsIgnoreCase("1")) {
                    ActiveSchedule schedule = new ActiveSchedule(instance, getItemName(instance), details[0], details[1]);
                    activeSchedules.add(schedule);
                }

            }
        }
        return activeSchedules;
    }

    /**
     * Active instances of this fragment's entity only. The instances are first built and filtered
     * by type exactly as in getAllActiveSchedules, then narrowed to the entity at position.
     */
    private ArrayList<ActiveSchedule> getActiveSchedules() {
        ArrayList<ActiveSchedule> activeSchedules = new ArrayList<>();
        if (ScheduleManager.getInstance().getActiveList() == null) {
            testConnection();
        } else {
            ArrayList<ActiveSchedules.Instance> instances = TaskUtils.getUserSchedulesByInstance(ScheduleManager.getInstance().getActiveList());
            for (ActiveSchedules.Instance instance : instances) {
                String[] details = getItemDesc(instance);
                if (!details[1].equalsIgnoreCase("1")) {
                    ActiveSchedule schedule = new ActiveSchedule(instance, getItemName(instance), details[0], details[1]);
                    activeSchedules.add(schedule);
                }

            }
            // Each branch walks backwards, so removing index k shifts only elements that were
            // already checked. Example: with 3 items, removing index 2 and then 1 still leaves
            // index 0 to be visited. The match compares the instance's fixed item, product or
            // sub-location id with the entity id, ignoring case.
            if (id == 0) {
                FixedItem fixedItem = AppUtil.systemMatrix.getFixedItems().get(position);
                for (int k = activeSchedules.size() - 1; k >= 0; k--) {
                    ActiveSchedule schedule = activeSchedules.get(k);
                    if (!schedule.getFixedItemID().equalsIgnoreCase(fixedItem.getId())) {
                        activeSchedules.remove(k);
                    }
                }

            } else if (id == 1) {
                Product product = AppUtil.systemMatrix.getProducts().get(position);
                for (int k = activeSchedules.size() - 1; k >= 0; k--) {
                    ActiveSchedule schedule = activeSchedules.get(k);
                    if (!schedule.getProductID().equalsIgnoreCase(product.getId())) {
                        activeSchedules.remove(k);
                    }
                }

            } else if (id == 2) {
                SubLocation subLocation = AppUtil.systemMatrix.getSubLocations().get(position);
                for (int k = activeSchedules.size() - 1; k >= 0; k--) {
                    ActiveSchedule schedule = activeSchedules.get(k);
                    if (!schedule.getSublocationID().equalsIgnoreCase(subLocation.getId())) {
                        activeSchedules.remove(k);
                    }

                }


            }


        }
        return activeSchedules;
    }

    /**
     * Picks the lookup by the instance's task type string, ignoring case. Any other task type
     * returns null, which then becomes the name of the ActiveSchedule.
     */
    private String getItemName(ActiveSchedules.Instance instance) {
        if (instance.getTaskType().equalsIgnoreCase("Product")) {
            return NameSearchUtils.getProductNameById(instance.getProductID());
        } else if (instance.getTaskType().equalsIgnoreCase("Sub_Location")) {
            return NameSearchUtils.getSubLocationNameById(instance.getSublocationID());
        } else if (instance.getTaskType().equalsIgnoreCase("Fixed_Item")) {
            return NameSearchUtils.getFixedItemNameById(instance.getFixedItemID());
        }
        return null;
    }

    /**
     * Builds one ScheduleEntity per distinct entity id, keyed by that id. A later schedule with
     * the same id replaces the earlier entry. Schedules whose task type is not one of the three
     * known strings are skipped.
     */
    private HashMap<String, ScheduleEntity> getEntities(ArrayList<ActiveSchedule> activeSchedules) {
        HashMap<String, ScheduleEntity> entities = new HashMap<>();
        for (ActiveSchedule activeSchedule : activeSchedules) {
            String taskType = activeSchedule.getTaskType();
            if (taskType.equalsIgnoreCase("Product")) {
                String name = NameSearchUtils.getProductNameById(activeSchedule.getProductID());
                ScheduleEntity scheduleEntity = new ScheduleEntity(activeSchedule.getProductID(), name, taskType);
                entities.put(activeSchedule.getProductID(), scheduleEntity);
            } else if (taskType.equalsIgnoreCase("Sub_Location")) {
                String name = NameSearchUtils.getSubLocationNameById(activeSchedule.getSublocationID());
                ScheduleEntity scheduleEntity = new ScheduleEntity(activeSchedule.getSublocationID(), name, taskType);
                entities.put(activeSchedule.getSublocationID(), scheduleEntity);
            } else if (taskType.equalsIgnoreCase("Fixed_Item")) {
                String name = NameSearchUtils.getFixedItemNameById(activeSchedule.getFixedItemID());
                ScheduleEntity scheduleEntity = new ScheduleEntity(activeSchedule.getFixedItemID(), name, taskType);
                entities.put(activeSchedule.getFixedItemID(), scheduleEntity);
            }
        }
        return entities;
    }

    /**
     * Returns {schedule text, schedule type id} from the first ScheduleList whose id matches the
     * instance's schedule id, ignoring case. Without a match both entries stay "", which callers
     * treat as a type other than "1".
     */
    private String[] getItemDesc(ActiveSchedules.Instance instance) {
        String[] data = new String[]{"", ""};
        for (ScheduleList scheduleList : AppUtil.systemMatrix.getScheduleLists()) {
            if (instance.getScheduledId().equalsIgnoreCase(scheduleList.getId())) {
                data[0] = scheduleList.getScheduleText();
                data[1] = scheduleList.getScheduleTypeId();
                break;
            }


        }
        return data;
    }

    @Override
    public void onDestroyView() {
        // Removes the receivers registered in onViewCreated, so no broadcast reaches view fields
        // after the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverSS);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts RefreshSchedulingData for other subscribers before this fragment stops listening
        // to EventBus.
        EventBus.getDefault().post(new RefreshSchedulingData());
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverSS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 4521 is the request code given to setTargetFragment in onItemClick, so only
            // ScheduleCancelDialog results reach this branch.
            if (requestCode == 4521) {
                // "data12" is the extra key under which the dialog result is read here. The
                // ScheduleAction carries the schedule id and the id of the chosen button.
                ScheduleAction action = data.getParcelableExtra("data12");
                Utils.print("onresult id:" + action.getId() + " actionId:" + action.getActionId());
                action(action);

            }
        }
    }

    /**
     * Dispatches on the view id of the button chosen in the dialog. Any other id does nothing.
     */
    private void action(ScheduleAction action) {
        int actionId = action.getActionId();
        if (actionId == R.id.suspend) {
            actionSuspend(action);
        } else if (actionId == R.id.stop) {
            actionStop(action);
        } else if (actionId == R.id.resume) {
            actionResume(action);
        }
    }

    /**
     * Each action service gets the ScheduleAction under the "action" extra. Its reply comes back
     * as a local broadcast to mReceiver, which then updates the matching row.
     */
    private void actionSuspend(ScheduleAction action) {
        Intent intent = new Intent(getActivity(), SuspendScheduleService.class);
        intent.putExtra("action", action);
        getActivity().startService(intent);
    }

    private void actionStop(ScheduleAction action) {
        Intent intent = new Intent(getActivity(), StopScheduleService.class);
        intent.putExtra("action", action);
        getActivity().startService(intent);
    }

    private void actionResume(ScheduleAction action) {
        Intent intent = new Intent(getActivity(), ResumeScheduleService.class);
        intent.putExtra("action", action);
        getActivity().startService(intent);
    }

    /**
     * Linear scan over the adapter rows that returns the first ActiveSchedule whose id equals
     * scheduleId, ignoring case. ScheduleList rows are skipped. Returns -1 when there is no
     * adapter, no data or no match.
     */
    private int getPositionByScheduleId(String scheduleId) {
        if (adapter != null && adapter.getData() != null) {
            int count = adapter.getItemCount();
            for (int k = 0; k < count; k++) {
                if (adapter.getData().get(k) instanceof ActiveSchedule) {
                    if (((ActiveSchedule) adapter.getData().get(k)).getId().equalsIgnoreCase(scheduleId)) {
                        return k;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Handles connection-test, stop, suspend and resume results, told apart by which extra the
     * intent carries. A null CommonSchedule, or one whose flag is not "true", counts as failure
     * for every action.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(ConnectionTestService.CONNECTION_RESPONSE)) {
                CommonSchedule schedule = (CommonSchedule) intent.getSerializableExtra(ConnectionTestService.CONNECTION_RESPONSE);
                // A failed connection test only changes the empty-list text. A successful test
                // does nothing here.
                if (!isDetached() && (schedule == null || !schedule.hasSuccess()) && getActivity() != null) {
                    message.setText(getString(R.string.error_schedule_connection));
                }
            } else if (intent.hasExtra(StopScheduleService.SCHEDULE_STOP)) {
                CommonSchedule schedule = (CommonSchedule) intent.getSerializableExtra(StopScheduleService.SCHEDULE_STOP);
                String actionId = intent.getStringExtra(StopScheduleService.SCHEDULE_ACTION_ID);

                // The reply is dropped without a dialog once the fragment has no activity or its
                // activity is finishing.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (schedule == null || !schedule.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(), getString(R.string.schedule), getString(R.string.error_schedule_task));

                } else {
                    // actionId is the schedule id the service sends back. A successful stop
                    // removes that row, so the rows below it move up by one. When no row matches,
                    // the list is left as it is and no error is shown.
                    int position = getPositionByScheduleId(actionId);
                    if (adapter != null && position != -1) {
                        adapter.getData().remove(position);
                        adapter.notifyDataSetChanged();
                    }


                }

            } else if (intent.hasExtra(SuspendScheduleService.SCHEDULE_SUSPEND)) {
                CommonSchedule schedule = (CommonSchedule) intent.getSerializableExtra(SuspendScheduleService.SCHEDULE_SUSPEND);
                String actionId = intent.getStringExtra(SuspendScheduleService.SCHEDULE_ACTION_ID);

                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (schedule == null || !schedule.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(), getString(R.string.schedule), getString(R.string.error_schedule_task));

                } else {

                    // A successful suspend keeps the row but changes its state to "Suspended", so
                    // a later tap passes the new state to the dialog.
                    int position = getPositionByScheduleId(actionId);
                    if (adapter != null && position != -1) {
                        ((ActiveSchedule) (adapter.getData().get(position))).setState("Suspended");

                        adapter.notifyDataSetChanged();
                    }


                }
            } else if (intent.hasExtra(ResumeScheduleService.SCHEDULE_RESUME)) {
                CommonSchedule schedule = (CommonSchedule) intent.getSerializableExtra(ResumeScheduleService.SCHEDULE_RESUME);
                String actionId = intent.getStringExtra(ResumeScheduleService.SCHEDULE_RESUME_ACTION_ID);

                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (schedule == null || !schedule.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(), getString(R.string.schedule), getString(R.string.error_schedule_task));

                } else {

                    // A successful resume sets the row's state back to "Running".
                    int position = getPositionByScheduleId(actionId);
                    if (adapter != null && position != -1) {
                        ((ActiveSchedule) (adapter.getData().get(position))).setState("Running");

                        adapter.notifyDataSetChanged();
                    }


                }
            }


        }
    };


    /**
     * From Android 8.0 (API 26), apps in the background must use startForegroundService, so the
     * test service is started that way there. Exceptions from that call are printed and otherwise
     * ignored. The service's reply reaches mReceiver under CONNECTION_RESPONSE.
     */
    private void testConnection() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Intent intent = new Intent(getActivity(), ConnectionTestService.class);
                getActivity().startForegroundService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Intent intent = new Intent(getActivity(), ConnectionTestService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        filterTray();
    }

    /**
     * Flips isFilerShowing and shows or hides the tray to match. The arrow background is cleared
     * before the matching arrow drawable is set.
     */
    private void filterTray() {
        if (isFilerShowing) {
            isFilerShowing = false;
            filterLay.setVisibility(View.GONE);
            filterIcon.setBackgroundResource(0);
            filterIcon.setBackgroundResource(R.drawable.down_arrow);
        } else {
            isFilerShowing = true;
            filterLay.setVisibility(View.VISIBLE);
            filterIcon.setBackgroundResource(0);
            filterIcon.setBackgroundResource(R.drawable.up_arrow);
        }
    }

    /**
     * position here is the adapter row index. Active rows of type "1" only show an error. Other
     * active rows open ScheduleCancelDialog with their state, type and id under the keys state12,
     * type12 and id12, and the chosen action returns through onActivityResult. Schedule-list rows
     * of type "1" show an alert. Other schedule-list rows start by this fragment's type.
     */
    @Override
    public void onItemClick(int position) {
        if (adapter.getData().get(position) instanceof ActiveSchedule) {
            if (((ActiveSchedule) adapter.getData().get(position)).getType().contentEquals("1")) {
                AppUtil.showErrorDialog(getActivity(), getString(R.string.schedule_stop), getString(R.string.fixed_schedule_unable_stop));
            } else {
                Utils.print("active position: " + position);
                Bundle bundle = new Bundle();
                bundle.putString("state12", ((ActiveSchedule) adapter.getData().get(position)).getState());
                bundle.putString("type12", ((ActiveSchedule) adapter.getData().get(position)).getType());
                bundle.putString("id12", ((ActiveSchedule) adapter.getData().get(position)).getId());
                ScheduleCancelDialog dialog = new ScheduleCancelDialog();
                dialog.setArguments(bundle);
                dialog.setTargetFragment(EntitySchedulingFragment.this, 4521);
                dialog.show(getFragmentManager(), "okay");


            }
        } else {
            if (adapter.getData().get(position) instanceof ScheduleList) {
                if (((ScheduleList) adapter.getData().get(position)).getScheduleTypeId().contentEquals("1")) {
                    showAlert(getString(R.string.fixed_schedule_unable_run));
                } else {
                    Utils.print("detail position: " + position);
                    String scheduleId = ((ScheduleList) adapter.getData().get(position)).getId();
                    if (type == 0) {// Product
                        startProductSchedule(scheduleId, (ScheduleList) adapter.getData().get(position));
                    } else if (type == 1) { // Sub Location
                        startSubLocationSchedule(scheduleId, (ScheduleList) adapter.getData().get(position));
                    } else if (type == 2) { // Fixed Item
                        startFixedItemSchedule(scheduleId, (ScheduleList) adapter.getData().get(position));
                    }
                }
            }
        }
    }

    /**
     * Start replies are read from their state string: a null reply or state "0" means unable to
     * run, "2" means already done, "1" means started, and any other value also means unable to
     * run. On success only a redraw is requested; no rows change here. Any exception while reading
     * the reply is printed and otherwise ignored.
     */
    BroadcastReceiver mReceiverSS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "Start schedule rece");
            if (intent.hasExtra(StartScheduleService.SCHEDULE_START)) {

                if (getActivity() == null) {
                    return;
                } else {
                    try {
                        StartScheduleResponse schedule = (StartScheduleResponse) intent.getSerializableExtra(StartScheduleService.SCHEDULE_START);

                        if (schedule != null && !schedule.getState().equalsIgnoreCase("0")) {
                            if (schedule.getState().equalsIgnoreCase("2")) {
                                showAlert(getString(R.string.user_already_done_task));
                            } else if (schedule.getState().equalsIgnoreCase("1")) {
                                showAlert(getString(R.string.schedule_start_successfully));
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            } else {
                                showAlert(getString(R.string.schedule_unable_run));
                            }

                        } else {
                            showAlert(getString(R.string.schedule_unable_run));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

        }
    };

    /**
     * If the schedule list also needs a fixed item or a sub-location, a picker of kind 2 or 1 is
     * shown and the start waits for onLinkedEntitySelect. Otherwise the product starts at once,
     * with "0" for the other two ids. The fixed item is checked first, so a list flagged for both
     * asks for a fixed item.
     */
    private void startProductSchedule(String scheduleID, ScheduleList scheduleList) {

        scheduleid = scheduleID;
        if (scheduleList.isFixedItem()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 2).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else if (scheduleList.isSubLocation()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 1).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else
            actionStart(scheduleID, AppUtil.systemMatrix.getProducts().get(position).getId(), "0", "0");
    }

    /**
     * Same as startProductSchedule for a sub-location: fixed item (kind 2) is checked before
     * product (kind 0), and with neither it starts with the sub-location id alone.
     */
    private void startSubLocationSchedule(String scheduleID, ScheduleList scheduleList) {
        scheduleid = scheduleID;
        if (scheduleList.isFixedItem()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 2).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else if (scheduleList.isProduct()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 0).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else
            actionStart(scheduleID, "0", AppUtil.systemMatrix.getSubLocations().get(position).getId(), "0");
    }

    /**
     * Same as startProductSchedule for a fixed item: sub-location (kind 1) is checked before
     * product (kind 0), and with neither it starts with the fixed item id alone.
     */
    private void startFixedItemSchedule(String scheduleID, ScheduleList scheduleList) {
        scheduleid = scheduleID;
        if (scheduleList.isSubLocation()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 1).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else if (scheduleList.isProduct()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 0).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);
        } else
            actionStart(scheduleID, "0", "0", AppUtil.systemMatrix.getFixedItems().get(position).getId());
    }

    /**
     * Passes all three entity ids to StartScheduleService, with "0" for each kind that is not part
     * of the start. The reply arrives in mReceiverSS.
     */
    private void actionStart(String scheduleId, String productID, String subLocationId, String fixedItemId) {
        Intent intent = new Intent(getActivity(), StartScheduleService.class);
        intent.putExtra("scheduleId", scheduleId);
        intent.putExtra("productId", productID);
        intent.putExtra("subLocationId", subLocationId);
        intent.putExtra("fixedITemId", fixedItemId);
        getActivity().startService(intent);
    }

    /**
     * Every start outcome and start-related error is shown under the start_schedules title.
     */
    private void showAlert(String msg) {
        AppUtil.showErrorDialog(getActivity(), getString(R.string.start_schedules), msg);
    }

    /**
     * True when any active schedule of any entity already has a linked entity id equal to id,
     * ignoring case. Because it relies on getAllActiveSchedules, an unknown active list starts a
     * connection test and gives false.
     */
    private boolean checkForDuplicateEntities(String id) {
        boolean duplicate = false;
        ArrayList<ActiveSchedule> activeSchedules = new ArrayList<>();
        activeSchedules.addAll(getAllActiveSchedules());
        for (int k = 0; k < activeSchedules.size(); k++) {
            if (AppUtil.getLinkedEntityId(activeSchedules.get(k)).equalsIgnoreCase(id)) {
                duplicate = true;
                break;
            }
        }
        return duplicate;
    }

    /**
     * position is the kind of the picked entity (0 product, 1 sub-location, 2 fixed item), not
     * this.position. The picker is removed first, so it also closes when the pick is refused as a
     * duplicate. Example: type 1 at sub-location index 3 and a product picked with id "P9" leads
     * to actionStart(scheduleid, "P9", that sub-location's id, "0"). A pick of the fragment's own
     * kind matches no branch and starts nothing.
     */
    @Override
    public void onLinkedEntitySelect(int position, String id) {
        parent.removeView(linkedEntityView);
        linkedEntityView = null;
        parent.setVisibility(View.GONE);

        if (checkForDuplicateEntities(id)) {
            showAlert(getString(R.string.used_linked_entity));
            return;
        }

        if (type == 2) { // Fixed Item
            String fixedId = AppUtil.systemMatrix.getFixedItems().get(this.position).getId();
            if (position == 0) { // Product
                actionStart(scheduleid, id, "0", fixedId);
            } else if (position == 1) { //Sub Location
                actionStart(scheduleid, "0", id, fixedId);
            }
        } else if (type == 1) { // Sub Location
            String subLoc = AppUtil.systemMatrix.getSubLocations().get(this.position).getId();
            if (position == 0) { // Product
                actionStart(scheduleid, id, subLoc, "0");
            } else if (position == 2) { // Fixed Item
                actionStart(scheduleid, "0", subLoc, id);
            }
        } else if (type == 0) { // Product
            String product = AppUtil.systemMatrix.getProducts().get(this.position).getId();
            if (position == 1) { // Sub Location
                actionStart(scheduleid, product, id, "0");
            } else if (position == 2) { // Fixed Item
                actionStart(scheduleid, product, "0", id);
            }
        }
    }


}
