/*
 * Runs a check that asks the user to confirm one item by scanning its barcode. execute reads the
 * item id, description and expected barcode from the comma-separated metadata, builds the view and
 * then attaches a scan source chosen by Build.MODEL: a ReaderManager broadcast receiver, a
 * BarcodeManager listener, or an intent-output broadcast receiver. Every source feeds
 * compareBarcode. These sources are hardware broadcasts, the listener, text typed into the field
 * after a 500 ms pause, and BarCodeCheck events from EventBus. compareBarcode sets tAnswerValue to
 * the match string or clears it, and it auto-advances on the first match. The item-missing and
 * barcode-damaged buttons set tAnswerValue directly. validate needs a non-empty tAnswerValue,
 * stores it in the answer and unregisters both the receiver and EventBus; minimize also
 * unregisters both.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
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
import android.widget.Toast;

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
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class TaskComboLooping implements CheckInterface, View.OnClickListener{

    private Context mContext;
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    private Answer answer;
    private Input input;
    /**
     * Only setLock assigns this, and it only ever sets it to true, so once locked this instance
     * stays locked. While locked, the broadcast receiver and the listener ignore scans.
     */
    private boolean isLock;
    private EditText mBarcodeScannerEditText;
    Activity activity;
    Logger logger = LoggerFactory.getLogger(Alert.class);

    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;

    /**
     * Answer being built. An empty string means unanswered, and validate rejects it. Otherwise it
     * holds the match string, the item-missing or barcode-damaged string, or "No Items".
     */
    private String tAnswerValue;
    /**
     * Set only once a scan equals itemBarcode and never cleared here, so the match branch of
     * compareBarcode runs at most once per instance.
     */
    private boolean barcodeMatched;
    /**
     * Counts matches; auto-advance is scheduled only while it is at most 1.
     */
    private int callCount;
    private String itemId;
    private String itemDesc;
    private TextView itemName;
    private TextView itemBarcodeTV;
    private String itemBarcode;
    private ImageView barcode_btn;
    private Button itemMissing;
    private Button barcodeMIssingDamaged;


    private TextView scanResult;
    /**
     * True when the metadata could not be split into at least four fields; getView then presets
     * the answer instead of asking for a scan.
     */
    private boolean noItemsFound;
    private TextView noItem;
    private LinearLayout completeLL;
    private LinearLayout textLL;
    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;



    /**
     * Together with pendingCompare, this debounces text changes so only text that stays unchanged
     * for 500 ms is compared.
     */
    private Handler watcherHandler = new Handler();
    private Runnable pendingCompare;

    /**
     * Each edit cancels the compare scheduled by the previous edit and schedules a new one. For
     * example, "AB" followed by "ABC" within 500 ms compares only "ABC", 500 ms after the last
     * change.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            final String finalStr = s.toString();

            if (pendingCompare != null) {
                watcherHandler.removeCallbacks(pendingCompare);
            }
            pendingCompare = new Runnable() {

                @Override
                public void run() {

                    // Empty text is skipped, so clearing the field (on a mismatch or before a
                    // broadcast scan) does not itself trigger another compare.
                    if (!finalStr.equalsIgnoreCase("")) {

                        // After a match, any edit to the field is reverted to the expected
                        // barcode. That setText fires the watcher again, but compareBarcode then
                        // returns early because tAnswerValue is already the match string.
                        if (tAnswerValue.equalsIgnoreCase(mContext.getString(R.string.tcl_match))
                                && !finalStr.equalsIgnoreCase(itemBarcode)) {

                            mBarcodeScannerEditText.setText(itemBarcode);

                        }


                        compareBarcode(finalStr);

                    }

                }
            };
            watcherHandler.postDelayed(pendingCompare, 500L);


        }
    };

    /**
     * Handles ReaderManager service and data broadcasts as well as intent-output scan broadcasts.
     * Which of these arrive depends on the filter registered in setupBarcodeReader.
     */
    private BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isLock)
                return;

            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {

                // On service connect, this reads the current output configuration, turns off the
                // automatic enter character and writes the configuration back, so the other reader
                // settings are kept.
                if (null != mReaderManager) {

                    ReaderOutputConfiguration configuration = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(configuration);
                    configuration.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(configuration);

                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
                    || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {

                // Clears any typed text before comparing the scanned value; the watcher ignores
                // the resulting empty string.
                mBarcodeScannerEditText.setText("");
                String barcodeStr = intent.getStringExtra("Decoder_Data");

                compareBarcode(barcodeStr);
            }

            // DataWedge scan result
            else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {

                    // retrieve the data from the intent
                    String barcode = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                    // Trimming removes surrounding whitespace or line breaks from the scanned
                    // value. A missing extra makes barcode null, and the resulting exception is
                    // caught and printed.
                    compareBarcode(barcode.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };


    /**
     * Registers with EventBus only if this object is not already registered, because EventBus
     * rejects a second registration of the same subscriber. The string fields start empty so
     * equalsIgnoreCase calls on them never see null.
     */
    public TaskComboLooping(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(TaskComboLooping.this)) {
            EventBus.getDefault().register(TaskComboLooping.this);
        }
        tAnswerValue = "";
        barcodeMatched = false;
        callCount = 0;
        noItemsFound = false;
        itemId = "";
        itemDesc = "";

    }

    /**
     * On success the answer value is stored and input's answers are replaced. The receiver and
     * EventBus are unregistered, so no further scans reach this instance.
     */
    @Override
    public boolean validate() {

        if (tAnswerValue.equalsIgnoreCase("")) {

            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    mContext.getString(R.string.scan_barcode_alert), mContext, 0);

            return false;

        } else {

            answer.setAnswerValue(tAnswerValue);

            answers.add(answer);

            input.setAnswer(answers);

            unregisterReceiver();

            org.greenrobot.eventbus.EventBus.getDefault().unregister(TaskComboLooping.this);

            return true;
        }
    }

    /**
     * The order matters. setLock must run before getView, because getView calls initViews, which
     * reads isLock. setupBarcodeReader runs last so that scans only arrive once
     * mBarcodeScannerEditText exists.
     */
    @Override
    public void execute(Input input, LinearLayout parent) {

        this.input = input;

        if (input.getAnswer().size() > 0) {

            answer = input.getAnswer().get(0);

        } else {

            answer = new Answer();
        }

        try {

            // Field 0 is ignored. For example, "x,42,Widget,12345" gives itemId "42", itemDesc
            // "Widget" and itemBarcode "12345". With fewer than four fields the index throws and
            // noItemsFound is set, while fields assigned before the failing index keep their
            // values.
            String[] itemDetails = input.getMetaData().split(",");

            itemId = itemDetails[1];
            itemDesc = itemDetails[2];
            itemBarcode = itemDetails[3];

        } catch (Exception e) {

            noItemsFound = true;

            e.printStackTrace();
        }



        viewHandler.setAnswer(answer);
        setLock(input);

        View view = getView();
        parent.addView(view);

        setupBarcodeReader();


    }

    /**
     * Assumes input holds at least one answer, which validate provides. That answer is stamped
     * with the current date, "1", itemId, the note and the check ids, and its token is set to
     * itemDesc.
     */
    @Override
    public ArrayList<Answer> getAnswer() {
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                itemId, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        input.getAnswer().get(0).setToken(itemDesc);
        return input.getAnswer();
    }

    @Override
    public View getView() {

        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.task_combo_looping, null);
        view.setOnClickListener(TaskComboLooping.this);

        Utils.hideKeyboard(activity, view);

        viewHandler.onGetView(view);

        noItem = view.findViewById(R.id.no_item);

        completeLL = view.findViewById(R.id.complete_llayout);
        textLL = view.findViewById(R.id.text_llayout);

        mBarcodeScannerEditText = (EditText) view.findViewById(R.id.text);
        scanResult = (TextView) view.findViewById(R.id.scan_result);
        barcode_btn = view.findViewById(R.id.barcode_btn);
        itemMissing = view.findViewById(R.id.item_missing_btn);
        barcodeMIssingDamaged = view.findViewById(R.id.barcode_missing_btn);
        itemName = view.findViewById(R.id.item_name);
        itemBarcodeTV = view.findViewById(R.id.item_barcode);

        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mBarcodeScannerEditText.requestFocus();
        mBarcodeScannerEditText.addTextChangedListener(watcher);

        barcode_btn.setOnClickListener(this);
        itemMissing.setOnClickListener(this);
        barcodeMIssingDamaged.setOnClickListener(this);

        // With no item there is nothing to scan, so the answer is preset and validate passes
        // straight away.
        if (noItemsFound) {

            completeLL.setVisibility(View.GONE);
            textLL.setVisibility(View.VISIBLE);
            itemName.setText("");
            // set answer immediately done
            tAnswerValue = "No Items";

        } else {

            completeLL.setVisibility(View.VISIBLE);
            textLL.setVisibility(View.GONE);

            itemName.setText(itemDesc);
            itemBarcodeTV.setText(mContext.getString(R.string.tcl_bc) + itemBarcode);

        }



        initViews(input);

        return view;
    }

    /**
     * color must be a string that Color.parseColor accepts, such as "#228741".
     */
    private void setResultText(String text, String color) {
        scanResult.setText(text);
        scanResult.setTextColor(Color.parseColor(color));
        scanResult.setVisibility(View.VISIBLE);
    }

    /**
     * Matching ignores case. Once the match string is stored, later scans are ignored until the
     * check advances. A mismatch clears both tAnswerValue and the field, which also discards an
     * earlier item-missing or barcode-damaged choice.
     */
    private void compareBarcode(String finalStr) {

        try {
            // when barcode is matched but not advance to next one
            // then do not collect scans
            if (tAnswerValue.equalsIgnoreCase(mContext.getString(R.string.tcl_match))) {

                return;

            }



            if (finalStr.equalsIgnoreCase(itemBarcode)) {

                if (!barcodeMatched) {
                    barcodeMatched = true;
                    callCount++;

                    setResultText(mContext.getString(R.string.barcode_matched), "#228741");
                    tAnswerValue = mContext.getString(R.string.tcl_match);


                    // Puts the matched value in the field and moves the cursor to its end. This
                    // also fires the watcher, whose later compare returns early.
                    mBarcodeScannerEditText.setText(finalStr);
                    mBarcodeScannerEditText.setSelection(finalStr.length());

                    // Auto-advance runs 400 ms after the match, on a Handler created on the
                    // calling thread.
                    if (callCount <= 1) {

                        Toast.makeText(mContext, mContext.getString(R.string.barcode_matched), Toast.LENGTH_SHORT).show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.proceedWithAutoAdvanceAllTimes();
                            }
                        }, 400);

                    }


                }

            } else {

                setResultText(mContext.getString(R.string.tcl_bmm), "#FF050D");

                tAnswerValue = "";
                mBarcodeScannerEditText.setText("");

                // if scan != barcode then do not proceed further

            }
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * BarCodeCheck events are handled on the UI thread because compareBarcode updates views. They
     * are dropped if the view has not been built yet or the event carries no barcode.
     */
    @Subscribe
    public void onEvent(final BarCodeCheck data){



        try {
            Activity mCx = ((Activity) mContext);
            mCx.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (null == mBarcodeScannerEditText || null == data.getBarCode()){
                        return;
                    }
                    compareBarcode(data.getBarCode());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns before applying any lock styling when no saved answer value exists, including the
     * literal string "null". Only restored answers therefore get the locked or unlocked field
     * appearance.
     */
    private void initViews(Input input) {

        try {

            viewHandler.iniViews(input, isLock);

            if (null == answer.getAnswerValue() || answer.getAnswerValue().equals("null")) {
                return;
            }

            setLock(input);

            setAnswer();

            if (isLock) {
                mBarcodeScannerEditText.setEnabled(false);
                mBarcodeScannerEditText.setBackgroundResource(R.drawable.disable_field);
                barcode_btn.setEnabled(false);

            } else {
                mBarcodeScannerEditText.setEnabled(true);
                mBarcodeScannerEditText.setBackgroundResource(R.drawable.field);
                barcode_btn.setEnabled(true);
            }

        }catch (Exception e){

            logger.error("BarcodeScanView", "Exception: " + e.getMessage());

        }

    }


    @Override
    public void setLock(Input input) {

        // A fixed input locks once it already has a non-empty saved answer. A performed signature
        // locks the check regardless of its answer.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Restores a saved answer into tAnswerValue. When that answer is the match string and an
     * expected barcode is known, the field shows the barcode and the match message is displayed.
     * Exceptions are logged rather than thrown.
     */
    private void setAnswer() {

        try {

            if (input.getAnswer().get(0).getAnswerValue() != null && !input.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("")) {

                tAnswerValue = input.getAnswer().get(0).getAnswerValue();

                if (tAnswerValue.equalsIgnoreCase(mContext.getString(R.string.tcl_match)) && !itemBarcode.equalsIgnoreCase("")) {

                    mBarcodeScannerEditText.setText(itemBarcode);
                    mBarcodeScannerEditText.setSelection(itemBarcode.length());

                    setResultText(mContext.getString(R.string.orderbc_match), "#228741");

                }


            }

        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    /**
     * The barcode button uses the same model checks as setupBarcodeReader, which creates
     * mReaderManager or mBarcode. Other devices open the camera scanner fragment. The item-missing
     * and barcode-damaged buttons set the answer and advance without any scan.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.barcode_btn:


                Utils.hideKeyboard(mContext, v);

                if (android.os.Build.MODEL.equalsIgnoreCase("CipherLab RS30") || android.os.Build.MODEL.contains("RS50")) {

                    mReaderManager.SoftScanTrigger();

                } else if (android.os.Build.MODEL.equals("M3SM10")) {

                    mBarcode.scanStart();

                } else {

                    callScannerFragment();
                }


                break;

            case R.id.barcode_scan_check:

                Utils.hideKeyboard(mContext, v);

                break;

            case R.id.item_missing_btn:

                tAnswerValue = mContext.getString(R.string.tcl_item_missing);

                AppUtil.proceedWithAutoAdvanceAllTimes();

                break;

            case R.id.barcode_missing_btn:

                tAnswerValue = mContext.getString(R.string.tcl_barcode_damaged);

                AppUtil.proceedWithAutoAdvanceAllTimes();
                break;

        }


    }


    /**
     * Replaces the activity's container with SimpleScannerFragment and adds it to the back stack,
     * so pressing back returns to this check. This requires mContext to be a BaseActivity.
     */
    private void callScannerFragment() {
        ((BaseActivity) (mContext)).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG),
                        SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    /**
     * Nulling the field makes a second call a no-op. On devices where no receiver was registered,
     * such as the BarcodeManager branch, unregistering throws IllegalArgumentException, which is
     * only logged.
     */
    public void unregisterReceiver() {

        try {

            if (null != barcodeReceiver) {
                mContext.unregisterReceiver(barcodeReceiver);
                barcodeReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }

    }

    public void unregisterEventBus(){
        try {
            EventBus.getDefault().unregister(TaskComboLooping.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void minimize() {

        try {
            unregisterReceiver();
            unregisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Registers exactly one scan source according to Build.MODEL. On API 33 and above the receiver
     * is registered with RECEIVER_EXPORTED, so it can receive broadcasts sent by the scanner's own
     * app.
     */
    public void setupBarcodeReader() {

        if (android.os.Build.MODEL.equalsIgnoreCase("CipherLab RS30") || android.os.Build.MODEL.contains("RS50")) {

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
        } else if (Build.MODEL.equals("M3SM10")) {

            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            mBarcode.setScanner(true);

            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String s) {

                    if (isLock)
                        return;

                    // Removes every literal "null" substring from the scanned text before
                    // comparing it.
                    s = s.replace("null", "");

                    compareBarcode(s);
                }

                @Override
                public void onGetSymbology(int i, int i1) {
                }

            };

            mBarcodeManager.addListener(mBarcodeListener);

        } else {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, filter);
            }

            // register to send intent
            // sending an intent to datawedge
            AppUtil.setIntentOutputPluginConfiguration(mContext);
        }


    }


}
