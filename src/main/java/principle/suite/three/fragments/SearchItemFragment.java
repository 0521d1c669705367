/*
 * Shows a searchable list of one of three item kinds taken from AppUtil.systemMatrix, chosen by
 * the "id" argument: 0 lists fixed items, 1 lists products and 2 lists sub-locations.
 * onViewCreated binds the views and then calls setTaskData, which fills the matching adapter and
 * attaches it to the list. Typing in the search box filters that adapter. For products, a category
 * spinner and a customer spinner reload the list, and the typed text is then applied again.
 * Tapping a row checks the stored-session limit and starts the search task screen, or reloads the
 * list if the item is gone from the matrix. OCR text that arrives on the EventBus is written into
 * the search box.
 */
package principle.suite.three.fragments;

import android.content.Intent;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.activity.ProductSummaryActivity;
import principle.suite.three.adapters.DividerItemDecoration;
import principle.suite.three.adapters.FixItemAdapter;
import principle.suite.three.adapters.LocationAdapter;
import principle.suite.three.adapters.ProductAdapter;
import principle.suite.three.adapters.ProductsAdapter;
import principle.suite.three.input.parsing.system_matrix.Customer;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.ProductCategory;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.FixItemUtils;
import principle.suite.three.utils.LocationUtils;
import principle.suite.three.utils.ProductUtils;
import principle.suite.three.utils.Utils;

