/*
 * Shows a barcode entry field for one check input, fills it from whichever scanner the device
 * model supports, and stores the entered text as the input's answer. execute must run first: it
 * picks the saved or a new Answer, works out the lock state, inflates the view and only then wires
 * the scanner, because every scan path writes into the EditText that getView creates. Scans arrive
 * three ways: the broadcast receiver for CipherLab and intent-output scanners, the M3
 * BarcodeListener, and BarCodeCheck events on EventBus. validate, on success, and minimize both
 * release the receiver, the listener and the EventBus subscription.
 */
package principle.suite.three.check.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class OrderTrayBarcodeScan implements CheckInterface, View.OnClickListener {
    Logger logger = LoggerFactory.getLogger(OrderTrayBarcodeScan.class);
    Activity activity;
    private Context mContext;
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    private EditText mBarcodeScannerEditText;
    private ReaderManager mReaderManager;
    private ImageView barcode_btn;
    private IntentFilter mIntentFilter;
    private Barcode mBarcode;
    private BarcodeListener mBarcodeListener;
    private BarcodeManager mBarcodeManager;
    /**
     * Only ever set to true by setLock, never cleared. While true, the broadcast receiver and the
     * M3 listener drop incoming scans.
     */
    private boolean isLock;
    /**
     * Either the first Answer already saved on the input or a new one; validate writes the field
     * text into it.
     */
    private Answer answer;
    private Input input;

    /**
     * Listen from BroadcastReceiver of barcode event.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A locked input ignores every broadcast, including the CipherLab service-connected
            // one, so in that case the reader output settings are left as they were.
            if(isLock){
                return;
            }
            // When the CipherLab service connects, the current output configuration is read first
            // so its other settings are kept, then only the automatic Enter character after each
            // scan is switched off.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    ReaderOutputConfiguration readerOutputCfg = new ReaderOutputConfiguration();

                    mReaderManager.Get_ReaderOutputConfiguration(readerOutputCfg);
                    readerOutputCfg.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(readerOutputCfg);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
                    || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                // Clearing first makes a new scan replace the previous text instead of adding to
                // it; the cursor is then moved to the end.
                mBarcodeScannerEditText.setText("");
                String softTrigData = intent.getStringExtra("Decoder_Data");

                mBarcodeScannerEditText.setText(softTrigData);
                mBarcodeScannerEditText.setSelection(softTrigData.length());
            } else if (intent.getAction().equals(mContext.getResources().getString(
                    R.string.activity_intent_filter_action))) {
                try {
                    // The action and extra key come from string resources that match the intent
                    // output set up by setIntentOutputPluginConfiguration. A missing extra makes
                    // trim throw, which the catch absorbs, so the field keeps its old text.
                    String data = intent.getStringExtra(
                            mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    mBarcodeScannerEditText.setText("");
                    mBarcodeScannerEditText.setText(data);
                    mBarcodeScannerEditText.setSelection(data.length());
                } catch (Exception e) { //catch Exception
                    e.printStackTrace();
                }
            }
        }
    };

    public OrderTrayBarcodeScan(Context context) {
        this.mContext = context;
        answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();

        // Subscribes at construction, so BarCodeCheck events reach this instance until validate
        // succeeds or minimize runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean validate() {

        boolean valid = false;

        // A mandatory input whose field is empty or whitespace-only shows the mandatory-answer
        // dialog and returns false, and scanning stays active. An optional input is accepted even
        // when empty.
        if (input.isMandatory() && mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.order_tray_barcode), mContext, 0);
        } else {
            valid = true;
            // Add answer to list
            answer.setAnswerValue(mBarcodeScannerEditText.getText().toString());
            answers.add(answer);
            input.setAnswer(answers);
            // Once a value is accepted, scanning stops: the receiver, the M3 listener and the
            // EventBus subscription are all released.
            unregisterReceiver();
            EventBus.getDefault().unregister(this);
        }

        return valid;
    }

    @Override
    public void execute(Input input, LinearLayout llFrame) {
        this.input = input;
        // Reusing the first saved answer lets initViews restore a value entered earlier.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // Must follow the choice of answer above, because setLock reads answer.getAnswerValue().
        setLock(input);
        llFrame.addView(getView());
        // Runs after the view is added, since the scan callbacks write into
        // mBarcodeScannerEditText.
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first answer with the current date, the value "1", the working answer's note
        // and the input's check id, build number and check type id. The input must already hold at
        // least one answer, as it does after validate succeeds.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

        return input.getAnswer(); // Return answer
    }

    @Override
    public View getView() {
        // mContext must be an Activity. This reference is also what onEvent uses to reach the UI
        // thread.
        activity = (Activity) mContext;
        View checkView = LayoutInflater.from(mContext).inflate(R.layout.barcode_layout, null);
        // Set listener
        checkView.setOnClickListener(this);
        Utils.hideKeyboard(activity, checkView);
        viewHandler.onGetView(checkView);

        // Get reference for edit text view
        mBarcodeScannerEditText = (EditText) checkView.findViewById(R.id.barcode_scanner_edittext);
        barcode_btn = (ImageView) checkView.findViewById(R.id.barcode_btn);

        // Set IME Options
        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        // Initialise views
        initViews(input);

        return checkView;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        // EventBus can deliver on the thread that posted the event, so the text update is moved to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips events that arrive before the view exists or that carry no barcode.
                if (mBarcodeScannerEditText != null && check.getBarCode() != null) {
                    mBarcodeScannerEditText.setText(check.getBarCode());
                    mBarcodeScannerEditText.setSelection(check.getBarCode().length());
                }
            }
        });
    }

    private void initViews(Input input) {

        try {

            viewHandler.iniViews(input, isLock);

            // Restore the saved answer value
            if (answer.getAnswerValue() == null || answer.getAnswerValue().equals("null")) {
                // do nothing if answer value is null
            } else {
                // Recomputed with the same input. Since setLock can only set the flag, this never
                // unlocks.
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
        } catch (Exception e) {
            // A failure while restoring is only logged, and the view stays as far as it got.
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void setLock(Input input) {
        // A fixed input locks only when it already has a non-empty value, and a performed
        // signature locks any input. Example: a fixed input holding "ABC" locks; a fixed input
        // holding "" without a signature leaves the flag unchanged.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else {
            if (input.isSignaturePerformed()) {
                isLock = true;
            }
        }
    }

    private void setAnswer() {
        try {
            mBarcodeScannerEditText.setText(answer.getAnswerValue());
            mBarcodeScannerEditText.setSelection(answer.getAnswerValue().length());
        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_btn:
                // Uses the same model checks as setupBarcodeReader, so the button triggers the
                // scanner that was wired: the CipherLab soft trigger, M3 scanStart, or the camera
                // scanner fragment for every other model.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    // for CipherLab RS30 / RS50
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    // for M3
                    mBarcode.scanStart();
                } else {
                    // default
                    callScannerFragment();
                }
                break;

            case R.id.barcode_scan_check:
                // Tapping the check view hides the soft keyboard.
                Utils.hideKeyboard(mContext, view);
                break;
        }
    }

    /**
     * Swaps the container for the scanner fragment and adds it to the back stack, so Back returns
     * to the check. mContext must be a BaseActivity.
     */
    private void callScannerFragment() {
        ((BaseActivity)mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                // Unregistering a receiver that was never registered, as on M3 devices, or was
                // already removed throws IllegalArgumentException. That case is only logged, so
                // teardown can run more than once.
                mContext.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
        // The listener exists only on M3SM10 devices, hence the null checks.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    private void setupBarcodeReader() {
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
            // for CipherLab RS30 / RS50
            mReaderManager = ReaderManager.InitInstance(mContext);
            // Register barcode broadcast receiver
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // From Android 13 a dynamically registered receiver needs an explicit export flag.
            // Exported lets the scanner service, which runs outside this app, deliver its
            // broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter);
            }
        } else if (Build.MODEL.equals("M3SM10")) {
            // for M3
            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            mBarcode.setScanner(true);

            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String str) {
                    if (!isLock) {
                        // Every literal "null" substring is removed before display; for example
                        // "null12345" becomes "12345".
                        String barcode = str.replace("null", "");
                        mBarcodeScannerEditText.setText(barcode);
                        mBarcodeScannerEditText.setSelection(barcode.length());
                    }
                }

                @Override
                public void onGetSymbology(int symbology, int errorReason) {
                    //Do nothing
                }
            };
            mBarcodeManager.addListener(mBarcodeListener);
        } else {
            // Any other model listens for the configured action in the default category. The
            // matching intent-output configuration is then sent to the scanner via AppUtil.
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

    @Override
    public void minimize() {
        // Called when the check is hidden; it releases the EventBus subscription and the scan
        // receivers, and any failure is only printed.
        try {
            EventBus.getDefault().unregister(this);
            unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
