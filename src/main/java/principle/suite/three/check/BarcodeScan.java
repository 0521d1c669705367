/*
 * Provides a barcode entry check that fills one text field from whichever scan source suits the
 * device model: CipherLab reader broadcasts, the M3 scanner library listener, a broadcast action
 * named in resources, an in-app scanner fragment, or OCR text arriving as EventBus events. The
 * constructor registers on EventBus. execute then picks the stored answer, computes the lock, adds
 * the view and sets up the reader, in that order, because the receivers write into the field that
 * getView creates. validate copies the field into the answer and, only on success, unregisters the
 * receivers and EventBus. The shared isLock flag makes the receiver and the M3 listener ignore
 * scans once the check is locked.
 */
package principle.suite.three.check;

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
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class BarcodeScan implements CheckInterface, View.OnClickListener {

    /**
     * onEvent(Object) matches this against AppUtil.ocrRunningEvent, and onClick sets that field to
     * the same literal before it starts OCR, so only OCR runs started here fill this field.
     */
    private static final String BARCODESCAN ="BARCODESCAN_EVENT" ;
    private Barcode mBarcode;
    private BarcodeListener mBarcodeListener;
    private BarcodeManager mBarcodeManager;
    private CommonViewHandler viewHandler;
    private Input input;
    Logger logger = LoggerFactory.getLogger(Alert.class);
    private EditText mBarcodeScannerEditText;
    private ImageView barcode_btn, logoOCR;
    private Context mContext;
    private ArrayList<Answer> answers;
    /**
     * Only setLock sets this, and nothing in this class sets it back to false. When it is true,
     * scans are dropped and initViews disables the field and the button.
     */
    private boolean isLock;
    private Answer answer;
    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;
    Activity activity;

    public BarcodeScan(Context context) {
        this.mContext = context;
        answers = new ArrayList<Answer>();
        viewHandler = new CommonViewHandler();
        // Registration happens before any view exists, so events can arrive while
        // mBarcodeScannerEditText is still null; the event handlers check for that.
        EventBus.getDefault().register(this);

    }

    @Override
    public boolean validate() {
        // A mandatory check with blank trimmed text shows a dialog and returns false, and the
        // receivers stay registered so scanning can continue. Otherwise the untrimmed text is
        // stored.
        boolean bool = true;
        if (input.isMandatory()
                && mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
            bool = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.order_tray_barcode), this.mContext, 0);
        } else {
            answer.setAnswerValue(this.mBarcodeScannerEditText.getText().toString());
            answers.add(answer);
            input.setAnswer(answers);
            // Releases the scan sources once an answer is accepted, so later scans no longer write
            // into this field.
            unregisterReceiver();
            EventBus.getDefault().unregister(this);
        }
        return bool;
    }

    @Override
    public void execute(Input input, LinearLayout addHere) {

        this.input = input;

        // Reuses the first stored answer so that edits update it in place; a fresh Answer is used
        // only when none exists.
        if (this.input.getAnswer().size() > 0) {
            answer = this.input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // The lock must be known before getView, because initViews reads isLock to enable or
        // disable the field.
        setLock(input);
        addHere.addView(getView());
        // Runs after addView because every scan path writes into mBarcodeScannerEditText, which
        // getView assigns.
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Reads index 0 of the input's answers, so it relies on validate having stored an answer
        // first or on the input already holding one.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {

        // The context must be an Activity; the cast is also what onClick later passes to the OCR
        // camera launcher.
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.barcode_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);

        viewHandler.onGetView(view);
         mBarcodeScannerEditText = (EditText) view.findViewById(R.id.barcode_scanner_edittext);
        barcode_btn = (ImageView) view.findViewById(R.id.barcode_btn);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        initViews(input);
        return view;
    }
 /**
  * EventBus calls this on the posting thread, so the text update is moved to the UI thread. The
  * selection is set to the text length to put the cursor at the end.
  */
 @Subscribe
    public void onEvent(final BarCodeCheck check){

        try {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(mBarcodeScannerEditText != null && check.getBarCode() != null ) {

                        mBarcodeScannerEditText.setText(check.getBarCode());

                        mBarcodeScannerEditText.setSelection(check.getBarCode().length());
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A subscriber on Object receives every event posted to the bus, so BarCodeCheck events reach
     * both handlers and set the same text twice. String events are accepted only when
     * AppUtil.matchEventText rejects them and the OCR flag names this check.
     */
    @Subscribe
    public void onEvent(final Object object) {
        if(object instanceof String && !AppUtil.matchEventText(((String) object).trim()) &&  AppUtil.ocrRunningEvent.equalsIgnoreCase(BARCODESCAN)){
            try {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mBarcodeScannerEditText != null && (String) object != null ) {

                            mBarcodeScannerEditText.setText((String) object);

                            mBarcodeScannerEditText.setSelection(((String) object).length());
                        }

                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(object instanceof BarCodeCheck){
            try {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mBarcodeScannerEditText != null && ((BarCodeCheck) object).getBarCode() != null ) {

                            mBarcodeScannerEditText.setText(((BarCodeCheck) object).getBarCode());

                            mBarcodeScannerEditText.setSelection(((BarCodeCheck) object).getBarCode().length());
                        }
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Restores the field and the enabled state only when a real value is stored; the literal
     * string "null" counts as none. With no stored value the layout's default enabled state stays.
     * Exceptions are logged, not thrown.
     */
    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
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

        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }


    }

    @Override
    public void setLock(Input input) {
        // Locks a fixed input that already has a non-empty value, or any input after a signature.
        // Calling it twice, as execute and initViews do, changes nothing further.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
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

            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;


            case R.id.logo_ocr:
                // Sets the shared OCR flag before the camera starts, so the recognised text passes
                // the check in onEvent(Object).
                AppUtil.ocrRunningEvent = "BARCODESCAN_EVENT";
                ActivityUtils.startCameraForOCR(activity);
                break;
            case R.id.barcode_btn:
                Utils.hideKeyboard(mContext, view);
                // These model tests must match setupBarcodeReader, because mReaderManager and
                // mBarcode are only created in the matching branches there. Any other model opens
                // the scanner fragment.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50"))
                    mReaderManager.SoftScanTrigger();
                else if ((Build.MODEL.equals("M3SM10"))){
                    mBarcode.scanStart(); }
                else{
                    callScannerFragment();

                }
                break;

        }

    }

    /**
     * Needs a BaseActivity with a container view. The fragment is added to the back stack so Back
     * returns to this check.
     */
    private void callScannerFragment() {


        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG).commit();
    }


    /**
     * Shared by the CipherLab branch and the generic intent branch of setupBarcodeReader; while
     * locked, every broadcast is ignored.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLock) {
                return;
            } else {
                // When the reader service connects, reads the current output configuration, turns
                // off the automatic enter character and writes it back.
                if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                    if (mReaderManager != null) {
                        ReaderOutputConfiguration config = new ReaderOutputConfiguration();
                        mReaderManager.Get_ReaderOutputConfiguration(config);
                        config.autoEnterChar = OutputEnterChar.None;
                        mReaderManager.Set_ReaderOutputConfiguration(config);
                    }
                } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                    mBarcodeScannerEditText.setText("");
                    String m_data = intent.getStringExtra("Decoder_Data");
                    mBarcodeScannerEditText.setText(m_data);
                    mBarcodeScannerEditText.setSelection(m_data.length());
                } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                    try {
                        // Uses an extra key from resources. A missing extra yields null, and the
                        // NullPointerException from trim is caught, so the field is left
                        // unchanged.
                        String m_DecoderData = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                        m_DecoderData = m_DecoderData.trim();
                        mBarcodeScannerEditText.setText(m_DecoderData);
                        mBarcodeScannerEditText.setSelection(m_DecoderData.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Android throws IllegalArgumentException for a receiver that was never registered, as on the
     * M3 path, which is why it is caught. The M3 listener is removed separately.
     */
    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null)
                mContext.unregisterReceiver(barcodeReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }

        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    @Override
    public void minimize() {
        try {
            EventBus.getDefault().unregister(this);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupBarcodeReader() {

        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
            //RS30 related code start here
            mReaderManager = ReaderManager.InitInstance(mContext);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // The overload that takes a flag exists from API 33 (TIRAMISU). RECEIVER_EXPORTED lets
            // broadcasts sent by the reader service from another process reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(barcodeReceiver, mIntentFilter);
            }
        } else if(Build.MODEL.equals("M3SM10")){
            mBarcode = new Barcode(mContext);
            mBarcodeManager = new BarcodeManager(mContext);
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {

                @Override
                public void onBarcode(String barcode) {
                    if (isLock) {
                        return;
                    } else {
                        // Strips every literal "null" from the scanned text; for example
                        // "null12345" becomes "12345".
                        barcode=barcode.replace("null","");
                        mBarcodeScannerEditText.setText(barcode);
                        mBarcodeScannerEditText.setSelection(barcode.length());
                    }
                }

                @Override
                public void onGetSymbology(int symbology, int status) {

                }
            };

            mBarcodeManager.addListener(mBarcodeListener);

        }
        else {
            // Other devices deliver scans through a broadcast intent
            IntentFilter filter = new IntentFilter();
            // Adds the default category, so the broadcast matches only when it carries no
            // categories or just that one.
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
