/*
 * Shows an order-number field that is filled by typing, by a hardware scan or by a BarCodeCheck
 * event, and compares the entered text with the order number of the shared order, ignoring case.
 * execute chooses the stored answer or a new one, computes the lock, inflates the view through
 * getView and then sets up one scan source chosen by device model: a broadcast receiver, a
 * scanner-library listener, or an intent-output receiver. Each scan path and each non-empty edit
 * ends in checkOrderNumberID, which sets isBarCodeMatched and shows the match or mismatch text.
 * validate accepts only a matched value, stores it as the answer and releases the receiver, the
 * listener and the EventBus subscription. minimize releases the same three when the check is left.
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
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class OrderNumberConfirmation implements CheckInterface, View.OnClickListener {

    Logger logger = LoggerFactory.getLogger(OrderNumberConfirmation.class);

    private TextView scanResult;
    private Context mContext;
    private CommonViewHandler viewHandler;
    private Barcode mBarcode;
    private Input input;
    private Answer answer;
    private ArrayList<Answer> answers;
    private EditText mBarcodeScannerEditText;
    Activity activity;

    /**
     * Result of the last comparison. initViews resets it to false and so does emptying the field,
     * so validate rejects the value until a fresh comparison succeeds.
     */
    boolean isBarCodeMatched;
    /**
     * Only setLock assigns this, and only ever to true. Once it is true, the scan callbacks drop
     * incoming data, and initViews disables the field and button when a stored answer exists.
     */
    private boolean isLock;
    private ImageView barcode_btn;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    private IntentFilter mIntentFilter;
    private ReaderManager mReaderManager;


    /**
     * The context must be an Activity, because getView casts it and onEvent posts through that
     * Activity.
     */
    public OrderNumberConfirmation(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // Registered here and unregistered in validate on success, or in minimize when the check
        // is left.
        EventBus.getDefault().register(this);

    }

    /**
     * An empty value is rejected outright only for a mandatory input. An optional input with empty
     * text still falls through to the match test and fails it, because isBarCodeMatched is false
     * whenever the field is empty.
     */
    @Override
    public boolean validate() {
        boolean validated = false;
        if (input.isMandatory() && mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.ordernu_enter), mContext, 0);
        }else if (!isBarCodeMatched) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.ordernu_not), mContext, 0);
        }  else {
            // Stores the untrimmed text, while the mandatory test above trims it. The same Answer
            // object is appended to answers and handed to the input.
            answer.setAnswerValue(mBarcodeScannerEditText.getText().toString());
            answers.add(answer);
            input.setAnswer(answers);
            validated = true;
            // After this release, later scans and events no longer reach this check.
            unregisterReceiver();
            EventBus.getDefault().unregister(this);

        }
        return validated;
    }

    /**
     * The order matters. answer must be set before setLock, which reads its value, and getView
     * must run before setupBarcodeReader, whose callbacks write into the field that getView looks
     * up.
     */
    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // Reuses the first stored answer so an earlier value can be restored; otherwise it starts
        // from a blank Answer.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }

        viewHandler.setAnswer(answer);
        setLock(input);
        layout.addView(getView());
        setupBarcodeReader();
    }

    /**
     * Expects the input's answer list to be non-empty, as it is after a successful validate. It
     * restamps the first answer with the current date, a fixed "1", the note and the input's ids,
     * then returns the whole list.
     */
    @Override
    public ArrayList<Answer> getAnswer() {
        input.getAnswer().get(0).setAnswer(
                AppUtil.getCurrentDate(),
                "1",
                answer.getNote(),
                input.getCheckId(),
                input.getBuildNo(),
                input.getCheckTypeId()
        );
        return input.getAnswer();
    }

    @Override
    public void minimize() {
        // Errors from either release step are caught and printed, so leaving the check does not
        // fail.
        try {
            EventBus.getDefault().unregister(this);
            unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The watcher is attached before initViews. Because of that, restoring a stored value through
     * setText also runs the comparison.
     */
    @Override
    public View getView() {
        mContext = this.mContext;
        // This Activity reference is what onEvent uses to reach the UI thread.
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_confirmation_barcode_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        mBarcodeScannerEditText = view.findViewById(R.id.barcode_scanner_edittext);
        barcode_btn = view.findViewById(R.id.barcode_btn);
        scanResult = view.findViewById(R.id.scan_result);


        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        mBarcodeScannerEditText.addTextChangedListener(watcher);

        initViews(input);
        return view;
    }

    /**
     * EventBus's default mode delivers on the posting thread, so the field update is posted to the
     * UI thread. A null barcode, or a field that has not been inflated yet, is ignored.
     */
    @Subscribe
    public void onEvent(BarCodeCheck check) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBarcodeScannerEditText != null && check.getBarCode() != null) {
                    mBarcodeScannerEditText.setText(check.getBarCode());
                    mBarcodeScannerEditText.setSelection(check.getBarCode().length());
                    checkOrderNumberID();
                }
            }
        });
    }

    /**
     * color must be a string that Color.parseColor accepts, such as the #RRGGBB values passed by
     * checkOrderNumberID.
     */
    private void setResultText(String result, String color) {
        scanResult.setText(result);
        scanResult.setTextColor(Color.parseColor(color));
        scanResult.setVisibility(View.VISIBLE);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Whitespace-only text counts as empty here, but checkOrderNumberID compares the
            // untrimmed text.
            if (mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                checkOrderNumberID();
            } else {
                scanResult.setVisibility(View.INVISIBLE);
                isBarCodeMatched = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Compares the whole untrimmed field text with the order number, ignoring case. For example,
     * "ab123" matches "AB123" but " AB123" does not. With no order loaded nothing changes, so
     * isBarCodeMatched keeps its previous value and no result is shown.
     */
    private void checkOrderNumberID() {
        String barcodeScannedAt = mBarcodeScannerEditText.getText().toString();
        try {
            if (AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null) {
                if (barcodeScannedAt.equalsIgnoreCase(AppUtil.orderMatrix.getOrder().getOrderNo())) {
                    isBarCodeMatched = true;
                    setResultText(mContext.getString(R.string.orderbc_match), "#228741");
                } else {
                    isBarCodeMatched = false;
                    setResultText(mContext.getString(R.string.orderbc_mismatch), "#FF050D");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check starts unmatched. If a stored value exists that is neither null nor the text
     * "null", the lock is reapplied and the value is written into the field; that setText fires
     * the watcher, which recomputes the match. The field and button are enabled or disabled only
     * inside this branch.
     */
    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            isBarCodeMatched = false;
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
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

            }
        } catch (Exception exception) {
            logger.error("BarcodeScanView", "Exception: " + exception.getMessage());
        }
    }

    /**
     * Locks when the input is fixed and already has a non-empty answer, or when a signature has
     * been performed. It never unlocks.
     */
    @Override
    public void setLock(Input input) {
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Places the cursor at the end of the restored value.
     */
    private void setAnswer() {
        try {
            mBarcodeScannerEditText.setText(answer.getAnswerValue());
            mBarcodeScannerEditText.setSelection(answer.getAnswerValue().length());
        } catch (Exception exception) {
            logger.error("CurrencyView", "setAnswer() Exception: " + exception.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The scan button uses the same device-model tests as setupBarcodeReader, so the reader or
        // scanner it triggers is the one created there. Any other model opens
        // SimpleScannerFragment.
        switch (view.getId()) {
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;
            case R.id.barcode_btn:
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();

                } else {
                    callScannerFragment();
                }
                break;
        }
    }

    /**
     * Replaces the container with SimpleScannerFragment and adds it to the back stack, so Back
     * returns to this check. The context must be a BaseActivity.
     */
    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    /**
     * Releases whichever scan source setupBarcodeReader set up. On the listener-based model the
     * receiver was never registered, so unregistering it throws IllegalArgumentException; that is
     * caught and logged.
     */
    public void unregisterReceiver() {
        try {
            if (this.barcodeReceiver != null)
                mContext.unregisterReceiver(this.barcodeReceiver);
        } catch (IllegalArgumentException exception) {
            logger.error("unregisterReceiver(): error to unregister");
        }
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    /**
     * Drops every broadcast while the check is locked. On the reader service's connect broadcast
     * it turns off the automatic enter character on output. On the data broadcasts it writes the
     * decoded string into the field and compares it.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLock) return;
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    ReaderOutputConfiguration objReaderOutputConfiguration = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(objReaderOutputConfiguration);
                    objReaderOutputConfiguration.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(objReaderOutputConfiguration);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                // Clearing first makes the watcher see an empty field, which hides the result and
                // clears the match. The new value then triggers a fresh comparison.
                mBarcodeScannerEditText.setText("");
                String barcode = intent.getStringExtra("Decoder_Data");
                mBarcodeScannerEditText.setText(barcode);
                mBarcodeScannerEditText.setSelection(barcode.length());
                checkOrderNumberID();
            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    String barcode = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                    barcode = barcode.trim();
                    mBarcodeScannerEditText.setText(barcode);
                    mBarcodeScannerEditText.setSelection(barcode.length());
                    checkOrderNumberID();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Chooses one scan source by Build.MODEL. onClick repeats the same tests, so the two must be
     * changed together. From API 33 the exported flag is passed explicitly, so broadcasts from
     * another app can reach the receiver.
     */
    private void setupBarcodeReader() {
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
        } else if (Build.MODEL.equals("M3SM10")) {
            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {
                public void onGetSymbology(int barcode, int sym) {
                    //don't care this
                }

                public void onBarcode(String data) {
                    if (isLock) return;
                    // Every occurrence of the text "null" is removed before display, so "null123"
                    // becomes "123".
                    data = data.replace("null", "");
                    mBarcodeScannerEditText.setText(data);
                    mBarcodeScannerEditText.setSelection(data.length());
                    checkOrderNumberID();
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
            AppUtil.setIntentOutputPluginConfiguration(mContext);

        }
    }

}
