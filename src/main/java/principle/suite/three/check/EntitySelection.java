/*
 * Lets the user pick one entity from a system-matrix list, chosen by the input's metadata
 * (products, sub-locations, fixed items, customers, suppliers or departments), and records a
 * barcode for it. The barcode can be typed, read by a model-specific hardware reader, or delivered
 * as a BarCodeCheck event. execute stores the Input, restores any saved answer pair, builds the
 * view and starts the reader; every scan or keystroke runs checkBarcodesWithEntities, which moves
 * the spinner to the entity whose barcode matches. The spinner listener then writes that entity's
 * barcode into the text field and notes whether the value came from a scan ("A") or by hand ("M").
 * validate saves entity name and barcode as two answers and tears down the listeners, and
 * getAnswer stamps them afterwards.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.activity.BaseActivity;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.system_matrix.Customer;
import principle.suite.three.input.parsing.system_matrix.Department;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.Suppliers;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.ProductUtils;
import principle.suite.three.utils.Utils;

/**
 * Registers itself on the EventBus as soon as it is constructed, so each instance must later reach
 * validate or minimize to be unregistered.
 */
public class EntitySelection implements CheckInterface, View.OnClickListener {
    Logger logger = LoggerFactory.getLogger(Alert.class);
    Activity activity;

    /**
     * Answer type written by getAnswer for the second (barcode) answer; the first answer gets
     * SELECTED_VALUE instead.
     */
    private static final String BC_SCANNED_VALUE = "2";
    /**
     * Both model strings are compared with Build.MODEL in setupBarcodeReader and onClick to choose
     * the reader backend.
     */
    private static final String CL_NAME = "CipherLab RS30";
    private static final String M3_NAME = "M3SM10";

    private ImageView barcode_btn;
    private TextView scanResult;
    private Context mContext;

    /*---------For checking Entity's item from sytem matrix  -------------*/
    private String selectedEntity;
    private Spinner entitySpinner;
    private ArrayAdapter<String> entityAdapter;
    /**
     * data and bcData are parallel lists, but data starts with a "please select" placeholder and
     * bcData does not, so spinner position p maps to bcData index p - 1.
     */
    private List<String> data;
    private List<String> bcData;
    /**
     * Also passed as the answer type for the first answer in getAnswer; it shares the value "1"
     * with FINISHED_PRODUCT, but the two are used in unrelated places.
     */
    private static final String SELECTED_VALUE = "1";
    /**
     * These metadata codes are compared case-insensitively in initializeEntitySpinner; a code
     * matching none of them leaves only the placeholder in the list.
     */
    private static final String FINISHED_PRODUCT = "1";
    private static final String INTERNAL_PRODUCT = "9";
    private static final String SUB_LOCATION = "2";
    private static final String FIXED_ITEM = "5";
    private static final String CUSTOMERS = "10";
    private static final String SUPPLIERS = "11";
    private static final String DEPARTMENTS = "12";
    /*---------For capture Entity's barcode  -------------*/
    private EditText mBarcodeScannerEditText;
    private ReaderManager mReaderManager;
    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    /**
     * "" means nothing restored or chosen yet, "A" a reader value, "M" a manual one; it is saved
     * as the tag of the second answer and read back in execute.
     */
    private String selectedValueType;
    /**
     * Last value delivered by a reader; the spinner listener compares the text field with it to
     * decide between "A" and "M".
     */
    private String scannedValue;

    /*---------For broadcast receiver  -------------*/
    private IntentFilter mIntentFilter;
    private CommonViewHandler viewHandler;
    /**
     * Holds the entity answer at index 0 and the barcode answer at index 1; execute and setAnswer
     * read the saved list in that order.
     */
    private ArrayList<Answer> answers;
    private Answer answer;
    private Answer answer2;
    /**
     * Set only in validate when an entity is chosen, and passed for index 0 in getAnswer, so it
     * stays null if no entity was ever selected.
     */
    private String valueType;
    private Input input;
    /**
     * Only ever set to true here, never cleared; when true the broadcast and listener callbacks
     * drop scans and a restored view is disabled.
     */
    private boolean isLock;

