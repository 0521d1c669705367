/*
 * Shows the user's active schedules in a list that can be narrowed by search text, by a
 * schedule-name spinner and by a linked-entity spinner, and lets the user suspend, resume or stop
 * a schedule. Rows are built from ScheduleManager's active list, joined with the schedule texts
 * and type ids in AppUtil.systemMatrix. A row tap opens ScheduleCancelDialog with this fragment as
 * target and request code 4521; the chosen ScheduleAction returns through onActivityResult and
 * starts one of three services. Each service's result comes back as a local broadcast to
 * mReceiver, which updates or removes the matching row. A RefreshActiveSchedule event on the
 * EventBus reloads the list and rebuilds both spinners.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.adapters.ActiveScheduleAdapter;
import principle.suite.three.adapters.DividerItemDecoration;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.dialogs.ScheduleCancelDialog;
import principle.suite.three.events.RefreshActiveSchedule;
import principle.suite.three.events.RefreshSchedulingData;
import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.input.parsing.CommonSchedule;
import principle.suite.three.input.parsing.ScheduleEntity;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.models.ActiveSchedule;
import principle.suite.three.models.ScheduleAction;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.service.ConnectionTestService;
import principle.suite.three.service.ResumeScheduleService;
import principle.suite.three.service.StopScheduleService;
import principle.suite.three.service.SuspendScheduleService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.NameSearchUtils;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

public class ManageScheduleFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "principle.suite.three.fragments.ManageScheduleFragment";
    private Logger logger = LoggerFactory.getLogger(ManageScheduleFragment.class);

    /**
     * Shows the rows held by adapter; the adapter's empty view is the message TextView, which also
     * carries the connection error text.
     */
    private RecyclerView list;
    private ActiveScheduleAdapter adapter;
    private TextView message;
    private EditText search;
    private Spinner entSpinner, linkSpinner;
    /**
     * Backs the schedule-name spinner. Position 0 is a placeholder ActiveSchedule whose display
     * name is the "please select" text, so position 0 means no filter.
     */
    private ArrayAdapter<ActiveSchedule> scheduleAdapter;
    /**
     * Backs the linked-entity spinner; position 0 is the "please select" string and stands for no
     * filter.
     */
    private ArrayAdapter<String> scheduleLEAdapter;
    private RelativeLayout filterLay;
    private ImageView filterIcon;
    /**
     * Tracks whether the filter tray is open. It starts false, so the first tap on filterIcon
     * opens it.
     */
    private boolean isFilerShowing = false;

    /**
     * The arguments Bundle is empty; the fragment reads no arguments in the code shown here.
     */
    public static ManageScheduleFragment newInstance() {
        ManageScheduleFragment fragment = new ManageScheduleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields, including both spinner adapters, across
        // configuration changes. Only the view is rebuilt, so onViewCreated runs again while
        // onCreate does not.
        setRetainInstance(true);
        // Needed for onEvent to receive RefreshActiveSchedule; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        logger.debug("onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_schedule, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run more than once on this retained instance. Unregistering first
        // keeps mReceiver from being registered twice and getting each broadcast twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        // One receiver listens for all four service replies; onReceive tells them apart by which
        // extra the intent carries.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, new IntentFilter(ConnectionTestService.CONNECTION_TEST_LISTENER));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, new IntentFilter(StopScheduleService.SCHEDULE_STOP_LISTENER));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, new IntentFilter(SuspendScheduleService.SCHEDULE_SUSPEND_LISTENER));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mReceiver, new IntentFilter(ResumeScheduleService.SCHEDULE_RESUME_LISTENER));

        filterLay = (RelativeLayout) view.findViewById(R.id.filterLay);
        filterIcon = (ImageView) view.findViewById(R.id.filterIcon);
        filterIcon.setOnClickListener(this);

        logger.debug("onViewCreated");
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), ActivityCompat.getDrawable(getActivity(), R.drawable.divider_line), false, true));

        message = (TextView) view.findViewById(R.id.message);

        // Loads the current schedules once at view creation. If ScheduleManager has no active list
        // yet, getActiveSchedules starts a connection test and the list begins empty.
        adapter = new ActiveScheduleAdapter();
        message.setText(getString(R.string.no_active_schdeule));
        adapter.setEmptyView(message);
        adapter.setOnItemClick(listener);
        adapter.addData(getActiveSchedules(), true);
        list.setAdapter(adapter);

        search = (EditText) view.findViewById(R.id.search);
        // Each keystroke passes the whole text to the adapter's filter.
        search.addTextChangedListener(searchWatcher);

        entSpinner = view.findViewById(R.id.entSpinner);
        linkSpinner = view.findViewById(R.id.linkSpinner);

        // Called last because both spinner setups read entSpinner and linkSpinner, which are
        // looked up on the lines just above.
        handleSchedulingFilterDropDown();
    }

    @Subscribe
    public void onEvent(RefreshActiveSchedule usersSchedule) {
        Utils.print("active refreshed");
        // The schedules are read on the posting thread; only the adapter and spinner updates are
        // posted to the main thread.
        final ArrayList<ActiveSchedule> active = getActiveSchedules();

        // The event may be delivered off the main thread, so the data change and the redraw are
        // moved to the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addData(active, true);
                adapter.notifyDataSetChanged();
                scheduleAdapter = null;
                scheduleLEAdapter = null;
                handleSchedulingFilterDropDown();
            }
        });
    }

    /**
     * Rebuilds the two filter spinners. Each one reuses its adapter unless that adapter has been
     * cleared to null.
     */
    private void handleSchedulingFilterDropDown() {
        setEntityAdapter();
        setLinkedEntityAdapter();
    }

    private void setEntityAdapter() {
        List<ActiveSchedule> schedules = new ArrayList<>();
        // Placeholder entry: its only non-null field is the name, and it keeps position 0 so a
        // real selection is never index 0.
        schedules.add(new ActiveSchedule(null, getString(R.string.please_select),
                null, null));
        schedules.addAll(getActiveSchedulesEntities());

        entSpinner.setOnItemSelectedListener(entityListener);

        // The adapter is built only when it is null. Rotations reattach the same adapter; a
        // refresh event clears it so it is rebuilt with the loaded entries.
        if (scheduleAdapter == null)
            scheduleAdapter = new ArrayAdapter<ActiveSchedule>(getContext(), android.R.layout.simple_gallery_item,
                    android.R.id.text1, schedules) {
                // Rows show getProductName. The placeholder's name is the "please select" text, so
                // it shows that text too.
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView temp = (TextView) super.getView(position, convertView, parent);
                    temp.setText(getItem(position).getProductName());
                    return temp;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView temp = (TextView) super.getDropDownView(position, convertView, parent);
                    temp.setText(getItem(position).getProductName());
                    return temp;
                }
            };
        entSpinner.setAdapter(scheduleAdapter);
    }

    private void setLinkedEntityAdapter() {
        // The list is built on every call, even when the existing adapter is kept and this list is
        // dropped.
        List<String> schedules = new ArrayList<>();
        schedules.add(getString(R.string.please_select));
        schedules.addAll(getActiveSchedulesLinkedEntities());
        linkSpinner.setOnItemSelectedListener(linkedEntityListener);
        // As with the entity spinner, the list of names is kept until a refresh event rebuilds it.
        if (scheduleLEAdapter == null)
            scheduleLEAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_gallery_item,
                    android.R.id.text1, schedules) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView temp = (TextView) super.getView(position, convertView, parent);
                    temp.setText(getItem(position));
                    return temp;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView temp = (TextView) super.getDropDownView(position, convertView, parent);
                    temp.setText(getItem(position));
                    return temp;
                }
            };
        linkSpinner.setAdapter(scheduleLEAdapter);
    }

    /**
     * Returns the displayed rows: one per user schedule instance from
     * TaskUtils.getUserSchedulesByInstance, leaving out instances whose schedule type id is "1".
     * When ScheduleManager has no active list, it starts ConnectionTestService and returns an
     * empty list.
     */
    private ArrayList<ActiveSchedule> getActiveSchedules() {
        ArrayList<ActiveSchedule> active = new ArrayList<>();

        if (ScheduleManager.getInstance().getActiveList() == null) {
            testConnection();
        } else {

            // The spinner setups and both spinner listeners call this method again, so each filter
            // starts from the full, current list.
            ArrayList<ActiveSchedules.Instance> activeList = TaskUtils.getUserSchedulesByInstance(ScheduleManager.getInstance().getActiveList());
            for (ActiveSchedules.Instance instance : activeList) {
                // desc is {schedule text, schedule type id}; both stay "" when no system-matrix
                // entry matches.
                String[] desc = getItemDesc(instance);

                // Instances with no matching schedule have type id "", which is not "1", so they
                // are kept. Example: type ids "1", "2" and "" keep the second and third.
                if (!desc[1].equalsIgnoreCase("1")) {
                    ActiveSchedule newInstance = new ActiveSchedule(instance, getItemName(instance), desc[0], desc[1]);
                    active.add(newInstance);
                }
            }
        }
        return active;
    }

    /**
     * Keeps the first schedule for each product name, compared case-insensitively, in list order.
     * Example: "Pump", "pump", "Valve" gives "Pump", "Valve". A schedule with a null name never
     * matches, so each one is kept.
     */
    private ArrayList<ActiveSchedule> getActiveSchedulesEntities() {
        ArrayList<ActiveSchedule> data = new ArrayList<>();
        data.addAll(getActiveSchedules());
        ArrayList<ActiveSchedule> selected = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < data.size(); i++) {
            found = false;
            for (int j = 0; j < selected.size(); j++) {
                if (selected.get(j).getProductName() != null &&
                        data.get(i).getProductName() != null) {
                    if (selected.get(j).getProductName().equalsIgnoreCase(data.get(i).getProductName())) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                selected.add(data.get(i));
            }
        }
        return selected;
    }

    /**
     * Collects distinct linked-entity names from AppUtil.getLinkedEntityName, compared
     * case-insensitively, keeping the first spelling. Empty names are left out, so schedules
     * without a linked entity add no spinner entry.
     */
    private ArrayList<String> getActiveSchedulesLinkedEntities() {
        ArrayList<ActiveSchedule> data = new ArrayList<>();
        data.addAll(getActiveSchedules());
        ArrayList<String> selected = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < data.size(); i++) {
            found = false;
            String linkedEnt = AppUtil.getLinkedEntityName(data.get(i));
            for (int j = 0; j < selected.size(); j++) {
                if (selected.get(j).equalsIgnoreCase(linkedEnt)) {
                    found = true;
                    break;
                }
            }

            if (!found && !linkedEnt.equalsIgnoreCase("")) {
                selected.add(linkedEnt);
            }
        }
        return selected;
    }

    /**
     * Picks the name lookup from the task type, compared case-insensitively. Any type other than
     * Product, Sub_Location or Fixed_Item yields a null name.
     */
    private String getItemName(ActiveSchedules.Instance instance) {
        String type = instance.getTaskType();
        if (type.equalsIgnoreCase("Product")) {
            return NameSearchUtils.getProductNameById(instance.getProductID());
        } else if (type.equalsIgnoreCase("Sub_Location")) {
            return NameSearchUtils.getSubLocationNameById(instance.getSublocationID());
        } else if (type.equalsIgnoreCase("Fixed_Item")) {
            return NameSearchUtils.getFixedItemNameById(instance.getFixedItemID());
        } else return null;
    }

    /**
     * Builds a map keyed by the id that fits each schedule's task type. When a key repeats, the
     * later schedule's entity replaces the earlier one, and unknown types add nothing.
     */
    private HashMap<String, ScheduleEntity> getEntities(ArrayList<ActiveSchedule> instances) {
        HashMap<String, ScheduleEntity> entities = new HashMap<>();

        for (ActiveSchedule instance : instances) {
            String type = instance.getTaskType();
            if (type.equalsIgnoreCase("Product")) {
                String name = NameSearchUtils.getProductNameById(instance.getProductID());
                ScheduleEntity entity = new ScheduleEntity(instance.getProductID(), name, type);
                entities.put(instance.getProductID(), entity);
            } else if (type.equalsIgnoreCase("Sub_Location")) {
                String name = NameSearchUtils.getSubLocationNameById(instance.getSublocationID());
                ScheduleEntity entity = new ScheduleEntity(instance.getSublocationID(), name, type);
                entities.put(instance.getSublocationID(), entity);
            } else if (type.equalsIgnoreCase("Fixed_Item")) {
                String name = NameSearchUtils.getFixedItemNameById(instance.getFixedItemID());
                ScheduleEntity entity = new ScheduleEntity(instance.getFixedItemID(), name, type);
                entities.put(instance.getFixedItemID(), entity);
            }
        }
        return entities;
    }

    // returns {schedule text, schedule type id} of the instance's schedule
    private String[] getItemDesc(ActiveSchedules.Instance instance) {
        String desc[] = {"", ""};
        // Linear scan; the first schedule list whose id equals the instance's scheduled id,
        // ignoring case, supplies both values.
        for (ScheduleList item : AppUtil.systemMatrix.getScheduleLists()) {
            if (instance.getScheduledId().equalsIgnoreCase(item.getId())) {
                desc[0] = item.getScheduleText();
                desc[1] = item.getScheduleTypeId();
                break;
            }
        }
        return desc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted before unregistering, so other subscribers learn that scheduling data should be
        // refreshed once this screen goes away.
        EventBus.getDefault().post(new RefreshSchedulingData());
        EventBus.getDefault().unregister(this);
        // Matches the registration made in onViewCreated. unregisterReceiver is also called there
        // first, so each register is paired with an unregister.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data1) {
        super.onActivityResult(requestCode, resultCode, data1);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 4521) {
            ScheduleAction data = data1.getParcelableExtra("data12");
            Utils.print("onresult id:" + data.getId() + " actionId:" + data.getActionId());
            action(data);
        }
    }

    /**
     * Action ids are view ids from the dialog. Suspend, resume and stop each start their own
     * service; any other id does nothing.
     */
    private void action(ScheduleAction action) {
        switch (action.getActionId()) {
            case R.id.suspend:
                actionSuspend(action);
                break;
            case R.id.resume:
                actionResume(action);
                break;
            case R.id.stop:
                actionStop(action);
                break;
        }
    }

    /**
     * The service receives the whole ScheduleAction under "action" and replies later by local
     * broadcast to mReceiver.
     */
    private void actionSuspend(ScheduleAction action) {
        Intent suspend = new Intent(getActivity(), SuspendScheduleService.class);
        suspend.putExtra("action", action);
        getActivity().startService(suspend);
    }

    private void actionStop(ScheduleAction action) {
        Intent stop = new Intent(getActivity(), StopScheduleService.class);
        stop.putExtra("action", action);
        getActivity().startService(stop);
    }

    private void actionResume(ScheduleAction action) {
        Intent resume = new Intent(getActivity(), ResumeScheduleService.class);
        resume.putExtra("action", action);
        getActivity().startService(resume);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The four reply types are checked in this fixed order, and only the first extra found
            // is handled.
            if (intent.hasExtra(ConnectionTestService.CONNECTION_RESPONSE)) {

                CommonSchedule response = (CommonSchedule) intent.getSerializableExtra(ConnectionTestService.CONNECTION_RESPONSE);
                // A failed connection test writes the error text into the empty-view message. A
                // successful reply changes nothing here.
                if (isDetached())
                    return;
                if (response == null || !response.hasSuccess()) {
                    if (getActivity() != null) {
                        message.setText(getString(R.string.error_schedule_connection));
                    }
                }
            } else if (intent.hasExtra(StopScheduleService.SCHEDULE_STOP)) {

                CommonSchedule scheduleStop = (CommonSchedule) intent.getSerializableExtra(StopScheduleService.SCHEDULE_STOP);
                String id = intent.getStringExtra(StopScheduleService.SCHEDULE_ACTION_ID);
                // Once the activity is gone or finishing, the reply is dropped and no dialog is
                // shown.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                // A null result (the call failed) or one other than "true" (the server refused) shows
                // an error and leaves the row unchanged.
                if (scheduleStop == null || !scheduleStop.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(),
                            getString(R.string.schedule),
                            getString(R.string.error_schedule_task));
                } else {
                    // Rows are found by the schedule id the service returns. A row that is not in
                    // the adapter's data gives -1, and the reply is then ignored.
                    int pos = getPositionByScheduleId(id);
                    if (adapter != null && pos != -1) {
                        adapter.getData().remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.hasExtra(SuspendScheduleService.SCHEDULE_SUSPEND)) {

                CommonSchedule suspend = (CommonSchedule) intent.getSerializableExtra(SuspendScheduleService.SCHEDULE_SUSPEND);
                String id = intent.getStringExtra(SuspendScheduleService.SCHEDULE_ACTION_ID);
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (suspend == null || !suspend.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(),
                            getString(R.string.schedule),
                            getString(R.string.error_schedule_task));
                } else {
                    int pos = getPositionByScheduleId(id);
                    if (adapter != null && pos != -1) {
                        // The row is updated in place with the literal state "Suspended" rather
                        // than reloaded from ScheduleManager.
                        adapter.getData().get(pos).setState("Suspended");
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (intent.hasExtra(ResumeScheduleService.SCHEDULE_RESUME)) {

                CommonSchedule scheduleStop = (CommonSchedule) intent.getSerializableExtra(ResumeScheduleService.SCHEDULE_RESUME);
                String id = intent.getStringExtra(ResumeScheduleService.SCHEDULE_RESUME_ACTION_ID);
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (scheduleStop == null || !scheduleStop.hasSuccess()) {
                    AppUtil.showErrorDialog(getActivity(),
                            getString(R.string.schedule),
                            getString(R.string.error_schedule_task));
                } else {
                    int pos = getPositionByScheduleId(id);
                    if (adapter != null && pos != -1) {
                        // Resume sets the literal state "Running" on the row.
                        adapter.getData().get(pos).setState("Running");
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Returns the index of the first row whose id equals id, ignoring case, or -1 when there is no
     * adapter, no data or no match. It scans getItemCount rows of getData.
     */
    private int getPositionByScheduleId(String id) {
        if (adapter == null || adapter.getData() == null)
            return -1;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            String t = adapter.getData().get(i).getId();
            if (t.equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The reply arrives through mReceiver under CONNECTION_RESPONSE.
     */
    private void testConnection() {
        Intent intent = new Intent(getActivity(), ConnectionTestService.class);
        getActivity().startService(intent);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null)
                adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The click position indexes adapter.getData(), and the dialog gets that row's state, type and
     * id under the "state12", "type12" and "id12" keys.
     */
    private ProductAdapter.OnItemClick listener = new ProductAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position) {
            // A row whose type is "1" cannot be stopped here; the user gets an error dialog and no
            // dialog for the action.
            if (adapter.getData().get(position).getType().contentEquals("1")) {
                AppUtil.showErrorDialog(getActivity(), getString(R.string.schedule_stop),
                        getString(R.string.fixed_schedule_unable_stop));
            } else {
                Utils.print("active position: " + position);
                Bundle args = new Bundle();
                args.putString("state12", adapter.getData().get(position).getState());
                args.putString("type12", adapter.getData().get(position).getType());
                args.putString("id12", adapter.getData().get(position).getId());
                ScheduleCancelDialog dialog = new ScheduleCancelDialog();
                dialog.setArguments(args);
                // The target fragment and 4521 route the dialog's result back to onActivityResult.
                dialog.setTargetFragment(ManageScheduleFragment.this, 4521);
                dialog.show(getFragmentManager(), "okay");
            }
        }
    };

    private AdapterView.OnItemSelectedListener entityListener = new AdapterView.OnItemSelectedListener() {

        // Position 0 clears the filter; any other position keeps only schedules whose product name
        // equals the chosen one, ignoring case. The list is reloaded each time, so this filter
        // replaces any linked-entity filter instead of combining with it.
        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
            String name = null;
            if (i != 0) {
                name = scheduleAdapter.getItem(i).getProductName();
            }
            ArrayList<ActiveSchedule> data = new ArrayList<>();
            data.addAll(getActiveSchedules());
            if (name != null) {
                // Walking backwards lets remove(x) run without shifting the indexes still to be
                // visited.
                for (int x = data.size() - 1; x >= 0; x--) {
                    // Schedules with a null product name never match a selected name and are removed.
                    if (!name.equalsIgnoreCase(data.get(x).getProductName())) {
                        data.remove(x);
                    }
                }
            }
            ManageScheduleFragment.this.adapter.addData(data, true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ManageScheduleFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private AdapterView.OnItemSelectedListener linkedEntityListener = new AdapterView.OnItemSelectedListener() {

        // Same flow as the name filter, but rows are matched on AppUtil.getLinkedEntityName,
        // ignoring case. This selection also replaces any earlier name-spinner filtering.
        public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
            String name = null;
            if (i != 0) {
                name = scheduleLEAdapter.getItem(i);
            }
            ArrayList<ActiveSchedule> data = new ArrayList<>();
            data.addAll(getActiveSchedules());
            if (name != null) {
                // Reverse iteration keeps the removals from skipping elements.
                for (int x = data.size() - 1; x >= 0; x--) {
                    String linkedEnt = AppUtil.getLinkedEntityName(data.get(x));
                    if (!linkedEnt.equalsIgnoreCase(name)) {
                        data.remove(x);
                    }
                }
            }
            ManageScheduleFragment.this.adapter.addData(data, true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ManageScheduleFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterIcon:
                filterTray();
                break;
        }
    }

    /**
     * Toggles the tray and swaps the arrow: up while it is open, down while it is closed. The
     * background is cleared to 0 before the new drawable is set.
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

}
