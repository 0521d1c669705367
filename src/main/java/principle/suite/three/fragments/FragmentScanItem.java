/*
 * Lets the user identify a scanned or typed barcode and start the work tied to it. Text reaches
 * the barCode field from hardware scanner broadcasts and listeners chosen by Build.MODEL, from
 * EventBus results sent by the camera or OCR screens, or from typing, and every change restarts a
 * two-second timer whose runnable calls showBarcodeResult. That method matches the text against
 * active fixed items, products and sub locations in AppUtil.systemMatrix and keeps the hits in
 * generic; several hits are listed, while a single hit opens its search screen directly.
 * filterTask and verifyBarcodeTasks build the department-filtered task list shown in the recycler.
 * Taps on that list pass the stored-session limits and go to startScanTask, which starts a task, a
 * task group, a saved session or a template download whose result comes back through
 * onDownloadTask.
 */
package principle.suite.three.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.DownloadSingleTaskTemplate;
import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.activity.TaskGroupActivity;
import principle.suite.three.adapters.BarcodeItemAdapter;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.events.BarCodeResult;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.Task;
import principle.suite.three.input.parsing.system_matrix.TaskGroup;
import principle.suite.three.input.parsing.system_matrix.TaskGroupList;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.input.parsing.user_matrix.Department;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.listners.RecyclerTouchListener;
import principle.suite.three.models.BarCodeSearchItem;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.CheckCurrentDateTime;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.FixItemUtils;
import principle.suite.three.utils.LocationUtils;
import principle.suite.three.utils.MainMenuItemsUtil;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link FragmentScanItem#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentScanItem extends Fragment implements View.OnClickListener, TextWatcher, DownloadSingleTaskTemplate.DownloadSingleTaskListener {

    /**
     * Tag written to AppUtil.ocrRunningEvent when this screen launches OCR; onEvent(Object)
     * accepts plain String events only while that field still holds this tag, so OCR text meant
     * for another screen is ignored here.
     */
    private static final String FRAGMENTSCANITEM = "FRAGMENTSCANITEM_EVENT";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Logger log = LoggerFactory.getLogger(FragmentScanItem.class);

    /**
     * Read from the arguments in onCreate; nothing else in this class uses either value.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Filter for the broadcast actions registered in registerCipherBarcodeReceiver; it is rebuilt
     * on every onResume.
     */
    private IntentFilter mIntentFilter;
    private ReaderManager mReaderManager;

    private EditText barCode;

    private RecyclerView barcodeRecyclerView;
    private TextView resultTaskType;
    private TextView barcodeStatus;
    private ImageView searchBarcode;
    private ImageView logoOCR;
    /**
     * Tasks and task groups collected by filterTask for the current match, before the department
     * filter in verifyBarcodeTasks.
     */
    private ArrayList<BarCodeSearchItem> tempTaskList;
    /**
     * Active fixed items, products and sub locations whose barcode equals the current text, in
     * that order; checkAllTypes replaces the whole list on each lookup, and the back key handler
     * tests it for null and size.
     */
    private ArrayList<Object> generic;
    private String resultType;
    /**
     * Tasks from tempTaskList that belong to one of the user's departments; startScanTask reads it
     * by recycler position whenever the title is not the items heading.
     */
    private ArrayList<BarCodeSearchItem> finalTasksWithBarcode;
    private BarcodeItemAdapter mItemAdapter;
    /**
     * Set when a barcode arrives through EventBus, so the next onResume keeps that text instead of
     * clearing the field; onResume then resets it to false.
     */
    private boolean bcEventReceived = false;
    /**
     * Debounce delay in milliseconds: characters typed at 0 ms and 500 ms reschedule the search,
     * so it runs once at 2500 ms.
     */
    private static final int TypingInterval = 2000;
    private Handler handler = new Handler();
    /**
     * Returning false leaves each editor action to the field's default handling.
     */
    private TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // false means the action is not consumed.
            return false;
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentScanItem.
     */
    public static FragmentScanItem newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle so onCreate can read them back after the
        // platform recreates the fragment.
        FragmentScanItem fragment = new FragmentScanItem();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentScanItem() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the public constructor is used directly, so both params stay
        // null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The scanner is set up before any view exists; the M3 listener only writes into barCode
        // once onViewCreated has assigned it.
        setupBarcodeReader();
        // The guard matters because onClick may also register this instance, and EventBus throws
        // if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_item_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every input path writes its text into this field, and the TextWatcher added below turns
        // each change into a delayed search.
        barCode = (EditText) view.findViewById(R.id.barcode_scanner_edittext);

        (view.findViewById(R.id.scanner)).setOnClickListener(this);
        barCode.setOnEditorActionListener(action);
        barCode.addTextChangedListener(this);

        searchBarcode = view.findViewById(R.id.barcode_scanner_search);
        searchBarcode.setOnClickListener(this);
        barcodeStatus = view.findViewById(R.id.barcode_status_textview);
        logoOCR = view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        resultTaskType = view.findViewById(R.id.task_type_title);

        barcodeRecyclerView = view.findViewById(R.id.barcode_scanner_recyclerview);
        // The recycler shows either the list of matched objects or the task list of one object,
        // depending on which adapter showBarcodeResult or showBarcodeTaskList last set.
        barcodeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        addListenerToRecycleView();

        //create adapter
        if (mItemAdapter == null) {
            mItemAdapter = new BarcodeItemAdapter();
        } else
            barcodeRecyclerView.setAdapter(mItemAdapter);
    }
    /**
     * Posted with the debounce delay by onTextChanged and removed in onDestroyView, so the search
     * runs once after input stops and never after the views are gone.
     */
    private Runnable notifier = new Runnable() {

        @Override
        public void run() {
            showBarcodeResult();
        }
    };

    /**
     * EventBus may deliver on the posting thread, so the field is updated through runOnUiThread;
     * setting the text also starts the debounced search.
     */
    @Subscribe
    public void onEvent(final BarCodeResult result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (barCode != null && result.getBarCode() != null) {
                    barCode.setText(result.getBarCode());
                    bcEventReceived = true;
                }
            }
        });


    }
    @Subscribe
    public void onEvent(final Object object) {

        // Accepts String events only while this screen launched the OCR run and the text is not
        // one that AppUtil.matchEventText rejects, so other plain String events on the bus do not
        // overwrite the field.
        if(object instanceof String && AppUtil.ocrRunningEvent.equalsIgnoreCase(FRAGMENTSCANITEM) && !AppUtil.matchEventText(((String) object).trim())) {
            // getActivity() is null once the fragment is detached; the catch keeps such a late OCR
            // event from crashing the app.
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (barCode != null) {
                            barCode.setText((String) object);
                            bcEventReceived = true;
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        } else if(object instanceof BarCodeResult) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (barCode != null && ((BarCodeResult) object).getBarCode() != null) {
                        barCode.setText(((BarCodeResult) object).getBarCode());
                        bcEventReceived = true;
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Utils.print(" Scan onDestroy");
        // Pairs with the registration in onCreate; without it the bus would keep this destroyed
        // fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        try{
            // Releases only the reader that setupBarcodeReader created for the same model test;
            // any exception during release is printed and ignored.
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                if (mReaderManager != null)
                    mReaderManager.Release();
            }
            else if (Build.MODEL.equals("M3SM10")) {
                if (mBarcodeManager != null)
                    mBarcodeManager.removeListener(mBarcodeListener);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // Cancels a pending search so showBarcodeResult never touches views that have been
        // destroyed.
        handler.removeCallbacks(notifier);
        super.onDestroyView();
    }

    /**
     * Created only on the M3SM10 model in setupBarcodeReader, so all three stay null on other
     * devices.
     */
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    private Barcode mBarcode;

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view id; the search icon only hides the keyboard, because the
        // search itself is started by text changes.
        switch (view.getId()) {

            case R.id.barcode_scanner_search:
                Utils.hideKeyboard(getContext(),view);
                break;

            case R.id.logo_ocr:
                // The tag must be set before the camera starts so the OCR text event passes the
                // check in onEvent(Object).
                AppUtil.ocrRunningEvent = FRAGMENTSCANITEM;
                ActivityUtils.startCameraForOCR(getContext());
                break;

            case R.id.scanner:
                // Device models with a built-in reader get a soft trigger, and the decoded data
                // arrives through a broadcast or listener; other devices open a camera scan
                // activity.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50"))
                    mReaderManager.SoftScanTrigger();

                else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    // Registers again in case the subscriber is missing, so the BarCodeResult
                    // posted by the scan activity reaches this fragment.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }

                    ActivityUtils.startBarCodeActivity(getContext());
                }
                break;
        }
    }

    /**
     * Handles both the ReaderManager broadcasts and the intent action from
     * registerZebraBarcodeReceiver; each data branch replaces the field text, which starts the
     * debounced search.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Once the reader service connects, auto enter and keyboard emulation are turned off,
            // so decoded data arrives only through the PASS_DATA_2_APP broadcast and is not also
            // typed into the focused field.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    ReaderOutputConfiguration readerOutputCfg = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(readerOutputCfg);
                    readerOutputCfg.autoEnterChar = OutputEnterChar.None;
                    readerOutputCfg.enableKeyboardEmulation = KeyboardEmulationType.None;
                    mReaderManager.Set_ReaderOutputConfiguration(readerOutputCfg);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                // Clearing first makes a repeat scan of the same code still count as a text
                // change, which restarts the timer.
                barCode.getText().clear();
                barCode.setText(intent.getStringExtra("Decoder_Data"));
            } else if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                barCode.getText().clear();
                barCode.setText(intent.getStringExtra("Decoder_Data"));
            }
            else if(intent.getAction().equals(FragmentScanItem.this.getResources().getString(R.string.activity_intent_filter_action))){
                //   received a barcode scan

                try {
                    // A missing data extra makes trim() throw; the catch prints it and leaves the
                    // field unchanged.
                    String decodedData = intent.getStringExtra(getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    barCode.getText().clear();
                    barCode.setText(decodedData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called on every onResume and paired with the unregister in onPause.
     */
    private void registerCipherBarcodeReceiver() {

        mIntentFilter = new IntentFilter();

        mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
        mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");

        // Registered on the context rather than the fragment, so onPause must unregister it to
        // avoid leaking this fragment.
        getContext().registerReceiver(barcodeReceiver, mIntentFilter);
    }

    /**
     * Adds the default category and the action from resources to a second filter on the same
     * receiver, then applies the output configuration through AppUtil.
     */
    private void registerZebraBarcodeReceiver(){

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction(getResources().getString(R.string.activity_intent_filter_action));
        getContext().registerReceiver(barcodeReceiver, intentFilter);
        AppUtil.setIntentOutputPluginConfiguration(getContext());
    }

    /**
     * Chooses the scanner backend from Build.MODEL; devices matching neither branch get no
     * hardware reader and fall back to the camera activity in onClick.
     */
    private void setupBarcodeReader() {
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
            mReaderManager = ReaderManager.InitInstance(getContext());
        } else if (Build.MODEL.equals("M3SM10")) {
            mBarcode = new Barcode(getContext());
            mBarcodeManager = new BarcodeManager(getContext());
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String barcodNum) {
                    // Every occurrence of the text "null" is removed from the decoded string, so
                    // "null12345" becomes "12345" before it is placed in the field.
                    String barcodeData = barcodNum.replace("null", "");
                    barCode.setText(barcodeData);
                }

                @Override
                public void onGetSymbology(int symbologyId, int quality) {
                    // Do nothing here
                }
            };
            // Removed again in onDestroy for the same model, which stops callbacks to a destroyed
            // fragment.
            mBarcodeManager.addListener(mBarcodeListener);
        }
    }

    /**
     * Runs from the debounce runnable or the back key. It stops on a device time error and only
     * shows a toast when the app is not registered. A trimmed, non-empty text with at least one
     * match leads to the item list or to a direct start; any other text clears the results and
     * shows the not found status.
     */
    private void showBarcodeResult() {
        if (CheckCurrentDateTime.hasTimeError(getContext())) {
            return;
        }
        if (Constants.IS_REGISTERED) {
            // isBarcodeRegistered rebuilds generic as a side effect, so generic always reflects
            // the trimmed text after this test.
            if (barCode.getText().toString().trim().length() > 0 && (isBarcodeRegistered((barCode.getText().toString().trim())))) {
                barcodeStatus.setVisibility(View.GONE);
                // This second call runs checkAllTypes again on the untrimmed text and replaces
                // generic with its result.
                if (isBarcodeRegistered(barCode.getText().toString())) {
                    resultTaskType.setVisibility(View.VISIBLE);
                    barcodeRecyclerView.setVisibility(View.VISIBLE);
                    // Two or more matches, such as one product and one sub location sharing a
                    // barcode, are listed for the user to pick; exactly one match starts at once.
                    if (generic.size() > 1) {
                        resultTaskType.setText(getActivity().getString(R.string.item));
                        mItemAdapter = new BarcodeItemAdapter(generic,true);
                        barcodeRecyclerView.setAdapter(mItemAdapter);
                        mItemAdapter.notifyDataSetChanged();

                    } else {
                        //start directly
                        showTaskListAndSchedules(0);
                    }
                }
            } else if (barCode.getText().toString().length() >= 0) {
                // generic is still null when the first search runs on empty text, hence the check
                // before clear().
                if (generic != null)
                    generic.clear();
                mItemAdapter.notifyDataSetChanged();
                //show name not found
                barcodeStatus.setVisibility(View.VISIBLE);
                if (barCode.getText().toString().trim().length() > 0)
                    barcodeStatus.setText(R.string.scan_not_found);

                barcodeRecyclerView.setVisibility(View.GONE);
                resultTaskType.setVisibility(View.GONE);
            }
        } else {
            // getActivity() is null when the fragment is detached, and the toast is skipped then.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), MyApp.getContext().getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * True when checkAllTypes found at least one active object with this exact barcode; an empty
     * string matches only objects whose barcode is also empty.
     */
    private boolean isBarcodeRegistered(String barCode) {
        checkAllTypes(barCode);
        return generic.size() > 0 ? true : false;
    }


    /**
     * Scans fixed items, then products, then sub locations with an exact, case-sensitive equals,
     * and keeps only active entries. Matches are appended in that order, which fixes the positions
     * used by showTaskListAndSchedules. A getBarcode() value of null would throw here.
     */
    private void checkAllTypes(String currentBarCode) {
        generic = new ArrayList<>();

        for (int i = 0; i < AppUtil.systemMatrix.getFixedItems().size(); i++) {
            if (AppUtil.systemMatrix.getFixedItems().get(i).getBarcode().equals(currentBarCode)
                    &&  AppUtil.systemMatrix.getFixedItems().get(i).isActive())
                generic.add(AppUtil.systemMatrix.getFixedItems().get(i));
        }

        for (int i = 0; i < AppUtil.systemMatrix.getProducts().size(); i++) {
            if (AppUtil.systemMatrix.getProducts().get(i).getBarcode().equals(currentBarCode)
                    &&  AppUtil.systemMatrix.getProducts().get(i).isActive())
                generic.add(AppUtil.systemMatrix.getProducts().get(i));
        }

        for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
            if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equals(currentBarCode)
                    &&  AppUtil.systemMatrix.getSubLocations().get(i).isActive())
                generic.add(AppUtil.systemMatrix.getSubLocations().get(i));
        }
    }
    /**
     * Shows the tasks of one matched object. The adapter's first argument, 0, 1 or 2, marks the
     * object as fixed item, product or sub location, the same codes startScanTask passes to
     * startTaskGroup. Only the id that fits the type is passed to filterTask, and the rest are
     * "0".
     */
    private void showBarcodeTaskList(int position) {
        //iterate list of object and check its type - [generic where fixed or products or loction]
        if (generic.get(position) instanceof FixedItem) {
            //get task list according to fixed item id
            FixedItem currentItem = (FixedItem) generic.get(position);
            resultTaskType.setText(currentItem.getFixedItemName());
            //iterate through task and add key=fixed_item
            filterTask(currentItem.getFixedItemTasks(), "Fixed_Item", "0", currentItem.getId(), "0", currentItem.getFixedItemName(), currentItem.getFixedItemTaskGroups());
            mItemAdapter = new BarcodeItemAdapter(0, finalTasksWithBarcode,false);
        } else if (generic.get(position) instanceof Product) {
            //get task list according to product id
            Product currentProduct = (Product) generic.get(position);
            resultTaskType.setText(currentProduct.getProductName());
            //iterate through task and add key=product
            filterTask(currentProduct.getProductTasks(), "Product", currentProduct.getId(), "0", "0", currentProduct.getProductName(),currentProduct.getProductTaskGroups());
            mItemAdapter = new BarcodeItemAdapter(1, finalTasksWithBarcode,false);
        } else if (generic.get(position) instanceof SubLocation) {
            //get task list according to location id
            SubLocation sl = (SubLocation) generic.get(position);
            resultTaskType.setText(sl.getSubLocationName());
            //iterate through task and add key=sub_location
            filterTask(sl.getSubLocationTasks(), "Sub_Location", "0", "0", sl.getId(), sl.getSubLocationName(), sl.getSubLocationTaskGroups());
            mItemAdapter = new BarcodeItemAdapter(2, finalTasksWithBarcode,false);
        }

        //create adapter
        barcodeRecyclerView.setAdapter(mItemAdapter);
        mItemAdapter.notifyDataSetChanged();

    }

    /**
     * This private overload shares its name with Fragment.startActivity(Intent); calls with an
     * Intent, as in startTaskGroup, still go to the Fragment method.
     */
    private void startActivity(int index,String name,String description,int action,String type){
        ActivityUtils.startSearchTaskAltActivity(getContext(),
                action,
                index,
                type,
                name,
                description);
    }

    /**
     * Builds a label such as "Store A [in] Building 1" from the sub location name and its
     * location.
     */
    private String getSubLocationDescription(String subLocID){
        return FixItemUtils.getFixedItemSubLocationName(subLocID) + " [in] "+ FixItemUtils.getFixedItemSubLocationLocation(subLocID);
    }

    /**
     * Opens the search screen for the object at this position in generic, with its system matrix
     * index, name, description and the menu id looked up from the type title. Every branch first
     * checks the stored-session limit and shows the limit dialog instead when it is reached.
     */
    private void showTaskListAndSchedules(int position) {
        if (generic.get(position) instanceof FixedItem) {
            FixedItem currentItem = (FixedItem) generic.get(position);
            String type = getActivity().getString(R.string.fi);
            Utils.print("fix item position: " + position);
            // A new session may start only while the queue is below the limit: with a limit of 10
            // and 10 queued, 10 > 10 is false and the dialog appears.
            if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize())
                startActivity(Utils.getFixItemIndexFromSystemMatrixById(currentItem.getId()),
                        Utils.getFixItemNameFromSystemMatrixById(currentItem.getId()),
                        getSubLocationDescription(currentItem.getSubLocationId()),
                        MainMenuItemsUtil.getIdByTitle(type,getActivity()),type);
            else
                AppUtil.popUpStoredSessionAlertDialog(getContext());


        } else if (generic.get(position) instanceof Product) {
            Product currentProduct = (Product) generic.get(position);
            String type;
            // Product type "1" maps to the fp title and "2" to the ip title; any other id leaves
            // the type empty, which is then passed to MainMenuItemsUtil.getIdByTitle.
            if(currentProduct.getProductTypeId().equalsIgnoreCase("1")) {
                type = getActivity().getString(R.string.fp);
            } else if(currentProduct.getProductTypeId().equalsIgnoreCase("2")) {
                type = getActivity().getString(R.string.ip);
            } else {
                type = "";
            }

            Utils.print("product position: " + position);

            if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize()) {
                // Stores the product id in AppUtil before the screen opens; only the product
                // branch sets it.
                AppUtil.productIDPSI = currentProduct.getId();
                startActivity(Utils.getProductIndexFromSystemMatrixById(currentProduct.getId()),
                        Utils.getProductNameFromSystemMatrixById(currentProduct.getId()),
                        "",
                       MainMenuItemsUtil.getIdByTitle(type,getActivity()),type);
            }
            else
                AppUtil.popUpStoredSessionAlertDialog(getContext());

        } else if (generic.get(position) instanceof SubLocation) {
            SubLocation sl = (SubLocation) generic.get(position);
            String type = getActivity().getString(R.string.sl);
            Utils.print("location position: " + position);
            if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize())
                startActivity(Utils.getLocationIndexFromSystemMatrixById(sl.getId()),
                        Utils.getLocationNameFromSystemMatrixById(sl.getId()),
                        LocationUtils.retrieveLocationName(sl.getLocationId()),
                        MainMenuItemsUtil.getIdByTitle(type,getActivity()),type);
          else
                AppUtil.popUpStoredSessionAlertDialog(getContext());

        }

    }

    /**
     * Turns the matched object's task references into BarCodeSearchItems tagged with key, ids and
     * name. Tasks keep the order of the system matrix task list, and a repeated reference adds a
     * repeated entry. Task groups are appended after them unless AppUtil.checkIfGroupSuspended()
     * is true. The result is then filtered by department.
     */
    private void filterTask(ArrayList<Task> taskList, String key, String productID, String fixedItemID, String locationID, String name, List<TaskGroup> taskGroupList) {
        tempTaskList = new ArrayList<>();
        for (int i = 0; i < AppUtil.systemMatrix.getTaskList().size(); i++) {
            for (int j = 0; j < taskList.size(); j++) {
                // Ids are compared with equals, so task references whose ids are missing from the
                // system matrix are left out.
                if (AppUtil.systemMatrix.getTaskList().get(i).getId().equals(taskList.get(j).getId())) {
                    BarCodeSearchItem taskObj = new BarCodeSearchItem(AppUtil.systemMatrix.getTaskList().get(i), key, productID, fixedItemID, locationID, name, false);
                    tempTaskList.add(taskObj);

                }
            }
        }
        if (taskGroupList != null && taskGroupList.size() > 0
                && !AppUtil.checkIfGroupSuspended()) {
            for (int i = 0; i < taskGroupList.size(); i++) {
                TaskGroup taskGroup = taskGroupList.get(i);

                for (TaskGroupList tgObj : AppUtil.systemMatrix.getTaskGroupList()) {
                    // A group takes its department from the system matrix copy of its first task;
                    // when that task cannot be found (index -1) the group is skipped, and an empty
                    // taskGroupTasks list would throw on get(0).
                    int curIndex = Utils.getIndexFromSystemMatrixById(tgObj.taskGroupTasks.get(0).getId());
                    if (curIndex != -1) {
                        TaskList currentTaskList = AppUtil.systemMatrix.getTaskList().get(curIndex);

                        if (taskGroup.getId().equals(tgObj.getId())) {
                            TaskList taskObj = new TaskList();
                            taskObj.setId(taskGroup.getId());
                            taskObj.setDepartment(currentTaskList.getDepartment());
                            // Build number "0" stands for groups; startScanTask never looks for a
                            // template file for a group entry.
                            taskObj.setBuildNo("0");
                            taskObj.setTaskName(tgObj.getText());

                            // The true flag marks this entry as a group, so startScanTask and
                            // onDownloadTask route it to TaskGroupActivity.
                            BarCodeSearchItem taskObj1 = new BarCodeSearchItem(taskObj, key, productID, fixedItemID, locationID, name, true);
                            tempTaskList.add(taskObj1);
                        }
                    }
                }
            }
        }
        verifyBarcodeTasks();
    }
    /**
     * taskTypeID uses the same 0, 1, 2 codes for fixed item, product and sub location; productID
     * and locationID are system matrix indexes, and a new UID from AppUtil goes with each start.
     */
    private void startTaskGroup(BarCodeSearchItem scheduleItem,int taskTypeID,int productID,int locationID){
        Intent intent = new Intent(getContext(), TaskGroupActivity.class);
        intent.putExtra("groupTaskID",scheduleItem.getId());
        intent.putExtra("groupTaskName",scheduleItem.getTaskName());
        intent.putExtra("guid123", AppUtil.getUID());
        intent.putExtra("tt_id",taskTypeID);
        intent.putExtra("pr_id",productID);
        intent.putExtra("sl_id",locationID);

        startActivity(intent);
    }

    /**
     * Keeps the entries whose department equals one of the current user's department ids. When no
     * user has Constants.USER_NAME, the count is zero and the list stays empty. Departments are
     * the outer loop, so entries come out grouped by department order, and one entry appears once
     * per matching department.
     */
    private void verifyBarcodeTasks() {
        finalTasksWithBarcode = new ArrayList<>();
        //get department of user
        List<Department> userDeparmentList = null;
        for (int i = 0; i < AppUtil.userMatrix.getUsers().size(); i++) {
            if (AppUtil.userMatrix.getUsers().get(i).getName().equals(Constants.USER_NAME)) {
                userDeparmentList = new ArrayList<Department>(AppUtil.userMatrix.getUsers().get(i).getDepartments());
                break;
            }
        }

        int totalDepartment = userDeparmentList != null ? userDeparmentList.size() : 0;

        for (int i = 0; i < totalDepartment; i++) {
            for (int k = 0; k < tempTaskList.size(); k++) {
                if (tempTaskList.get(k).getDepartment().equals(userDeparmentList.get(i).getId())) {
                    finalTasksWithBarcode.add(tempTaskList.get(k));
                }
            }
        }

    }

    /**
     * Each tap first checks the hard stored-session limit, then the warning limit: with a warning
     * limit of 8 and 8 sessions queued, the user must confirm the warning before startScanTask
     * runs.
     */
    private void addListenerToRecycleView() {

        barcodeRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                getActivity(), barcodeRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {


                if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() > ReaderWriter.getTotalQueueSize()) {
                    if(AppUtil.systemMatrix.getDeviceSettings().getStoredSessionWarningLimit() > ReaderWriter.getTotalQueueSize())
                        startScanTask(position);
                    else {
                        // The dialog is not cancelable, so OK is the only way out, and it always
                        // continues to startScanTask.
                        new AlertDialog.Builder(getContext())
                                .setMessage(String.format(getString(R.string.session_limit_warning), ReaderWriter.getTotalQueueSize()))
                                .setTitle(R.string.stored_sessions)
                                .setCancelable(false)
                                .setPositiveButton(getActivity().getString(R.string.fs_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startScanTask(position);
                                    }
                                })
                                .show();
                    }
                }
                else
                    AppUtil.popUpStoredSessionAlertDialog(getContext());


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
    /**
     * Fixed item tasks pass zero for product and location; the item itself goes through
     * FixedItemView.FITypeid, which the caller sets first.
     */
    private void startFixedItemTask(int taskTypeID,int position){
        ActivityUtils.startPerformTask(getActivity(),taskTypeID,0,0,position,true);
    }

    /**
     * Product tasks pass the product's system matrix index and zero for location.
     */
    private void startProductTask(int taskTypeID,int productID,int position){
        ActivityUtils.startPerformTask(getActivity(),taskTypeID,productID,0,position,true);
    }

    /**
     * Sub location tasks pass the location's system matrix index and zero for product.
     */
    private void startLoctionTask(int taskTypeID,int locationID,int position){
        ActivityUtils.startPerformTask(getActivity(),taskTypeID,0,locationID,position,true);
    }

    /**
     * Pressing OK finishes the host activity, not only the dialog.
     */
    public void showCustomDialog(String title, String msg){
        new CustomAlert(getActivity(), new CustomAlertListener() {
            @Override
            public void onOk() {
                getActivity().finish();

            }
        }, title, msg, 0).show();
    }
    @Override
    public void onPause() {
        super.onPause();
        try{
            // The catch covers a pause without a matching registration, where unregisterReceiver
            // throws IllegalArgumentException.
            getContext().unregisterReceiver(barcodeReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Clearing the field also restarts the debounce, so a search on empty text runs two seconds
     * later and hides any old results.
     */
    public void refreshField(){
        try{
            barCode.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registers both receivers, keeps an EventBus barcode delivered while paused but otherwise
     * clears the field, then gives the field focus and installs the back key handling.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerCipherBarcodeReceiver();
        registerZebraBarcodeReceiver();

        // A scan result from the camera activity can arrive before this method runs; without the
        // flag it would be erased here.
        if(!bcEventReceived) {
            barCode.setText("");
        }
        bcEventReceived = false;

        // Constants.isRefresh is a one-shot flag that is cleared as soon as it has been used.
        if (Constants.isRefresh) {
            barCode.setText(null);
            Constants.isRefresh = false;
        }
        barCode.setFocusable(true);
        barCode.setFocusableInTouchMode(true);
        barCode.requestFocus();

        if(getView() != null) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Back is handled on ACTION_UP only, so one press is not acted on twice for
                    // its down and up events.
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            // With the items heading shown or a single match, back leaves the
                            // screen; with a task list from several matches, back re-runs the
                            // search to show the match list again. Back is consumed every time, so
                            // when generic is empty nothing happens.
                            if (generic != null && generic.size() > 0) {
                                if (resultTaskType.getText().equals((getActivity().getString(R.string.items)))
                                        || generic.size() == 1) {
                                    getActivity().onBackPressed();
                                } else if (resultTaskType.getVisibility() == View.VISIBLE) {
                                    showBarcodeResult();
                                }
                            } else if (generic == null) {
                                getActivity().onBackPressed();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each change cancels the pending search and schedules a new one, so only the last change in a
     * burst leads to a lookup.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        handler.removeCallbacks(notifier);
        handler.postDelayed(notifier, TypingInterval);
    }

    /**
     * Shows the prompt for empty or whitespace-only text and the searching message otherwise,
     * until showBarcodeResult changes the status.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() == 0) {
            barcodeStatus.setText(R.string.scan_fragment);
        } else
            barcodeStatus.setText(R.string.scan_searching);

    }

    /**
     * Called by DownloadSingleTaskTemplate after a template fetch. null means the download failed
     * and only a dialog is shown. Otherwise the task is started along the same routes as
     * startScanTask.
     */
    @Override
    public void onDownloadTask(TaskList taskDetails, ScheduleTask scheduleItem) {
        if (taskDetails == null) {
            String msg = getString(R.string.template_failed_downloading_contact_support, "");

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                    .setMessage(msg)
                    .setTitle("Task Action")
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    ;
            dialog.show();
        } else {
            try {
                // The item is cast back to BarCodeSearchItem; if the cast or anything later fails,
                // the catch only prints the trace and no screen opens.
                BarCodeSearchItem barCodeSearchItem = (BarCodeSearchItem) taskDetails;
                if (barCodeSearchItem.isGroup()) {
                    if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Fixed_Item")) {
                        FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(barCodeSearchItem.getFixedItemId());
                        startTaskGroup(barCodeSearchItem,0,0,0);
                    } else if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Product")) {
                        FixedItemView.FITypeid = -1;
                        startTaskGroup(barCodeSearchItem,1,Utils.getProductIndexFromSystemMatrixById(barCodeSearchItem.getProductId()),0);
                    } else if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Sub_Location")) {
                        startTaskGroup(barCodeSearchItem,2,0,Utils.getLocationIndexFromSystemMatrixById(barCodeSearchItem.getSubLocationId()));
                    }
                } else {
                    // -1 means there is no saved session for this task id and title, so a new task
                    // is started.
                    int suspendedPosition = TaskUtils.getTaskSessionPositionByTaskId(barCodeSearchItem.getId(),
                        barCodeSearchItem.getTitle());

                    if (suspendedPosition == -1) {
                        AppUtil.itemTitle = barCodeSearchItem.getTitle();

                        // The system matrix index of the task, passed as the position to
                        // startPerformTask.
                        final int initPosition = Utils.getIndexFromSystemMatrixById(barCodeSearchItem.getId());

                        if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Fixed_Item")) {
                            FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(barCodeSearchItem.getFixedItemId());
                            startFixedItemTask(0,initPosition);
                        } else if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Product")) {

                            startProductTask(1,Utils.getProductIndexFromSystemMatrixById(barCodeSearchItem.getProductId()),initPosition);
                        } else if (barCodeSearchItem.getTaskType().equalsIgnoreCase("Sub_Location")) {
                            startLoctionTask(2,Utils.getLocationIndexFromSystemMatrixById(barCodeSearchItem.getSubLocationId()),initPosition);
                        }

                    } else {

                        //task is already in suspended/saved session
                        TaskSession savedTask = AppUtil.suspendedItems.getTaskSessions().get(suspendedPosition);
                        // A saved session is resumed instead of starting a new one, and the
                        // position is handed over through a static field in FragmentSuspendItem.
                        if (savedTask != null) {
                            FragmentSuspendItem.resumedTaskPositionInSuspended = suspendedPosition;
                            String msg = "<html><body><h1>" + savedTask.getItemTitle() + "</h1></br>"
                                    + "<div>" + savedTask.getTaskName() + "</div></br>"
                                    + getActivity().getString(R.string.resumed) + "</body></html>";
                            AppUtil.showCustomDialog(getActivity().getString(R.string.task_resumed), msg, FragmentSuspendItem.resumedTaskPositionInSuspended, getActivity(), savedTask.getItemTitle(),false,true);

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * When the title is the literal text "Items", position refers to generic; otherwise it refers
     * to finalTasksWithBarcode. A device time error stops a task start.
     */
    private void startScanTask(final int position) {

        if (resultTaskType.getText().toString().equals("Items")) {

            showTaskListAndSchedules(position);
        } else {
            if (CheckCurrentDateTime.hasTimeError(getContext())) {
                return;
            }
            String id = finalTasksWithBarcode.get(position).getId();
            String build = finalTasksWithBarcode.get(position).getBuildNo();
            // The template file name joins id and build, so id "12" with build "3" gives
            // "Task12b3.txt" in the TaskTemplates folder.
            String taskFileName = "Task" + id + "b" + build + ".txt";
            File path = AppUtil.getDirectoryInsideSite("TaskTemplates");

            // Groups never need a template; a single task without its file is downloaded when a
            // network is available and otherwise reported as unavailable.
            if (!finalTasksWithBarcode.get(position).isGroup() && !AppUtil.doFileExists(path, taskFileName)) {
                if (AppUtil.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
                    // The download runs on the thread pool, and this fragment is the listener, so
                    // the task starts later from onDownloadTask.
                    new DownloadSingleTaskTemplate(getActivity(), finalTasksWithBarcode.get(position), this, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else
                    showNoTaskAvailableDialog(finalTasksWithBarcode.get(position).getTaskName(), finalTasksWithBarcode.get(position).getDepartment());
                // Returns here so the task is not started before its template exists.
                return;
            } else {

                // The same routing as onDownloadTask: groups go to TaskGroupActivity, single tasks
                // either resume a saved session or start fresh by type.
                if (finalTasksWithBarcode.get(position).isGroup()) {
                    if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Fixed_Item")) {

                        FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getFixedItemId());
                        startTaskGroup(finalTasksWithBarcode.get(position),0,0,0);
                    } else if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Product")) {

                        // The product path resets the fixed item index to -1 so a value left from
                        // an earlier fixed item start is not used.
                        FixedItemView.FITypeid = -1;

                        startTaskGroup(finalTasksWithBarcode.get(position),1,Utils.getProductIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getProductId()),0);
                    } else if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Sub_Location")) {

                        startTaskGroup(finalTasksWithBarcode.get(position), 2,0,Utils.getLocationIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getSubLocationId()));
                    }
                } else {
                    int suspendedPosition = TaskUtils.getTaskSessionPositionByTaskId(finalTasksWithBarcode.get(position).getId(),
                            finalTasksWithBarcode.get(position).getTitle());

                    if (suspendedPosition == -1) {
                        AppUtil.itemTitle = finalTasksWithBarcode.get(position).getTitle();

                        final int initPosition = Utils.getIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getId());

                        if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Fixed_Item")) {
                            FixedItemView.FITypeid = Utils.getFixItemIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getFixedItemId());
                            startFixedItemTask(0,initPosition);
                        } else if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Product")) {

                            startProductTask(1,Utils.getProductIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getProductId()),initPosition);
                        } else if (finalTasksWithBarcode.get(position).getTaskType().equalsIgnoreCase("Sub_Location")) {
                            startLoctionTask(2,Utils.getLocationIndexFromSystemMatrixById(finalTasksWithBarcode.get(position).getSubLocationId()),initPosition);

                        }

                    } else {

                        //task is already in suspended/saved session
                        TaskSession savedTask = AppUtil.suspendedItems.getTaskSessions().get(suspendedPosition);
                        if (savedTask != null) {
                            FragmentSuspendItem.resumedTaskPositionInSuspended = suspendedPosition;
                            String msg = "<html><body><h1>" + savedTask.getItemTitle() + "</h1></br>"
                                    + "<div>" + savedTask.getTaskName() + "</div></br>"
                                    + getActivity().getString(R.string.resumed) + "</body></html>";
                            AppUtil.showCustomDialog(getActivity().getString(R.string.task_resumed), msg, FragmentSuspendItem.resumedTaskPositionInSuspended, getActivity(), savedTask.getItemTitle(),false,true);

                        }
                    }

                }
            }


        }
    }

    /**
     * Shows the task name in the error text and closes on OK; the department argument is not used
     * in the message.
     */
    private void showNoTaskAvailableDialog(String taskName, String department) {
        String msg = getString(R.string.task_error, "" + taskName);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setTitle("Task Action")
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                ;
        dialog.show();
    }
}
