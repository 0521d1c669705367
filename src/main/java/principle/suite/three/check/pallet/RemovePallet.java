/*
 * Runs a check step in which the user scans a pallet or parcel code and asks a server to remove
 * it, then records "Removed" or "Not Removed" as the answer. execute stores the Input, reuses or
 * creates the Answer, applies the lock and inflates the layout. It then wires one scanner, chosen
 * by Build.MODEL: a ReaderManager broadcast receiver, a BarcodeListener, or an intent-output
 * broadcast receiver. BarCodeCheck events from EventBus form one more source. Each source ends in
 * getParcelInfoOnQR, which fills parcelQR; the remove button sends that text to the APICalls
 * RemovePallet task, and its callbacks here set tAnswerValue. validate needs that value before it
 * writes the answer into the Input and releases the receivers and the EventBus subscription.
 */
package principle.suite.three.check.pallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.RemovePalletListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class RemovePallet implements CheckInterface, View.OnClickListener, RemovePalletListener {

    Logger logger = LoggerFactory.getLogger(RemovePallet.class);
    Activity activity;
    private final static String REMOVAL_PARCEL = "Remove Parcel";

    private Context mContext;
    private Input input;
    /**
     * Only setLock assigns this, and only to true, so once locked this instance stays locked;
     * while true, barcodeReceiver and the BarcodeListener drop scans and the remove button does
     * nothing.
     */
    private boolean isLock;
    private CommonViewHandler viewHandler;
    private Answer answer;
    private ArrayList<Answer> answers;
    private TextView parcelQR;
    private Button removePrclBtn;

    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    private ImageView barcode_btn;
    private IntentFilter mIntentFilter;
    private ReaderManager mReaderManager;

    private String tQRCodeValue;

    private String tTagvalue;

    /**
     * Stays empty until a server callback sets "Removed" or "Not Removed"; validate refuses to
     * pass while it is empty, so the check completes only after a removal attempt got a reply.
     */
    private String tAnswerValue = "";

    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Checked first, so a locked check ignores every broadcast, including the
            // service-connected one that would otherwise configure the reader.
            if (isLock) {
                return;
            }
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    // The current output configuration is read first so its other settings are
                    // kept; only the automatic enter character is switched off, so decoded text
                    // arrives without a trailing line end.
                    ReaderOutputConfiguration configuration = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(configuration);
                    configuration.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(configuration);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String result = intent.getStringExtra("Decoder_Data");
                    getParcelInfoOnQR(result);
                } catch (Exception ex) {
                    Toast.makeText(mContext, "infrared listener exception" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    // If the extra is missing, trim throws and the catch only prints the trace, so
                    // parcelQR keeps its previous text.
                    String result = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    getParcelInfoOnQR(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public RemovePallet(Context context) {
        this.mContext = context;
        answers = new ArrayList<Answer>();
        viewHandler = new CommonViewHandler();
        tAnswerValue = "";
        // EventBus throws when the same subscriber registers twice, so registration happens only
        // if it has not already been done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // this api will be called once barcode reads and it displays barcode value on text view
    private void getParcelInfoOnQR(final String qCode) {
        try {
            // A null or empty result leaves the previously shown code in place instead of clearing
            // it.
            if (qCode != null && !qCode.equalsIgnoreCase("")) {
                parcelQR.setText(qCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method calls the remove pallet api with the scanned qr code
    private void callForDataToUpload() {
        try {
            // Sends whatever parcelQR shows now, which is the last scan or empty after a failed
            // attempt cleared it.
            final String qrcode = parcelQR.getText().toString();
            if (AppUtil.isNetworkAvailable(mContext)) {
                try {
                    // isBrokerActive is a shared static flag in AppUtil; when it is false no
                    // request is sent and brokerInactive shows an error dialog instead. The task
                    // receives this object as its listener, so its results come back through
                    // onSuccess, onFail, onNull and onTimeOut.
                    if (AppUtil.isBrokerActive)
                        new principle.suite.three.APICalls.pallet.RemovePallet(mContext, this, true, qrcode).execute();
                    else
                        brokerInactive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method releases the barcode receiver and the event bus registration
    @Override
    public void minimize() {
        unregisterReceiver();
        unregisterEventBus();
    }

    @Override
    public boolean validate() {
        boolean isValidated = false;
        // A mandatory check blocks only when nothing was scanned; an optional check with no scan
        // falls through to the next test, which still needs a server reply.
        if (input.isMandatory() && parcelQR.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                    mContext.getString(R.string.scan_qrCode),
                    mContext, 0);
        } else if (tAnswerValue.length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                    mContext.getString(R.string.remove_pallet_msg),
                    mContext, 0);
        } else {
            // Both "Removed" and "Not Removed" pass here. For an input that already had answer A,
            // answers becomes [A] and is set back on the input; the scanners and EventBus are then
            // released because the check is finished.
            isValidated = true;
            answer.setAnswerValue(tAnswerValue);
            answers.add(answer);
            input.setAnswer(answers);
            unregisterReceiver();
            EventBus.getDefault().unregister(this);
        }
        return isValidated;
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // An existing first answer is reused, so its stored value drives locking and button state;
        // otherwise a fresh Answer and list are made.
        if (input.getAnswer().size() > 0) {
            this.answer = input.getAnswer().get(0);
        } else {
            this.answer = new Answer();
            this.answers = new ArrayList<>();
        }
        viewHandler.setAnswer(this.answer);
        // Runs after answer is assigned because setLock reads its value, and before getView
        // because initViews passes isLock on to the view handler.
        setLock(input);
        layout.addView(getView());
        // Scanner setup follows view creation, so parcelQR already exists when the first scan
        // arrives.
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, a fixed "1", an empty string, this
        // check's note and the ids from the input, then returns the input's whole list.
        Answer data = input.getAnswer().get(0);
        data.setAnswer(AppUtil.getCurrentDate(), "1",
                "", answer.getNote(), input.getCheckId(), input.getBuildNo()
                , input.getCheckTypeId());
        return input.getAnswer();
    }


    @Override
    public View getView() {
        // Stored here because onEvent later uses it to post work to the UI thread.
        activity = (Activity) mContext;
        View inflatedView = LayoutInflater.from(mContext).inflate(R.layout.remove_pallet, null);
        inflatedView.setOnClickListener(this);
        Utils.hideKeyboard(activity, inflatedView);
        viewHandler.onGetView(inflatedView);
        barcode_btn = (ImageView) inflatedView.findViewById(R.id.barcode_btn);
        removePrclBtn = inflatedView.findViewById(R.id.remove_prcl_btn);
        parcelQR = inflatedView.findViewById(R.id.parcel_qr_tv);
        // Lets a long scanned code scroll inside the text view.
        parcelQR.setMovementMethod(new ScrollingMovementMethod());
        removePrclBtn.setOnClickListener(this);
        barcode_btn.setOnClickListener(this);
        // Must follow the findViewById calls, since initViews enables or disables barcode_btn and
        // removePrclBtn.
        initViews(input);
        return inflatedView;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        // A plain @Subscribe is delivered on the posting thread, so the update is moved to the UI
        // thread before parcelQR is touched. This path does not consult isLock.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (check.getBarCode() != null) {
                    getParcelInfoOnQR(check.getBarCode());
                }
            }
        });
    }

    // this method is use to initialize views like status like complete/incomplete,
    // barcode btn and qr code view layout status like enable/disable based on task status.
    private void initViews(Input input) {
        try {
            this.viewHandler.iniViews(input, isLock);
            buttonAbility(false);
            // Buttons change only when a stored value exists and is not the literal text "null";
            // otherwise they keep their layout state.
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                setLock(input);
                // Clears parcelQR, so a reopened check shows an empty code field even when an
                // answer was stored.
                setAnswer();
                if (isLock) {
                    barcode_btn.setEnabled(false);
                    removePrclBtn.setEnabled(false);
                } else {
                    barcode_btn.setEnabled(true);
                    removePrclBtn.setEnabled(true);
                }
            }
        } catch (Exception ex) {
            logger.error("BarcodeScanView", "Exception: " + ex.getMessage());
        }
    }

    @Override
    public void setLock(Input input) {
        // A fixed input locks only once its answer value is non-empty, while a performed signature
        // locks in every case.
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    // this method clears the qr code text view
    private void setAnswer() {
        try {
            parcelQR.setText("");

        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barcode_btn:
                // These model tests match setupBarcodeReader, so the trigger goes to the reader
                // that was actually set up.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    // The decoded result comes back as a broadcast to barcodeReceiver rather than
                    // as a return value.
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    // The result arrives through mBarcodeListener.onBarcode.
                    mBarcode.scanStart();
                } else {
                    // Devices with no hardware reader fall back to the camera fragment, which
                    // replaces the container and is pushed on the back stack so Back returns here.
                    callScannerFragment();
                }
                break;
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, v);
                break;
            case R.id.remove_prcl_btn:
                if (!isLock) {
                    try {
                        // Empty or whitespace-only text counts as no scan, so a toast asks for one
                        // instead of calling the server.
                        if (parcelQR.getText().toString().trim().length() > 0) {
                            callForDataToUpload();
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getString(R.string.scan_qrCode), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    // this method is used to open the barcode scanner fragment
    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG),
                        SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    // these are eventbus and broadcast life cycle methods
    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                mContext.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
        // The listener is removed only when the BarcodeListener path created both objects.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    public void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupBarcodeReader() {
        try {
            // Each device family gets its own receiving path, and onClick repeats the same model
            // tests.
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                mReaderManager = ReaderManager.InitInstance(mContext);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // From Android 13 a receiver for non-system broadcasts must declare whether it is
                // exported; RECEIVER_EXPORTED lets the scanner service, running outside this app,
                // deliver to it.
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
                        if (isLock) {
                            return;
                        }
                        // Every occurrence of the text "null" is removed before display, so
                        // "ABCnull" becomes "ABC".
                        s = s.replace("null", "");
                        getParcelInfoOnQR(s);
                    }

                    @Override
                    public void onGetSymbology(int i, int i1) {

                    }
                };
                mBarcodeManager.addListener(mBarcodeListener);
            } else {
                // Unregistering first keeps a repeated setup from registering the same receiver
                // twice; the exception for a receiver that is not registered is caught inside.
                unregisterReceiver();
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
        } catch (Exception e) {
            // Any setup failure only shows a toast, so on that device the scanner path may deliver
            // nothing.
            Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
        }
    }

    // result callback of the remove pallet api
    @Override
    public void onSuccess(boolean success, String orderDetail) {
        if (success) {
            // The value is set before auto-advance is requested, so it is already in place if the
            // next step validates this check.
            tAnswerValue = "Removed";
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.remove_pallet_success),
                            Toast.LENGTH_LONG).show();
                }
            });
            AppUtil.proceedWithAutoAdvanceAllTimes();
        } else {
            // A refusal still sets an answer value that validate accepts, and the code field is
            // cleared so a new attempt needs a fresh scan.
            tAnswerValue = "Not Removed";
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.remove_pallet_fail));
                    parcelQR.setText("");
                }
            });
        }
    }

    @Override
    public void onFail() {
        // Same outcome as a refused removal: "Not Removed" is recorded and the scanned code is
        // cleared.
        tAnswerValue = "Not Removed";
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.remove_pallet_fail));
                parcelQR.setText("");

            }
        });
    }

    /**
     * A null reply or a timeout changes nothing here: tAnswerValue keeps its value and no message
     * is shown.
     */
    @Override
    public void onNull() {
    }

    @Override
    public void onTimeOut() {
    }

    // this method opens an error dialog when the broker is not active
    private void brokerInactive() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext.getString(R.string.order_timeout));
            }
        });
    }

    // this method does nothing
    private void buttonAbility(boolean enable) {
    }
}