public class SearchItemFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SearchItemFragment.class.getName();

    /**
     * True while the product filter tray is open; filterTray flips it together with the tray's
     * visibility and its arrow icon.
     */
    private boolean isFilerShowing = false;
    private RecyclerView itemRecycler;
    private RelativeLayout filterLay;
    private TextView itemType,no_item;
    private EditText search;
    private ImageView logoOCR,filterIcon;
    /**
     * categoryId and customerId hold the current spinner choices, and null means the placeholder
     * row at position 0 is selected; both go into every product reload. title also feeds
     * ProductUtils.isFinishedProduct and is passed on to the task screen.
     */
    private String title,categoryId;
    private String customerId;
    /**
     * Selects the list kind, as setTaskData and the search watcher branch on it; it stays 0 (fixed
     * items) when no arguments are given.
     */
    private int id = 0;
    private String susTaskData = null;
    private ArrayAdapter<ProductCategory> cateAdapter;
    private ArrayAdapter<Customer> customerAdapter;
    private ProductsAdapter mProductsAdapter;
    private FixItemAdapter mFixItemAdapter;
    private LocationAdapter mLocationAdapter;
    private ProductAdapter mProductAdapter;
    private Spinner cateSpinner, customerSpinner;
    /**
     * Marker written to AppUtil.ocrRunningEvent before the camera starts, so onEvent only accepts
     * OCR text that this fragment asked for.
     */
    private static final String SEARCHITEMFRAGMENT = "SEARCHITEMFRAGMENT_EVENT";
    private Logger logger = LoggerFactory.getLogger(SearchItemFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, the list adapters and the selected filter ids live through a
        // configuration change. That is why the set*Adapter methods reuse an existing adapter and
        // only reload its data.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt("id");
            AppUtil.itemId = id;
            title = arguments.getString("title");
            AppUtil.itemTitle = title;
        }

        // Registered in onCreate and unregistered in onDestroy rather than once per view, so the
        // retained instance keeps receiving events while its view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search_item2, container, false);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logger.debug("**********************************************************************************");
        logger.debug("********************************* Search Item Fragment ********************************");
        logger.debug("**********************************************************************************");
        itemRecycler = (RecyclerView) view.findViewById(R.id.itemList);
        itemRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), ActivityCompat.getDrawable(getActivity(),
                R.drawable.divider_line), false, true, false);
        itemRecycler.addItemDecoration(itemDecoration);
        filterIcon=(ImageView)view.findViewById(R.id.filterIcon);
        filterIcon.setOnClickListener(this);
        cateSpinner=(Spinner)view.findViewById(R.id.cateSpinner) ;
        customerSpinner=(Spinner)view.findViewById(R.id.customerSpinner);
        filterLay = (RelativeLayout) view.findViewById(R.id.filterLay);
        no_item =(TextView) view.findViewById(R.id.no_item);
        itemType = (TextView) view.findViewById(R.id.item_type);
        search = (EditText) view.findViewById(R.id.search);
        search.addTextChangedListener(searchWatcher);
        logoOCR=view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        // Runs last because it uses itemRecycler, filterIcon and both spinners, which are bound
        // above.
        setTaskData();

    }



    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sends the text to the filter of the adapter for the current kind; an adapter that
            // was never created, as when the system matrix was missing, is skipped.
            if (id == 1 && mProductsAdapter != null) {
                mProductsAdapter.getFilter().filter(s);
            } else if(id == 2 && mLocationAdapter != null){
                mLocationAdapter.getFilter().filter(s);
            }else if(id == 0 && mFixItemAdapter != null){
                mFixItemAdapter.getFilter().filter(s);
            }
        }
    };

    private ProductsAdapter.OnItemClick productItemListener = new ProductsAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position, boolean openDetails) {
            try {
                // Stored before the branch so both the summary screen and the task path see the
                // chosen product id.
                AppUtil.productIDPSI = mProductsAdapter.getData().get(position).getId();
                if (openDetails) {
                    String title = mProductsAdapter.getData().get(position).getProductName();
                    Intent intent = new Intent(getActivity(), ProductSummaryActivity.class);
                    intent.putExtra("title", title);
                    getActivity().startActivity(intent);
                } else {
                    Utils.print("product position: " + position);
                    // A new task starts only while the total queue size is strictly below the
                    // stored-session limit: with a limit of 5, a queue of 4 starts one, but a
                    // queue of 5 shows the alert instead.
                    if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit()>ReaderWriter.getTotalQueueSize()){
                        startProductTask(position);
                    }else {
                        AppUtil.popUpStoredSessionAlertDialog(getContext());
                    }

                }
            }catch (Exception e){
                // Any failure, such as a position no longer present in the filtered data, is
                // printed and the tap is ignored.
                e.printStackTrace();
            }
        }
    };

    private LocationAdapter.OnItemClick locationItemListener = new LocationAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position) {
            Utils.print("location position: " + position);
            // Same limit check as for products: the task starts only while the queue total is
            // below the limit.
            if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit()>ReaderWriter.getTotalQueueSize()){
                startLocationTask(position);
            }else {
                AppUtil.popUpStoredSessionAlertDialog(getContext());
            }

        }
    };

    private FixItemAdapter.OnItemClick fixItemListener = new FixItemAdapter.OnItemClick() {
        @Override
        public void onItemClick(int position) {
            Utils.print("fix item position: " + position);
            if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit()>ReaderWriter.getTotalQueueSize()) {
                startFixedItemTask(position);
            }else{
                AppUtil.popUpStoredSessionAlertDialog(getContext());
            }

        }
    };

    /**
     * Clearing the background with 0 before setting the new arrow keeps the old drawable from
     * lingering.
     */
    private void filterTray() {
        if(isFilerShowing){
            isFilerShowing=false;
            filterLay.setVisibility(View.GONE);
            filterIcon.setBackgroundResource(0);
            filterIcon.setBackgroundResource(R.drawable.down_arrow);
        }else{
            isFilerShowing=true;
            filterLay.setVisibility(View.VISIBLE);
            filterIcon.setBackgroundResource(0);
            filterIcon.setBackgroundResource(R.drawable.up_arrow);
        }
    }

    /**
     * When AppUtil.systemMatrix is null, no adapter is attached and only a toast is shown, so the
     * list stays empty. The filter icon is hidden for locations and fixed items because the
     * category and customer spinners only narrow products.
     */
    private void setTaskData() {

        if (AppUtil.systemMatrix != null) {

            if (id == 1) {
                setProductAdapter();
                handleProductFilterDropDown();
            } else if (id == 2) {
                filterIcon.setVisibility(View.INVISIBLE);
                setSubLocationAdapter();
            } else if (id == 0) {
                filterIcon.setVisibility(View.INVISIBLE);
                setFixedItemAdapter();
            }

        } else {
            Toast.makeText(getContext(), getString(R.string.no_item_avail), Toast.LENGTH_LONG).show();
        }
    }


    private void handleProductFilterDropDown() {
        setCateAdapter();
        setCustomer();
    }

    private void setCateAdapter() {
        // Position 0 is a placeholder that has only a name; catListener turns that position into a
        // null category id.
        List<ProductCategory> cateListNew = new ArrayList<>();
        ProductCategory cate = new ProductCategory();
        cate.setName(getString(R.string.please_select));
        cateListNew.add(cate);
      cateListNew.addAll(AppUtil.systemMatrix.getProductCategories());
        cateSpinner.setOnItemSelectedListener(catListener);

        // The adapter is built once per view and keeps the first list it was given. On later calls the
        // newly built list, with any updated categories, is dropped and the old adapter is
        // attached again.
        if (cateAdapter == null) {
            cateAdapter = new ArrayAdapter<ProductCategory>(getContext(), android.R.layout.simple_gallery_item,
                    android.R.id.text1, cateListNew) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // getView and getDropDownView both replace the row text with the category
                    // name, for the closed spinner and for its dropdown.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setText(this.getItem(position).getName());
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                    view.setText(this.getItem(position).getName());
                    return view;
                }
            };
        }
        cateSpinner.setAdapter(cateAdapter);
    }

    private void setCustomer() {
        List<Customer> listNew = new ArrayList<>();
        Customer c = new Customer();
        c.setCustomerName(getString(R.string.please_select));
        listNew.add(c);
        listNew.addAll(AppUtil.systemMatrix.getCustomers());
        customerSpinner.setOnItemSelectedListener(customerListener);

        // Same once-per-view rule as for categories: the new list is used only when
        // customerAdapter is null.
        if (customerAdapter == null) {
            customerAdapter = new ArrayAdapter<Customer>(getContext(), android.R.layout.simple_gallery_item,
                    android.R.id.text1, listNew) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setText(this.getItem(position).getCustomerName());
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                    view.setText(this.getItem(position).getCustomerName());
                    return view;
                }
            };
        }
        customerSpinner.setAdapter(customerAdapter);
    }

    private AdapterView.OnItemSelectedListener catListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Rebuilds the product list from both current selections, so changing one spinner
            // keeps the other's choice. For example, category position 0 with a chosen customer
            // passes a null category id together with that customer's id.
            categoryId = pos == 0 ? null : cateAdapter.getItem(pos).getId();
            mProductsAdapter.addAll(ProductUtils.getProducts(categoryId, customerId,
                    ProductUtils.isFinishedProduct(title, getActivity())), true);

            // The reload replaces the adapter data without any filter, so invokeSearch applies the
            // typed text again.
            invokeSearch();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener customerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            customerId = pos == 0 ? null : customerAdapter.getItem(pos).getId();
            mProductsAdapter.addAll(ProductUtils.getProducts(categoryId, customerId,
                    ProductUtils.isFinishedProduct(title, getActivity())), true);

            invokeSearch();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    private void startProductTask(int position) {

        // An index of -1 means the product id is no longer found in the system matrix; then the
        // list is rebuilt from the matrix instead of starting a task.
        if (Utils.getProductIndexFromSystemMatrixById(mProductsAdapter.getData().get(position).getId()) != -1) {
            startActivity(
                    Utils.getProductIndexFromSystemMatrixById(mProductsAdapter.getData().get(position).getId()),
                    Utils.getProductNameFromSystemMatrixById(mProductsAdapter.getData().get(position).getId()),
                    ""
            );
        } else {
            setTaskData();
            mProductsAdapter.notifyDataSetChanged();
        }

    }


    private void startLocationTask(int position) {
        // Location tasks also pass the parent location's name as the description.
        if (Utils.getLocationIndexFromSystemMatrixById(mLocationAdapter.getData().get(position).getId()) != -1) {
            startActivity(
                    Utils.getLocationIndexFromSystemMatrixById(mLocationAdapter.getData().get(position).getId()),
                    Utils.getLocationNameFromSystemMatrixById(mLocationAdapter.getData().get(position).getId()),
                    LocationUtils.retrieveLocationName(mLocationAdapter.getData().get(position).getLocationId())
            );
        } else {
            setTaskData();
            mLocationAdapter.notifyDataSetChanged();
        }
    }


    private void startFixedItemTask(int position) {
        if (Utils.getFixItemIndexFromSystemMatrixById(mFixItemAdapter.getData().get(position).getId()) != -1) {
            startActivity(
                    Utils.getFixItemIndexFromSystemMatrixById(mFixItemAdapter.getData().get(position).getId()),
                    Utils.getFixItemNameFromSystemMatrixById(mFixItemAdapter.getData().get(position).getId()),
                    getSubLocationDescription(position)
            );
        } else {
            setTaskData();
            mFixItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds "<sub-location name> [in] <its location>" from two FixItemUtils lookups on the row's
     * sub-location id, for example "Shelf 2 [in] Store A".
     */
    private String getSubLocationDescription(int position) {
        return FixItemUtils.getFixedItemSubLocationName(mFixItemAdapter.getData().get(position).getSubLocationId()) +
                " [" +
                "in" +
                "] " +
                FixItemUtils.getFixedItemSubLocationLocation(mFixItemAdapter.getData().get(position).getSubLocationId());
    }

    /**
     * This three-argument overload is distinct from Fragment.startActivity(Intent); it adds the
     * list kind and the title to the values the task screen receives.
     */
    private void startActivity(int index, String name, String description) {
        ActivityUtils.startSearchTaskAltActivity(getContext(), id, index, title, name, description);
    }

    /**
     * A retained adapter is reused and only reloaded, so its listener is set once; the data always
     * reflects the current categoryId and customerId.
     */
    private void setProductAdapter() {
        if (mProductsAdapter == null) {
            mProductsAdapter = new ProductsAdapter();
            mProductsAdapter.setItemListener(productItemListener);
            mProductsAdapter.addAll(ProductUtils.getProducts(categoryId, customerId,
                    ProductUtils.isFinishedProduct(title, getActivity())), true);

        } else {
            mProductsAdapter.addAll(ProductUtils.getProducts(categoryId, customerId,
                    ProductUtils.isFinishedProduct(title, getActivity())), true);
        }
        itemRecycler.setAdapter(mProductsAdapter);
    }

    private void setSubLocationAdapter() {
        if (mLocationAdapter == null) {
            mLocationAdapter = new LocationAdapter();
            mLocationAdapter.setItemListener(locationItemListener);
            List<SubLocation> locationList = LocationUtils.getSubLocations();
            // Sorted by parent location name before adding, both for a new adapter and for a
            // reused one.
            Collections.sort(locationList, new LocationComparator());
            mLocationAdapter.addAll(locationList, true);
        } else {
            List<SubLocation> locationList = LocationUtils.getSubLocations();
            Collections.sort(locationList, new LocationComparator());
            mLocationAdapter.addAll(locationList, true);
        }

        itemRecycler.setAdapter(mLocationAdapter);
    }

    private void setFixedItemAdapter() {
        if (mFixItemAdapter == null) {
            mFixItemAdapter = new FixItemAdapter();
            mFixItemAdapter.setItemListener(fixItemListener);
            mFixItemAdapter.addAll(FixItemUtils.getFixItems(), true);
        } else {
            mFixItemAdapter.addAll(FixItemUtils.getFixItems(), true);
        }

        itemRecycler.setAdapter(mFixItemAdapter);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.filterIcon) {
                filterTray();
        } else if (viewId == R.id.logo_ocr) {
                    // Set before the camera launches so that the resulting OCR text is accepted by
                    // onEvent.
                    AppUtil.ocrRunningEvent=SEARCHITEMFRAGMENT;
                ActivityUtils.startCameraForOCR(getActivity());
        }
    }

    /**
     * Orders sub-locations by their parent location's name, ignoring case; both names are looked
     * up on every comparison rather than cached.
     */
    private class LocationComparator implements Comparator<SubLocation> {
        @Override
        public int compare(SubLocation o1, SubLocation o2) {
            String loc1 = LocationUtils.retrieveLocationName(o1.getLocationId());
            String loc2 = LocationUtils.retrieveLocationName(o2.getLocationId());
            return loc1.compareToIgnoreCase(loc2);
        }
    }

    /**
     * Clearing and then restoring the same text fires onTextChanged twice, first with "" and then
     * with the old text. This makes the active adapter's filter run again on freshly loaded data.
     * For example, "ab" typed before a spinner change still narrows the new product list. The
     * cursor is then put at the end.
     */
    private void invokeSearch(){
        String text = search.getText().toString();
        search.getText().clear();
        search.setText(text);
        search.setSelection(text.length());
    }

    @Subscribe
    public void onEvent(final Object object) {

        // Accepts only String events that AppUtil.matchEventText rejects, and only while the OCR
        // marker is this fragment's. The trimmed text goes into the search box, which filters the
        // list through searchWatcher; the untrimmed text is then set again on the UI thread.
        if (object instanceof String && !AppUtil.matchEventText(((String) object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(SEARCHITEMFRAGMENT)) {
            try {
                if (((String) object).trim() != null) {
                    search.setText(((String) object).trim());
                    search.setSelection(((String) object).trim().length());
                }

                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (((String) object) != null) {
                                    search.setText(((String) object));
                                    search.setSelection(((String) object).length());
                                }
                            }
                        }
                );

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the spinner adapters are dropped, so the next view builds them against its own
        // context; the list adapters and the filter ids survive with the retained instance.
        cateAdapter = null;
        customerAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


}
