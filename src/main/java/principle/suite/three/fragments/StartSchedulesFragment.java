/*
 * Lists the product, sub-location and fixed-item entries from the shared system matrix that carry
 * at least one of the user's schedules, one kind at a time in a single RecyclerView, and opens a
 * schedule detail screen when an entry is tapped. Clicking one of three icons picks the kind by
 * its view tag, builds that kind's adapter on first use, swaps it into the list and reapplies the
 * search text to it. The instance is retained and registered on EventBus from onCreate to
 * onDestroy. A RefreshSystemMatrix event reloads the user's schedules and rebuilds every adapter
 * already built, and destruction posts RefreshSchedulingData.
 */
package principle.suite.three.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.adapters.DividerItemDecoration;
import principle.suite.three.adapters.FixItemAdapter;
import principle.suite.three.adapters.LocationAdapter;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.events.RefreshSchedulingData;
import principle.suite.three.events.RefreshSystemMatrix;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

public class StartSchedulesFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = StartSchedulesFragment.class.getName();
    private Logger logger = LoggerFactory.getLogger(StartSchedulesFragment.class);

    /**
     * Kind codes: onClick parses them from the icon views' tags, currentTag holds the selected
     * one, and each item listener passes its own code to ActivityUtils.startScheduleDetail.
     */
    public static final int TYPE_PRODUCT = 0;
    public static final int TYPE_SUB_LOCATION = 1;
    public static final int TYPE_FIXED_ITEM = 2;

    private RecyclerView list;
    private TextView message;
    private ImageView product, subLocation, fixedItem;
    /**
     * Stays -1 until an icon is clicked, so the search watcher filters nothing before a kind is
     * picked.
     */
    private int currentTag = -1;
    private ProductAdapter mProductAdapter;
    private LocationAdapter mLocationAdapter;
    private FixItemAdapter mFixItemAdapter;
    private EditText searchField;
    /**
     * Filled by TaskUtils.getUserSchedules in onCreate and again on each RefreshSystemMatrix;
     * every setSchedule*Data pass checks entries against it.
     */
    private ArrayList<ScheduleList> userSchedules = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so the adapters, currentTag and
        // userSchedules outlive each view; onCreate and onDestroy therefore run once per instance,
        // pairing the EventBus register here with the unregister in onDestroy.
        setRetainInstance(true);
        TaskUtils.getUserSchedules(userSchedules);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_schedules, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), ActivityCompat.getDrawable(getActivity(), R.drawable.divider_line), false, true));

        message = view.findViewById(R.id.msg);
        // Retained adapters outlive the view, so point them at the new empty-message view.
        if (mProductAdapter != null) {
            mProductAdapter.setEmptyView(message);
        }
        if (mLocationAdapter != null) {
            mLocationAdapter.setEmptyView(message);
        }
        if (mFixItemAdapter != null) {
            mFixItemAdapter.setEmptyView(message);
        }

        searchField = view.findViewById(R.id.search);
        // Each text change filters whichever adapter currentTag selects; invokeSearch relies on
        // this watcher to reapply the query.
        searchField.addTextChangedListener(searchWatcher);

        product = view.findViewById(R.id.product);
        product.setOnClickListener(this);
        subLocation = view.findViewById(R.id.sub_loc);
        subLocation.setOnClickListener(this);
        fixedItem = view.findViewById(R.id.fix_item);
        fixedItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is read through String.valueOf, so a missing tag becomes the text null and
            // fails to parse; the catch prints the error and the selection is left unchanged.
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            action(tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void action(int tag) {
        // Set before the switch, so an unknown tag still replaces the selection and leaves the
        // watcher matching no adapter.
        currentTag = tag;
        switch (tag) {
            case TYPE_FIXED_ITEM: {
                onSetFixedItem();
                break;
            }
            case TYPE_PRODUCT: {
                onSetProduct();
                break;
            }
            case TYPE_SUB_LOCATION: {
                onSetLocation();
                break;
            }
        }
        // Reapplies the current search text to the adapter just attached, so switching kinds keeps
        // the query.
        invokeSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted before unregistering, so other subscribers are told to reload scheduling data as
        // this fragment is destroyed.
        EventBus.getDefault().post(new RefreshSchedulingData());
        EventBus.getDefault().unregister(this);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //unUsed
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the adapter for the selected kind is filtered, and only once it has been built;
            // other adapters are refiltered when their kind is selected, through invokeSearch.
            if (currentTag == TYPE_PRODUCT && mProductAdapter != null) {
                mProductAdapter.getFilter().filter(s);
            }else if (currentTag == TYPE_SUB_LOCATION && mLocationAdapter != null) {
                mLocationAdapter.getFilter().filter(s);
            } else if(currentTag == TYPE_FIXED_ITEM && mFixItemAdapter != null){
                mFixItemAdapter.getFilter().filter(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //UnUsed
        }
    };

    /**
     * Turns all three icons to their off drawables; each onSet* method calls this first and then
     * lights only its own icon.
     */
    private void resetIcons() {
        product.setImageResource(R.drawable.product_off);
        subLocation.setImageResource(R.drawable.location_off);
        fixedItem.setImageResource(R.drawable.fixed_item_off);
    }

    private void onSetProduct() {
        resetIcons();
        product.setImageResource(R.drawable.product);
        // The adapter is built and filled only on first selection; later selections reuse it, and
        // onEvent refills it when the system matrix changes.
        if (mProductAdapter == null) {
            mProductAdapter = new ProductAdapter();
            mProductAdapter.setEmptyView(message);
            mProductAdapter.setItemListener(productItemListener);
            setScheduleProductData();
        }
        list.setAdapter(mProductAdapter);
    }

    private void setScheduleProductData() {
        // Runs only once the product adapter exists, so a RefreshSystemMatrix before the first
        // product selection skips this; AppUtil.systemMatrix itself is dereferenced and must be
        // non-null.
        if (mProductAdapter != null && AppUtil.systemMatrix.getProducts() != null) {
            List<Product> data = new ArrayList<>();
            for (Product product : AppUtil.systemMatrix.getProducts()) {
                // A product is kept only if its schedule list is non-null, non-empty and accepted
                // by TaskUtils.isUserSchedule against userSchedules; for example a product with an
                // empty schedule list is dropped without calling isUserSchedule.
                if (product.getProductSchedules() != null && product.getProductSchedules().size() > 0 && TaskUtils.isUserSchedule(product.getProductSchedules(), userSchedules) ) {
                    data.add(product);
                }
            }
            mProductAdapter.addAll(data, true);
            mProductAdapter.setMessage(getString(R.string.no_item_found));
        }
    }

    @Subscribe
    public void onEvent(RefreshSystemMatrix event) {
        logger.debug("system matrix changed");
        Utils.print("system matrix changed");
        // Reloads the user's schedules first, since each rebuild below filters against them, then
        // reapplies the search text to the visible adapter.
        TaskUtils.getUserSchedules(userSchedules);
        setScheduleProductData();
        setScheduleLocationData();
        setScheduleFixItemData();
        invokeSearch();
    }

    private void onSetLocation() {
        resetIcons();
        subLocation.setImageResource(R.drawable.location);
        if (mLocationAdapter == null) {
            mLocationAdapter = new LocationAdapter();
            mLocationAdapter.setEmptyView(message);
            mLocationAdapter.setItemListener(locationItemListener);
            setScheduleLocationData();
        }
        list.setAdapter(mLocationAdapter);
    }

    /**
     * Same rule as setScheduleProductData, for sub-locations: only a built adapter is filled, and
     * only entries with a non-empty schedule list that TaskUtils.isUserSchedule accepts are kept.
     */
    private void setScheduleLocationData() {
        if (mLocationAdapter != null && AppUtil.systemMatrix.getSubLocations() != null) {
            List<SubLocation> data = new ArrayList<>();
            for (SubLocation location : AppUtil.systemMatrix.getSubLocations()) {
                if (location.getSubLocationSchedules() != null && location.getSubLocationSchedules().size() > 0 && TaskUtils.isUserSchedule(location.getSubLocationSchedules(), userSchedules)) {
                    data.add(location);
                }
            }
            mLocationAdapter.addAll(data, true);
            mLocationAdapter.setMessage(getString(R.string.no_item_found));
        }
    }

    private void onSetFixedItem() {
        resetIcons();
        fixedItem.setImageResource(R.drawable.fixed_item);
        if (mFixItemAdapter == null) {
            mFixItemAdapter = new FixItemAdapter();
            mFixItemAdapter.setEmptyView(message);
            mFixItemAdapter.setItemListener(fixItemListener);
            setScheduleFixItemData();
        }
        list.setAdapter(mFixItemAdapter);
    }

    /**
     * Same rule as setScheduleProductData, for fixed items and their fixed-item schedules.
     */
    private void setScheduleFixItemData() {
        if (mFixItemAdapter != null && AppUtil.systemMatrix.getFixedItems() != null) {
            List<FixedItem> data = new ArrayList<>();
            for (FixedItem item : AppUtil.systemMatrix.getFixedItems()) {
                if (item.getFixedItemSchedules() != null && item.getFixedItemSchedules().size() > 0 && TaskUtils.isUserSchedule(item.getFixedItemSchedules(), userSchedules)) {
                    data.add(item);
                }
            }
            mFixItemAdapter.addAll(data, true);
            mFixItemAdapter.setMessage(getString(R.string.no_item_found));
        }
    }

    /**
     * position indexes the adapter's getData() list, and that entry's schedules, id and
     * TYPE_PRODUCT are handed to ActivityUtils.startScheduleDetail with the host activity.
     */
    private ProductAdapter.OnItemClick productItemListener = position -> {
        Utils.print("product position: " + position);
        ActivityUtils.startScheduleDetail(getActivity(), mProductAdapter.getData().get(position).getProductSchedules(), mProductAdapter.getData().get(position).getId(), StartSchedulesFragment.TYPE_PRODUCT);
    };

    /**
     * Same as the product listener, passing the sub-location's schedules, id and
     * TYPE_SUB_LOCATION.
     */
    private LocationAdapter.OnItemClick locationItemListener = position -> {
        Utils.print("location position: " + position);
        ActivityUtils.startScheduleDetail(getActivity(), mLocationAdapter.getData().get(position).getSubLocationSchedules(), mLocationAdapter.getData().get(position).getId(), StartSchedulesFragment.TYPE_SUB_LOCATION);
    };

    /**
     * Same as the product listener, passing the fixed item's schedules, id and TYPE_FIXED_ITEM.
     */
    private FixItemAdapter.OnItemClick fixItemListener = position -> {
        Utils.print("fix item position: " + position);
        ActivityUtils.startScheduleDetail(getActivity(), mFixItemAdapter.getData().get(position).getFixedItemSchedules(), mFixItemAdapter.getData().get(position).getId(), StartSchedulesFragment.TYPE_FIXED_ITEM);
    };

    /**
     * Clearing and then restoring the same text fires searchWatcher with the current query, which
     * refilters the adapter for currentTag; the cursor is then moved to the end of the restored
     * text.
     */
    private void invokeSearch() {
        String text = searchField.getText().toString();
        searchField.getText().clear();
        searchField.setText(text);
        searchField.setSelection(text.length());
    }

}
