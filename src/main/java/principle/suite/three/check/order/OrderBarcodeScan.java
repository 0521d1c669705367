/*
 * Shows one product of the current order for picking, checks a scanned or typed barcode against
 * that product's dispenser barcodes, and records whether the item was picked or out of stock.
 * execute stores the Input, turns the loop number into a product index, builds the view through
 * getView and initViews, and then attaches a scanner source chosen by Build.MODEL. Every barcode
 * path (typing, EventBus BarCodeCheck events, the broadcast receiver, the BarcodeListener) writes
 * into the same EditText and ends in checkBarcodesWithFixedItems. The static
 * AppUtil.orderProductIndex and AppUtil.orderMatrix select the product, and pickValue holds the
 * choice. getAnswer encodes that choice as a tag, validate requires it, and a successful validate
 * detaches the scanner and EventBus.
 */
package principle.suite.three.check.order;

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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.activity.BaseActivity;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.order.Dispenser;
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Registers with EventBus in the constructor, and only the success branch of validate unregisters
 * it, along with the scanner receiver and listener.
 */
public class OrderBarcodeScan implements CheckInterface, View.OnClickListener {
    Logger logger = LoggerFactory.getLogger(OrderBarcodeScan.class);

    /**
     * These are the values of pickValue; 0 means no choice has been made.
     */
    private final static int PICKED = 1;
    private final static int OUT_OF_STOCK = 2;

    private CommonViewHandler viewHandler;
    private ImageView barcode_btn;
    private Button pickedBtn, outOfStockBtn;
    private TextView productName, productAm, productDispenser, scanResult;
    private Context mContext;
    private Input input;
    /**
     * Only setLock sets this, and only to true. While true, the pick buttons, broadcasts and
     * listener scans are ignored.
     */
    private boolean isLock;
    /**
     * Reset to 0 by every buttonAbility call, so any change to the barcode text drops an earlier
     * pick.
     */
    private int pickValue;
    private Answer answer;
    private ArrayList<Answer> answers;
    /**
     * Holds either "Y,<barcode>" or "N,<barcode>". setAnswer splits it on the comma to restore the
     * field.
     */
    private String tag;
    private EditText mBarcodeScannerEditText;
    private ReaderManager mReaderManager;
    Activity activity;
    private Product product;

    private IntentFilter mIntentFilter;

    private Barcode mBarcode;
    private BarcodeListener mBarcodeListener;
    private BarcodeManager mBarcodeManager;

    /**
     * Registration happens before any view exists, which is why onEvent checks the EditText for
     * null.
     */
    public OrderBarcodeScan(Context context){
        this.mContext = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        EventBus.getDefault().register(OrderBarcodeScan.this);
    }