    public EntitySelection(Context context) {
        mContext = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        // Only the EventBus subscription is removed here; the broadcast receiver and listener stay
        // registered unless unregisterReceiver runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean validate() {
        // Mandatory input with neither an entity nor barcode text gets one message; mandatory
        // input with text but no entity gets the second.
        if (selectedEntity == null && input.isMandatory() &&
                mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    mContext.getString(R.string.required_barcode_entity),
                    mContext, 0);
            return false;
        } else if (selectedEntity == null && input.isMandatory()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    mContext.getString(R.string.barcode_entity_select),
                    mContext, 0);
            return false;
        } else {
            if (null != selectedEntity) {
                answer.setAnswerValue(selectedEntity);
                valueType = SELECTED_VALUE;
            }
            // Rebuilding the list on each call keeps repeated validations from appending duplicate
            // answers.
            answers.clear();
            answers.add(answer);
            answer2 = new Answer();
            answer2.setAnswerValue(mBarcodeScannerEditText.getText().toString());
            answer2.setTag(selectedValueType);
            answers.add(answer2);
            input.setAnswer(answers);

        }
        // Teardown happens only on success, so after a failed validation the reader stays active
        // and the user can still scan.
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        return true;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        // Cleared first so values from an earlier execute do not carry over when the saved answers
        // have no tag.
        selectedValueType = "";
        scannedValue = "";
        this.input = input;
        // A non-empty saved list is read as [entity, barcode]; index 1 is accessed whenever the
        // list has any entries.
        if (input.getAnswer().size() > 0) {
            answers = input.getAnswer();
            answer = input.getAnswer().get(0);
            if (input.getAnswer().get(1).getTag() != null && !input.getAnswer().get(1).getTag().equalsIgnoreCase("")) {
                selectedValueType = input.getAnswer().get(1).getTag();
                // scannedValue is restored only for "A", so the spinner listener keeps the type
                // "A" as long as the text is unchanged.
                if (selectedValueType.equalsIgnoreCase("A") && answers.size() > 1) {
                    scannedValue = answers.get(1).getAnswerValue();
                }
            }
        } else {
            answers = new ArrayList<>();
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // Order matters: isLock and answer must be set before getView, because initViews reads
        // both, and the reader starts last because its callbacks write into the text field created
        // by getView.
        setLock(input);
        linearLayout.addView(getView());
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        String aValueType;
        for (int i = 0; i < answers.size(); i++) {
            String answerType = SELECTED_VALUE;
            if (i == 0) {
                aValueType = valueType;
            } else if (i == 1) {
                aValueType = selectedValueType;
                answerType = BC_SCANNED_VALUE;
            } else {
                aValueType = "";
            }
            input.getAnswer().get(i).setAnswer(AppUtil.getCurrentDate(), answerType, aValueType,
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        }
        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The context must be an Activity; onEvent relies on this field to reach the UI thread.
        activity = (Activity) mContext;
        // Inflated with no parent; execute adds the result to the caller's layout.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.entity_selection_layout, null);
        mView.setOnClickListener(this);
        Utils.hideKeyboard(activity, mView);
        viewHandler.onGetView(mView);
        mBarcodeScannerEditText = (EditText) mView.findViewById(R.id.barcode_scanner_edittext);
        barcode_btn = (ImageView) mView.findViewById(R.id.barcode_btn);
        entitySpinner = mView.findViewById(R.id.entitySpinner);
        scanResult = mView.findViewById(R.id.scan_result);
        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        // The watcher is attached before initViews, so the barcode text restored by setAnswer also
        // runs the matching and shows the result label.
        mBarcodeScannerEditText.addTextChangedListener(watcher);
        initViews(input);
        return mView;
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Any non-blank change re-runs the match; clearing the field hides the result label
            // instead of showing a mismatch.
            if (mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                checkBarcodesWithEntities();
            } else {
                scanResult.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Subscribe
    public void onEvent(BarCodeCheck barCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBarcodeScannerEditText != null && barCode.getBarCode() != null) {
                    selectedValueType = "A";
                    scannedValue = barCode.getBarCode();
                    mBarcodeScannerEditText.setText(barCode.getBarCode());
                    mBarcodeScannerEditText.setSelection(barCode.getBarCode().length());
                    checkBarcodesWithEntities();
                }
            }
        });
    }

    /**
     * Linear, case-insensitive search in which the first match wins. Example: text "abc" equal to
     * bcData[2] selects spinner position 3, because position 0 is the placeholder. A miss resets
     * the spinner to the placeholder and shows the red message, and a non-empty text never matches
     * the empty barcodes stored for customers, suppliers and departments.
     */
    private void checkBarcodesWithEntities() {
        String value = mBarcodeScannerEditText.getText().toString();
        int valueIndex = -1;
        try {
            for (int i = 0; i < bcData.size(); i++) {
                if (value.equalsIgnoreCase(bcData.get(i))) {
                    valueIndex = i;
                    break;
                }
            }
            if (valueIndex >= 0) {
                // Changing the selection can run entityListener, which writes the matched barcode
                // back into the field and so runs the watcher again with an equal value.
                entitySpinner.setSelection(valueIndex + 1);
                setResultText(mContext.getString(R.string.barcode_matched), "#228741");
            } else {
                entitySpinner.setSelection(0);
                setResultText(mContext.getString(R.string.barcode_n_matched), "#FF050D");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setResultText(String msg, String hexColor) {
        // hexColor must be a format Color.parseColor accepts; callers pass "#RRGGBB" strings.
        scanResult.setText(msg);
        scanResult.setTextColor(Color.parseColor(hexColor));
        scanResult.setVisibility(View.VISIBLE);
    }

    private void initViews(Input input) {
        // Resets selectedEntity and rebuilds the list from the input's metadata before any
        // restore, so a fresh view always starts unselected.
        try {
            viewHandler.iniViews(input, isLock);
            selectedEntity = null;
            // initialize entity from system matrix
            initializeEntitySpinner(input.getMetaData());
            // restore the saved answer
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                // setLock only ever sets true, so calling it again here cannot unlock a view
                // locked in execute.
                setLock(input);
                setAnswer();
                if (isLock) {
                    mBarcodeScannerEditText.setEnabled(false);
                    mBarcodeScannerEditText.setBackgroundResource(R.drawable.disable_field);
                    barcode_btn.setEnabled(false);
                    entitySpinner.setEnabled(false);
                    entitySpinner.setClickable(false);
                } else {
                    mBarcodeScannerEditText.setEnabled(true);
                    mBarcodeScannerEditText.setBackgroundResource(R.drawable.field);
                    barcode_btn.setEnabled(true);
                    entitySpinner.setEnabled(true);
                    entitySpinner.setClickable(true);
                }
            }

        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    /**
     * Fills data with display names and bcData with barcodes for the category named by metaData.
     * Example: FIXED_ITEM with two items gives data [placeholder, A, B] and bcData [barcodeA,
     * barcodeB].
     */
    private void initializeEntitySpinner(String metaData) {
        data = new ArrayList<String>();
        bcData = new ArrayList<String>();
        try {
            // The placeholder is added first, so a failure inside the try still leaves a one-row
            // list for the adapter.
            data.add(mContext.getString(R.string.please_select));
            if (metaData.equalsIgnoreCase(FINISHED_PRODUCT)) {
                final List<Product> products = ProductUtils.getProductsByType(true);
                for (int i = 0; i < products.size(); i++) {
                    data.add(products.get(i).getProductName());
                    bcData.add(products.get(i).getBarcode());
                }
            } else if (metaData.equalsIgnoreCase(INTERNAL_PRODUCT)) {
                final List<Product> products = ProductUtils.getProductsByType(false);
                for (int i = 0; i < products.size(); i++) {
                    data.add(products.get(i).getProductName());
                    bcData.add(products.get(i).getBarcode());
                }
            } else if (metaData.equalsIgnoreCase(SUB_LOCATION)) {
                List<SubLocation> subLocations = AppUtil.systemMatrix.getSubLocations();
                for (int i = 0; i < subLocations.size(); i++) {
                    data.add(subLocations.get(i).getSubLocationName());
                    bcData.add(subLocations.get(i).getBarcode());
                }

            } else if (metaData.equalsIgnoreCase(FIXED_ITEM)) {
                List<FixedItem> fixedItems = AppUtil.systemMatrix.getFixedItems();
                for (int i = 0; i < fixedItems.size(); i++) {
                    data.add(fixedItems.get(i).getFixedItemName());
                    bcData.add(fixedItems.get(i).getBarcode());
                }
            } else if (metaData.equalsIgnoreCase(CUSTOMERS)) {
                List<Customer> customers = AppUtil.systemMatrix.getCustomers();
                for (int i = 0; i < customers.size(); i++) {
                    data.add(customers.get(i).getCustomerName());
                    // These categories have no barcode, so "" keeps bcData aligned with data.
                    bcData.add("");
                }

            } else if (metaData.equalsIgnoreCase(SUPPLIERS)) {
                List<Suppliers> suppliers = AppUtil.systemMatrix.getSuppliers();
                for (int i = 0; i < suppliers.size(); i++) {
                    data.add(suppliers.get(i).getSupplierName());
                    bcData.add("");
                }
            } else if (metaData.equalsIgnoreCase(DEPARTMENTS)) {
                List<Department> departments = AppUtil.systemMatrix.getDepartments();
                for (int i = 0; i < departments.size(); i++) {
                    data.add(departments.get(i).getName());
                    bcData.add("");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is attached before the adapter is set, so it also sees the initial
        // selection of position 0 and clears selectedEntity.
        entitySpinner.setOnItemSelectedListener(entityListener);
        // The adapter is built only on the first call and keeps the data list it was created with.
        if (entityAdapter == null) {
            entityAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_spinners_items, android.R.id.text1, data) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textv = (TextView) super.getView(position, convertView, parent);
                    textv.setText(getItem(position));
                    return textv;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView textv = (TextView) super.getDropDownView(position, convertView, parent);
                    textv.setText(getItem(position));
                    return textv;
                }
            };
        }
        entitySpinner.setAdapter(entityAdapter);
    }

    private AdapterView.OnItemSelectedListener entityListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the placeholder and means no entity.
            selectedEntity = position == 0 ?
                    null : entityAdapter.getItem(position);
            // The type stays "A" only while the field still holds exactly the last scanned value;
            // any other text counts as manual.
            if (!scannedValue.equalsIgnoreCase("") &&
                    scannedValue.equalsIgnoreCase(mBarcodeScannerEditText.getText().toString())) {
                selectedValueType = "A";
            } else {
                selectedValueType = "M";
            }
            // Skips the placeholder and uses the position - 1 offset into bcData; entities without
            // a barcode blank the field.
            if (position > 0) {
                mBarcodeScannerEditText.setText(bcData.get(position - 1));
                mBarcodeScannerEditText.setSelection(bcData.get(position - 1).length());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Override
    public void setLock(Input input) {
        // Locks when a fixed input already has answers or a signature was performed; neither
        // condition ever resets the lock.
        if (input.isFixed() && answers.size() > 0)
            isLock = true;
        else if (input.isSignaturePerformed())
            isLock = true;
    }

    private void setAnswer() {
        try {
            // Runs only when execute found a non-empty tag on the saved barcode answer; untagged
            // saved answers are not put back into the view.
            if (!selectedValueType.equalsIgnoreCase("")) {
                if (answers.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        // Finds the saved entity by display name, case-insensitively, and selects
                        // the first matching row.
                        if (data.get(i).equalsIgnoreCase(answers.get(0).getAnswerValue())) {
                            entitySpinner.setSelection(i);
                            break;
                        }
                    }
                }
                if (answers.size() > 1) {
                    // Writing the saved barcode fires the watcher, which re-runs the match and
                    // shows the result label.
                    mBarcodeScannerEditText.setText(answers.get(1).getAnswerValue());
                    mBarcodeScannerEditText.setSelection(answers.get(1).getAnswerValue().length());
                }
            }
        } catch (Exception e) {
            logger.error("Entity Selection", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This branch only hides the keyboard; it needs a view with that id to be wired to
            // this listener.
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, v);
                break;
            case R.id.barcode_btn:
                // Reader-backed models trigger a hardware scan whose result comes back through
                // barcodeReceiver or mBarcodeListener; other devices open the scanner fragment.
                if (Build.MODEL.equalsIgnoreCase(CL_NAME) || Build.MODEL.contains("RS50"))
                    mReaderManager.SoftScanTrigger();
                else if (Build.MODEL.equals(M3_NAME))
                    mBarcode.scanStart();
                else {
                    callScannerFragment();
                }
                break;
        }
    }


    /**
     * Registered in setupBarcodeReader for both the reader-service actions and the app-defined
     * intent action; every delivery is ignored while isLock is set.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLock) {
                return;
            }
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager == null) {
                    return;
                }
                // disable the enter character appended after the scanned data
                ReaderOutputConfiguration readCfg = new ReaderOutputConfiguration();
                mReaderManager.Get_ReaderOutputConfiguration(readCfg);
                readCfg.autoEnterChar = OutputEnterChar.None;
                mReaderManager.Set_ReaderOutputConfiguration(readCfg);
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") ||
                    intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                // Cleared first so the watcher fires even when the same barcode is scanned twice
                // in a row.
                mBarcodeScannerEditText.setText("");
                String BD = intent.getStringExtra("Decoder_Data");
                mBarcodeScannerEditText.setText(BD);
                mBarcodeScannerEditText.setSelection(BD.length());
                scannedValue = BD;
                selectedValueType = "A";
                checkBarcodesWithEntities();
            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    // A missing extra throws here and is caught, leaving the field unchanged.
                    String barcode = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    mBarcodeScannerEditText.setText("");
                    mBarcodeScannerEditText.setText(barcode);
                    mBarcodeScannerEditText.setSelection(barcode.length());
                    scannedValue = barcode;
                    selectedValueType = "A";
                    checkBarcodesWithEntities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,
                        Fragment.instantiate(mContext, SimpleScannerFragment.TAG),
                        SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG).commit();
    }

    public void unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered, as on the listener-based model, which never registers it.
        try {
            if (barcodeReceiver != null)
                mContext.unregisterReceiver(barcodeReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
        // Only the listener-based model sets these two fields, so on other devices this step does
        // nothing.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    /**
     * Picks one of three input paths by device model: a broadcast-based reader service, a
     * listener-based scanner library, or an app-defined broadcast action for any other device.
     */
    private void setupBarcodeReader() {
        if (Build.MODEL.equalsIgnoreCase(CL_NAME) || Build.MODEL.contains("RS50")) {
            mReaderManager = ReaderManager.InitInstance(mContext);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // The receiver flag constants exist from API 33; RECEIVER_EXPORTED lets broadcasts
            // sent by another app reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter);
            }
        } else if (Build.MODEL.equals(M3_NAME)) {
            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {

                @Override
                public void onBarcode(String s) {
                    if (isLock) {
                        return;
                    }
                    // Removes any literal "null" text from the delivered value before it is shown
                    // and matched.
                    String finalScannedValue = s.replace("null", "");
                    mBarcodeScannerEditText.setText(finalScannedValue);
                    mBarcodeScannerEditText.setSelection(finalScannedValue.length());
                    scannedValue = finalScannedValue;
                    selectedValueType = "A";
                    checkBarcodesWithEntities();
                }

                @Override
                public void onGetSymbology(int i, int i1) {
                }
            };
            mBarcodeManager.addListener(mBarcodeListener);
        } else {
            /*MobileApp*/
            IntentFilter mFilter = new IntentFilter();
            // The default category is added next to the action so that matching intents which
            // carry it are also delivered.
            mFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mFilter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
            // register the filter within this context
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, mFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, mFilter);
            }
            AppUtil.setIntentOutputPluginConfiguration(mContext);
        }
    }

}
