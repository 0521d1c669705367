/*
 * Lists the schedules linked to one entity (a product, sublocation or fixed item, chosen by type
 * 0, 1 or 2) and starts a picked schedule through StartScheduleService. The argument bundle
 * supplies the candidate schedules, the entity id and the type. getScheduleList keeps the
 * system-matrix schedules that match by id, pass TaskUtils.hasDepartment and are not of type "1".
 * If a picked schedule also carries another kind of entity, a LinkedEntityView is inserted into
 * parent to choose it, and onLinkedEntitySelect then starts the schedule with both ids. The
 * service replies by local broadcast, and mReceiver shows the result in a dialog.
 */
package principle.suite.three.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.adapters.ScheduleItemAdapter;
import principle.suite.three.input.parsing.StartScheduleResponse;
import principle.suite.three.input.parsing.system_matrix.Schedule;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.models.LinkedEntityView;
import principle.suite.three.service.StartScheduleService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

public class ScheduleDetailFragment extends Fragment implements LinkedEntityView.OnLinkedEntityListener {

    public static final String TAG = ScheduleDetailFragment.class.getName();
    private Logger logger = LoggerFactory.getLogger(ScheduleDetailFragment.class);
    /**
     * Id of the entity whose schedules are listed. It is sent to the service in whichever slot
     * matches type.
     */
    private String id;
    private RecyclerView list;
    private ScheduleItemAdapter adapter;
    private ArrayList<Schedule> scheduleIds;
    /**
     * Selects the starter in the click listener and the id placement in onLinkedEntitySelect: 0
     * product, 1 sublocation, 2 fixed item.
     */
    private int type;
    /**
     * Keeps the clicked schedule's id between the click that opens a picker and the later
     * onLinkedEntitySelect callback.
     */
    String scheduleid;
    LinearLayout parent;
    /**
     * The picker currently added to parent, or null once a selection has removed it.
     */
    View linkedEntityView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the adapter and fields across configuration changes, and
        // onCreate does not run again for it.
        setRetainInstance(true);
        logger.debug("onCreate() :");
        // The arguments must be present and hold "data12". Otherwise scheduleIds is null and
        // getScheduleList fails on size().
        scheduleIds = getArguments().getParcelableArrayList("data12");
        id = getArguments().getString("id12");
        type = getArguments().getInt("type12");
        // The filter runs here, once per fragment instance, before any view exists.
        adapter = new ScheduleItemAdapter(getScheduleList());
        adapter.setOnItemClick(listener);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_detail, container, false);
        parent = view.findViewById(R.id.parent);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver is registered on each view creation and unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                new IntentFilter(StartScheduleService.SCHEDULE_START_LISTENER));

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
    }

    private ArrayList<ScheduleList> getScheduleList() {

        // Result order follows scheduleIds, and an id listed twice in the arguments appears twice.
        // The nested loops compare each argument with every matrix entry, so 3 arguments against
        // 50 entries make 150 comparisons.
        ArrayList<ScheduleList> list = new ArrayList<>();

        int len = scheduleIds.size();

        for (int i = 0; i < len; i++) {
            Schedule schedule = scheduleIds.get(i);

            for (ScheduleList s : AppUtil.systemMatrix.getScheduleLists()) {
                // Ids are compared ignoring case. Schedules of type "1" are dropped here, and the
                // click listener also refuses them.
                if (s.getId().equalsIgnoreCase(schedule.getId()) && TaskUtils.hasDepartment(s.getDepartmentId()) && !s.getScheduleTypeId().equalsIgnoreCase("1")) {
                    list.add(s);
                }

            }
        }
        return list;
    }

    private ProductAdapter.OnItemClick listener = new ProductAdapter.OnItemClick() {
        @Override
        public void onItemClick(final int position) {
            // A schedule of type "1" can't be started from this list and only raises an alert.
            if (adapter.getData().get(position).getScheduleTypeId().contentEquals("1")) {
                showAlert(getString(R.string.fixed_schedule_unable_run));
            } else {
                Utils.print("detail position: " + position);
                String scheduleId = adapter.getData().get(position).getId();
                // Any type value other than 0, 1 or 2 leaves the click with no effect.
                if (type == 0) {
                    // proudct
                    startProductSchedule(scheduleId, adapter.getData().get(position));
                } else if (type == 1) {
                    // sublocation
                    startSubLocationSchedule(scheduleId, adapter.getData().get(position));
                } else if (type == 2) {
                    // fixed product
                    startFixedItemSchedule(scheduleId, adapter.getData().get(position));
                }

            }
        }
    };

    private void startProductSchedule(String scheduleid, ScheduleList schedule) {
        this.scheduleid = scheduleid;
        // The order of checks decides the picker. A schedule flagged both as fixed item and as
        // sublocation asks for a fixed item first.
        if (schedule.isFixedItem()) {

            linkedEntityView = new LinkedEntityView(getActivity(), 2).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else if (schedule.isSubLocation()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 1).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else {
            // With no second entity to pick, the product id fills the productId slot and the other
            // two slots get "0".
            actionStart(scheduleid, id, "0", "0");
        }
    }

    private void startSubLocationSchedule(String scheduleid, ScheduleList schedule) {
        this.scheduleid = scheduleid;
        // Same pattern for a sublocation list. The fixed-item check comes before the product
        // check, and id fills the subLocationId slot.
        if (schedule.isFixedItem()) {

            linkedEntityView = new LinkedEntityView(getActivity(), 2).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else if (schedule.isProduct()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 0).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else {
            actionStart(scheduleid, "0", id, "0");
        }
    }

    private void startFixedItemSchedule(String scheduleid, ScheduleList schedule) {
        this.scheduleid = scheduleid;
        // For a fixed-item list the sublocation check comes before the product check. With neither
        // flag set, id fills the fixedItemId slot.
        if (schedule.isSubLocation()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 1).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else if (schedule.isProduct()) {
            linkedEntityView = new LinkedEntityView(getActivity(), 0).getView(parent, this);
            parent.addView(linkedEntityView);
            parent.setVisibility(View.VISIBLE);


        } else {
            actionStart(scheduleid, "0", "0", id);
        }
    }

    /**
     * Each id travels as a string extra. The keys, including the "fixedITemId" spelling, must
     * match what StartScheduleService reads.
     */
    private void actionStart(String scheduleid, String productId, String subLocationId, String fixedItemId) {
        Intent intent = new Intent(getActivity(), StartScheduleService.class);
        intent.putExtra("scheduleId", scheduleid);
        intent.putExtra("productId", productId);
        intent.putExtra("subLocationId", subLocationId);
        intent.putExtra("fixedITemId", fixedItemId);
        getActivity().startService(intent);
    }


    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "Start schedule rece");

            // Only intents carrying SCHEDULE_START are handled. State "1" reports success and "2"
            // reports work already done. "0", any other state or a null response all report that
            // the schedule can't run.
            if (intent.hasExtra(StartScheduleService.SCHEDULE_START)) {
                // The broadcast can arrive after the fragment has detached, and getString and the
                // dialog both need an activity.
                if (getActivity() == null) return;
                try {
                    StartScheduleResponse startScheduleResponse = (StartScheduleResponse) intent.getSerializableExtra(StartScheduleService.SCHEDULE_START);
                    if (startScheduleResponse != null) {
                        if (!startScheduleResponse.getState().equalsIgnoreCase("0")) {

                            if (startScheduleResponse.getState().equalsIgnoreCase("2")) {
                                showAlert(getString(R.string.user_already_done_task));
                            } else if (startScheduleResponse.getState().equalsIgnoreCase("1")) {
                                showAlert(getString(R.string.schedule_start_successfully));
                            } else {
                                showAlert(getString(R.string.schedule_unable_run));
                            }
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
    };

    /**
     * Every result shares the start_schedules title, and only the message changes.
     */
    private void showAlert(final String msg) {

        AppUtil.showErrorDialog(
                getActivity(),
                getString(R.string.start_schedules),
                msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The try keeps a failure here, such as a null activity at destroy, from breaking the
            // teardown.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLinkedEntitySelect(int linkedType, String linkedId) {
        // The picker is removed before the start so that parent is hidden and ready for the next
        // click.
        parent.removeView(linkedEntityView);
        linkedEntityView = null;
        parent.setVisibility(View.GONE);

        // type and linkedType together place both ids in their slots. For example, type 1 with
        // sublocation id "S" and linkedType 0 with linkedId "P" gives actionStart(scheduleid, "P",
        // "S", "0"). A linkedType equal to type matches no branch, so nothing starts.
        if (this.type == 2) {
            if (linkedType == 0) actionStart(scheduleid, linkedId, "0", id);
            else if (linkedType == 1) actionStart(scheduleid, "0", linkedId, id);
        } else if (this.type == 1) {
            if (linkedType == 0) actionStart(scheduleid, linkedId, id, "0");
            else if (linkedType == 2) actionStart(scheduleid, "0", id, linkedId);
        } else if (this.type == 0) {
            if (linkedType == 1) actionStart(scheduleid, id, linkedId, "0");
            else if (linkedType == 2) actionStart(scheduleid, id, "0", linkedId);
        }


    }
}