    @Override
    public boolean validate() {

        boolean isValidated = false;

        // Only the barcode text is checked here. A non-mandatory input with an empty field falls
        // through to the pickValue check and gets the "select" dialog, because the watcher left
        // pickValue at 0.
        if (input.isMandatory() && mBarcodeScannerEditText.getText().toString().trim().length() == 0){
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate), mContext.getString(R.string.orderbc_msg), mContext, 0);
        }else {
            if (pickValue == 0){
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate), mContext.getString(R.string.orderbc_select), mContext, 0);
            }else {
                // The stored answer value is the product's code, not the scanned text. The scanned
                // text and the choice travel only in the tag that getAnswer builds.
                isValidated  = true;
                answer.setAnswerValue(product.getCode());
                answers.add(answer);
                input.setAnswer(answers);
                // Scanner and event teardown happens only here, so the instance keeps receiving
                // scans until validation passes.
                unregisterReceiver();
                EventBus.getDefault().unregister(this);
            }
        }

        return isValidated;
    }

    @Override
    public void execute(Input input, LinearLayout layoutView) {

        this.input = input;
        // Loop numbers start at 1 and product indexes at 0. For example, loop 3 selects product
        // index 2. This static field is what checkBarcodesWithFixedItems and initViews read.
        AppUtil.orderProductIndex = input.getLoopNumber() -1;

        tag = "";

        // An existing first answer is reused together with its non-empty tag so
        // initViews/setAnswer can restore the earlier barcode and choice. Otherwise a fresh Answer
        // is used.
        if (input.getAnswer().size()>0){
            answer = input.getAnswer().get(0);
            if (input.getAnswer().get(0).getTag() != null && !input.getAnswer().get(0).getTag().equalsIgnoreCase("")){
                tag = input.getAnswer().get(0).getTag();
            }
        }else {
            answer = new Answer();
            answers = new ArrayList<Answer>();
        }

        viewHandler.setAnswer(answer);
        setLock(input);
        layoutView.addView(getView());
        // Runs after the view is attached, so scan callbacks always find mBarcodeScannerEditText
        // set.
        setupBarcodeReader();

    }

    @Override
    public ArrayList<Answer> getAnswer() {

        tag = "";

        // For example, Picked with field text "12345" gives "Y,12345". With no choice the tag
        // stays empty.
        if (pickValue == PICKED) {
            tag = "Y,"+mBarcodeScannerEditText.getText().toString();
        }else if (pickValue == OUT_OF_STOCK){
            tag = "N,"+mBarcodeScannerEditText.getText().toString();
        }

        // Overwrites the first existing answer in place, so input.getAnswer() must already hold at
        // least one entry.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", tag, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The cast throws ClassCastException unless mContext is an Activity. onEvent later needs
        // this field to reach the UI thread.
        activity = (Activity) mContext;
        View orderView = LayoutInflater.from(mContext).inflate(R.layout.order_barcode_layout, null);
        // A click on the root reaches onClick, where only the ids in the switch have any effect.
        orderView.setOnClickListener(this);

        Utils.hideKeyboard(activity, orderView);

        viewHandler.onGetView(orderView);

        mBarcodeScannerEditText = orderView.findViewById(R.id.barcode_scanner_edittext);
        barcode_btn = orderView.findViewById(R.id.barcode_btn);

        pickedBtn = orderView.findViewById(R.id.picked_btn);
        outOfStockBtn = orderView.findViewById(R.id.out_stock_btn);
        productName = orderView.findViewById(R.id.product_name);
        productAm = orderView.findViewById(R.id.product_am);
        productDispenser = orderView.findViewById(R.id.product_dispenser);
        scanResult = orderView.findViewById(R.id.scan_result);

        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        pickedBtn.setOnClickListener(this);
        outOfStockBtn.setOnClickListener(this);
        // The watcher is attached before initViews, so the text that setAnswer restores also runs
        // the match check.
        mBarcodeScannerEditText.addTextChangedListener(watcher);
        initViews(input);

        return orderView;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {

        // EventBus may deliver on the posting thread, so the view updates are moved to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mBarcodeScannerEditText != null && check.getBarCode() != null) {
                    // Clearing first runs the watcher's empty branch, which hides the old result
                    // and disables the buttons before the new code is evaluated.
                    mBarcodeScannerEditText.setText("");
                    mBarcodeScannerEditText.setText(check.getBarCode());
                    mBarcodeScannerEditText.setSelection(check.getBarCode().length());
                    checkBarcodesWithFixedItems();
                }

            }
        });

    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-blank text triggers a match check. Blank text hides the result and disables
            // both buttons, which also resets pickValue.
            if (mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                checkBarcodesWithFixedItems();
            } else {
                scanResult.setVisibility(View.INVISIBLE);
                buttonAbility(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Compares the field text, ignoring case, with each dispenser barcode of the product at
     * AppUtil.orderProductIndex. For example, dispensers "ab12" and "CD34" with a scan of "cd34"
     * give a match. If the index is out of range or the product has no dispensers, the buttons and
     * result text are left unchanged. Exceptions are only printed.
     */
    private void checkBarcodesWithFixedItems() {
        String barcode = mBarcodeScannerEditText.getText().toString();
        try {
            if (AppUtil.orderProductIndex >= 0) {

                if (AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getProducts() != null){

                    if (AppUtil.orderProductIndex < AppUtil.orderMatrix.getOrder().getProducts().size()){

                        product = AppUtil.orderMatrix.getOrder().getProducts().get(AppUtil.orderProductIndex);

                        if (product.getDispenserList() != null && product.getDispenserList().size() > 0) {

                            boolean b = false;

                            for (Dispenser dispenser : product.getDispenserList()) {
                                if (barcode.equalsIgnoreCase(dispenser.getBarCode())) {
                                    b = true;
                                    break;
                                }
                            }

                            // Both outcomes go through buttonAbility, so a previous Picked/Out of
                            // stock choice is always cleared when the barcode changes.
                            if (b) {
                                buttonAbility(true);
                                setResultText(mContext.getString(R.string.orderbc_match), "#228741");
                            } else {
                                buttonAbility(false);
                                setResultText(mContext.getString(R.string.orderbc_mismatch), "#FF050D");
                            }

                        }

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Enables or disables both buttons together and clears the current choice.
     */
    private void buttonAbility(boolean isEnable) {
        pickedBtn.setEnabled(isEnable);
        outOfStockBtn.setEnabled(isEnable);
        pickValue = 0;
    }

    /**
     * Swaps the two fixed background colours between the buttons according to pickValue. When
     * pickValue is 0 the colours are left as they are.
     */
    private void toggleButtons(){
        if (pickValue == PICKED){
            outOfStockBtn.setBackgroundColor(-9276814);
            pickedBtn.setBackgroundColor(-16737844);
        }else if (pickValue == OUT_OF_STOCK){
            pickedBtn.setBackgroundColor(-9276814);
            outOfStockBtn.setBackgroundColor(-16737844);
        }
    }

    private void setResultText(String result, String color) {
        scanResult.setText(result);
        // Color.parseColor accepts the "#RRGGBB" strings the callers pass. An unparsable string
        // would throw IllegalArgumentException.
        scanResult.setTextColor(Color.parseColor(color));
        scanResult.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the product name, picker note and dispenser list for the current index, starts with
     * the buttons disabled, and restores a saved answer if there is one. Errors in either part are
     * caught so the view is still returned.
     */
    private void initViews(Input input) {

        try {

            viewHandler.iniViews(input, isLock);

            buttonAbility(false);

            try {

                if (AppUtil.orderProductIndex >= 0){

                    if (AppUtil.orderMatrix.getOrder().getProducts() != null){

                        if (AppUtil.orderProductIndex < AppUtil.orderMatrix.getOrder().getProducts().size()){

                            if (AppUtil.orderMatrix.getOrder() != null){

                                product = AppUtil.orderMatrix.getOrder().getProducts().get(AppUtil.orderProductIndex);

                                productName.setText(product.getName());
                                productAm.setText(product.getPickerNote());

                                if (product.getDispenserList() != null && product.getDispenserList().size() > 0){

                                    String dispensers = mContext.getString(R.string.orderbc_dispenser);
                                    for (Dispenser dispenser : product.getDispenserList()) {
                                        // Each name is appended with a trailing ", ". For example,
                                        // names A and B give the label text followed by "A, B, ".
                                        dispensers += dispenser.getName() + ", " ;
                                    }

                                    productDispenser.setText(dispensers);

                                }

                            }

                        }

                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Restoring happens only when a stored answer value exists. The literal string "null"
            // counts as no value.
            if(answer.getAnswerValue()!=null && !answer.getAnswerValue().equals("null")){

                setLock(input);

                setAnswer();

                // Locking disables only the field and the scan button. The pick buttons are
                // blocked by the isLock checks in onClick.
                if (isLock) {
                    mBarcodeScannerEditText.setEnabled(false);
                    mBarcodeScannerEditText.setBackgroundResource(R.drawable.disable_field);
                    barcode_btn.setEnabled(false);
                } else {
                    mBarcodeScannerEditText.setEnabled(true);
                    mBarcodeScannerEditText.setBackgroundResource(R.drawable.field);
                    barcode_btn.setEnabled(true);
                }

            }

        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void setLock(Input input) {

        // A fixed input locks only once its answer value is non-empty. A performed signature locks
        // in every case. Neither branch unlocks.
        if (input.isFixed() && !answer.getAnswerValue().equals("")){
            isLock = true;
        }else if (input.isSignaturePerformed()){
            isLock = true;
        }
    }

    @Override
    public void minimize() {

    }

    private void setAnswer() {

        try{

            // For example, "N,98765" gives barCode "98765". A tag with no comma throws
            // ArrayIndexOutOfBoundsException, which is caught and logged, and nothing is restored.
            String[] splits = tag.split(",");
            String barCode = splits[1];

            // Setting the text fires the watcher, and its buttonAbility call resets pickValue.
            // That is why pickValue is assigned after this line.
            mBarcodeScannerEditText.setText(barCode);
            mBarcodeScannerEditText.setSelection(barCode.length());

            // Any tag that does not start with "Y" is restored as out of stock.
            if (input.getAnswer().get(0).getTag() != null && input.getAnswer().get(0).getTag().startsWith("Y")){
                tag = input.getAnswer().get(0).getTag();
                pickValue = PICKED;
            }else {
                tag = input.getAnswer().get(0).getTag();
                pickValue = OUT_OF_STOCK;
            }

            toggleButtons();

        }catch (Exception e){
            logger.error("CurrencyView", "setAnswer() Exception: "+e.getMessage());
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;

            case R.id.barcode_btn:

                // The field is cleared before a new scan so the result replaces the old text
                // instead of being appended to it.
                mBarcodeScannerEditText.setText("");

                // These model tests must match setupBarcodeReader's, because mReaderManager and
                // mBarcode are created only for those models.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30")
                        || Build.MODEL.contains("RS50")){
                    mReaderManager.SoftScanTrigger();
                }else if (Build.MODEL.equals("M3SM10")){
                    mBarcode.scanStart();
                }else {
                    callScannerFragment();
                }
                break;

            case R.id.picked_btn:
                if (!isLock){

                    pickValue = PICKED;
                    toggleButtons();
                    // The choice is recorded and highlighted before auto-advance runs, so a
                    // following validate or getAnswer sees it.
                    AppUtil.proceedWithAutoAdvance();

                }
                break;

            case R.id.out_stock_btn:
                if (!isLock){

                    pickValue = OUT_OF_STOCK;
                    toggleButtons();
                    AppUtil.proceedWithAutoAdvance();

                }
                break;

        }

    }

    /**
     * Requires mContext to be a BaseActivity whose layout has R.id.container. Adding to the back
     * stack lets Back return to this view.
     */
    private void callScannerFragment() {
        // Opens the camera scanner
        ((BaseActivity)mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught and logged here. The listener is removed only if one was added.
     */
    public void unregisterReceiver() {
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30")) {
            if (barcodeReceiver != null) {
                try {
                    mContext.unregisterReceiver(barcodeReceiver);

                } catch (IllegalArgumentException e) {
                    logger.error("unregisterReceiver(): error to unregister");
                }
            }

        } else {
            if (barcodeReceiver != null) {
                try {
                    mContext.unregisterReceiver(barcodeReceiver);

                } catch (IllegalArgumentException e) {
                    logger.error("unregisterReceiver(): error to unregister");
                }
            }

        }
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    /**
     * Receives scanned data from CipherLab readers and from intent-output scanners.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // While locked, every broadcast is dropped, including the service-connected
            // configuration step.
            if (isLock){
                return;
            }

            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {

                // Reads the reader's output configuration, sets the auto-enter character to None,
                // and writes the configuration back, so scans arrive without an appended enter
                // character.
                if (mReaderManager != null) {
                    ReaderOutputConfiguration readerOutputConfiguration = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(readerOutputConfiguration);
                    readerOutputConfiguration.autoEnterChar =
                            OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(readerOutputConfiguration);
                }

            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") ||
                    intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {

                mBarcodeScannerEditText.setText("");
                // The scan arrives in the "Decoder_Data" extra and replaces the field text.
                String s = intent.getStringExtra("Decoder_Data");
                mBarcodeScannerEditText.setText(s);
                mBarcodeScannerEditText.setSelection(s.length());
                checkBarcodesWithFixedItems();

            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {

                    // The extra key and the action both come from string resources. The value is
                    // trimmed, and any failure (for example, a missing extra) is only printed.
                    String data = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                    data = data.trim();
                    mBarcodeScannerEditText.setText(data);
                    mBarcodeScannerEditText.setSelection(data.length());
                    checkBarcodesWithFixedItems();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Register Intent for your device
     */
    private void setupBarcodeReader() {
        // The scanner source is chosen by device model: a ReaderManager broadcast receiver, a
        // BarcodeManager listener, or an intent broadcast as the default. From Android 13 a
        // receiver for broadcasts from other apps must be registered with an explicit export flag,
        // hence RECEIVER_EXPORTED.
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {

            mReaderManager = ReaderManager.InitInstance(mContext);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter);
            }

        }else if (Build.MODEL.equals("M3SM10")){

            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            // Turns the scanner on before the listener is attached.
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String s) {

                    // Show barcode result
                    if (!isLock){

                        // Removes every literal "null" substring from the scan before it is shown
                        // and checked.
                        s = s.replace("null", "");
                        mBarcodeScannerEditText.setText("");
                        mBarcodeScannerEditText.setText(s);
                        mBarcodeScannerEditText.setSelection(s.length());
                        checkBarcodesWithFixedItems();
                    }

                }

                @Override
                public void onGetSymbology(int i, int i1) {

                }
            };
            mBarcodeManager.addListener(mBarcodeListener);
        }else{
            // Matches the resource-defined action in the default category, then calls AppUtil to
            // configure the intent output so scans are delivered to this receiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, intentFilter);
            }
            AppUtil.setIntentOutputPluginConfiguration(mContext);
        }

    }

}
