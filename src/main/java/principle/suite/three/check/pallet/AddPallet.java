/*
 * Runs a two-scan pallet check. The first scan looks up a pallet through the search API. The
 * second scan must start with that pallet's carrier code, and it is then sent as a sub-location
 * barcode in an add-pallet request. Scans arrive from three reader paths (a broadcast receiver,
 * the M3 listener, or EventBus) and all funnel into getParcelDataOnQR. The parcelQR text,
 * palletSearch and tAnswerValue carry state between scans and callbacks. The constructor registers
 * on EventBus, execute must run before scanning starts, and minimize or validate stop all input.
 */
package principle.suite.three.check.pallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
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
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.AddPalletListener;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.SearchPalletListener;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.models.PalletAdd;
import principle.suite.three.models.PalletSearch;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Acts both as the check's view handler and as the listener handed to the PalletSearch and
 * AddPallet API tasks, so their results come back through the onSuccess, onFail, onNull and
 * onTimeOut methods below.
 */
public class AddPallet implements CheckInterface, View.OnClickListener, SearchPalletListener, AddPalletListener {
    public static final String SEARCHING_PALLET = "searching_pallet";
    /**
     * Answer values set by the close and remove buttons; getAnswer compares tAnswerValue against
     * these case-insensitively to pick status "2" instead of "1".
     */
    private static final String CLOSE_PALLET = "Pallet Close";
    private static final String REMOVAL_PALLET = "Pallet Remove";
    Logger logger = LoggerFactory.getLogger(AddPallet.class);
    private TextView locationBarcode;
    Activity activity;
    private Context mContext;
    private ImageView barcode_btn;
    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;
    private Button closeBtn, closeToteBtn, removePrclBtn;
    /**
     * Defaults to false, and setLock only ever sets it to true; once locked, receiver scans, M3
     * listener scans and the close and remove buttons are ignored.
     */
    private boolean isLock;
    private ArrayList<Answer> answers;
    private Input input;
    private Answer answer;
    private String localIRTempValue = "";
    private int pickValue;
    /**
     * Starts empty; becomes the pallet DMC on a carrier match, or one of the button constants, and
     * validate copies it into the answer.
     */
    private String tAnswerValue;
    /**
     * tTagvalue holds the matched pallet's parcel code; initViews clears it, and so does getAnswer
     * for close or remove.
     */
    private String tQRCodeValue, tTagvalue;
    private Product product;
    /**
     * Its text doubles as the phase flag: empty means the next scan is a pallet search, non-empty
     * means the next scan is checked against the found pallet.
     */
    private TextView parcelQR;
    /**
     * Last successful search result, stored by saveSearchPallet and read when the second scan is
     * checked.
     */
    private PalletSearch palletSearch;
    private CommonViewHandler viewHandler;
    /**
     * One receiver serves both the RS30/RS50 reader and the generic intent-output path;
     * setupBarcodeReader registers it with a different filter for each.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While locked, every broadcast is dropped, including the service-connected setup
            // below.
            if (!isLock) {
                // When the reader service connects, the current output configuration is read first
                // so its other fields are kept, then written back with auto Enter turned off.
                if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                    if (mReaderManager != null) {
                        ReaderOutputConfiguration mReaderOutputConfiguration = new ReaderOutputConfiguration();
                        mReaderManager.Get_ReaderOutputConfiguration(mReaderOutputConfiguration);
                        // Disable ENTER char auto add.
                        mReaderOutputConfiguration.autoEnterChar = OutputEnterChar.None;
                        // Write system parameters to Decoder Service.
                        mReaderManager.Set_ReaderOutputConfiguration(mReaderOutputConfiguration);
                    }
                } else {
                    // Both hardware-trigger and soft-trigger data carry the decoded text under the
                    // "Decoder_Data" extra.
                    if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                        try {
                            String stringData = intent.getStringExtra("Decoder_Data");
                            getParcelDataOnQR(stringData);
                        } catch (Exception e) {
                            Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                        //  Received a barcode scan
                        try {
                            // Action and extra key come from string resources, matching the filter
                            // built in setupBarcodeReader; the value is trimmed before matching.
                            String decodedData = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                            decodedData = decodedData.trim();
                            getParcelDataOnQR(decodedData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * The context must be an Activity, or the cast throws. The isRegistered guard keeps EventBus
     * from throwing if this instance is already subscribed.
     */
    public AddPallet(Context context) {
        this.mContext = context;
        activity = (Activity) mContext;
        tAnswerValue = "";
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Searches the pallet for a scanned code, or checks a scanned parcel code against the carrier of the found pallet
     *
     * @param scannedQRVal scanned code
     */
    private void getParcelDataOnQR(String scannedQRVal) {
        // Null or empty scans are ignored.
        if (scannedQRVal != null && !scannedQRVal.equalsIgnoreCase("")) {
            // While the label shows the match text, further scans are ignored. Only the mismatch
            // dialog's OK, a new search result, or an API failure callback resets the label.
            if (!locationBarcode.getText().toString().trim().equalsIgnoreCase(mContext.getString(R.string.addParcel_match))) {

                if (parcelQR.getText().toString().equalsIgnoreCase("")) { // call search api when parcel qr value is blank
                    if (AppUtil.isNetworkAvailable(mContext)) {
                        try {
                            if (AppUtil.isBrokerActive) {
                                // Result comes back in onSuccess(PalletSearch, String, boolean) or
                                // onFail(String), which fill or clear parcelQR and so move the
                                // check between phases.
                                new principle.suite.three.APICalls.pallet.PalletSearch(mContext, this, true, scannedQRVal).execute();
                            } else {
                                brokerInactive();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                } else {  // verify if scanned parcel qr matches the value received from pallet or not
                    String carrierCode = "";
                    try {
                        // Carrier code of the pallet found by the first scan.
                        carrierCode = palletSearch.getCarrierCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    scannedQRVal = scannedQRVal.trim();
                    // Prefix match: with carrier code "AB", a scan of "AB12345" matches and
                    // "XY123" does not.
                    if (scannedQRVal.startsWith(carrierCode)) {
                        // Guard so a match is processed only once; the label set just below blocks
                        // repeats.
                        if (!locationBarcode.getText().toString().trim().equalsIgnoreCase(mContext.getString(R.string.addParcel_match))) {
                            locationBarcode.setText(mContext.getString(R.string.addParcel_match));
                            locationBarcode.setTextColor(mContext.getResources().getColor(R.color.dark_green));

                            // The DMC becomes the answer value, and the parcel code becomes the
                            // tag reported by getAnswer.
                            tAnswerValue = palletSearch.getDmc();
                            tTagvalue = palletSearch.getParcelCode();

                            // The same scanned code is next looked up as a sub-location barcode in
                            // the system matrix.
                            callForDataToUpload(palletSearch, scannedQRVal);
                        }
                    } else {
                        locationBarcode.setText(mContext.getString(R.string.addParcel_mismatch));
                        locationBarcode.setTextColor(mContext.getResources().getColor(R.color.red));
                        // Clearing parcelQR puts the check back in search phase, so the next scan
                        // starts a new pallet search.
                        parcelQR.setText("");

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The alert must be built on the UI thread; its OK clears the
                                // mismatch label.
                                CustomAlert customAlert = new CustomAlert(mContext, new CustomAlertListener() {
                                    @Override
                                    public void onOk() {
                                        locationBarcode.setText("");
                                    }
                                }, mContext.getString(R.string.addParcel_mismatch), mContext.getString(R.string.pallet_mismatch_error), 0);
                                // Keeps the alert up until OK is pressed.
                                customAlert.setCanceledOnTouchOutside(false);
                                customAlert.show();
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * call for next task for to perform add pallet is basis of parcel is exist in order matrix or not
     *
     * @param scannedPallet
     */
    private void callForDataToUpload(PalletSearch scannedPallet, String scannedParcelQR) {
        //scanned sub location proceed to check if sub location exists in system matrix
        String subLocationId = "";
        // Linear search over the system matrix sub-locations with a case-insensitive barcode
        // compare; the first match wins and an empty id means not found.
        for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
            //if sub location is exists update id to this field
            if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(scannedParcelQR)) {
                subLocationId = AppUtil.systemMatrix.getSubLocations().get(i).getId();
                break;
            }
        }
        if (!subLocationId.equalsIgnoreCase("")) { // if sub location like ,A-01-01-01,A-01-04-02 exists in SM
            String loopNumber = "";
            String taskSessionUid = "";
            try {
                // If the context is not a StartTaskActivity or the task manager lookup throws,
                // taskSessionUid stays empty and is sent that way.
                StartTaskActivity activity3 = (StartTaskActivity) mContext;
                taskSessionUid = activity3.getTaskManager().getTasksession().getUid();
                loopNumber = String.valueOf(activity3.getTaskManager().getLoopNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String answerSource = "";
                if (!answer.getNote().equalsIgnoreCase("")) {
                    answerSource = answerSource + "<Notes>" + answer.getNote() + "</Notes>";
                }
                String checkId = input.getCheckId();
                String buildId = input.getBuildNo();
                String checkTypeId = input.getCheckTypeId();
                String timeStamp = AppUtil.getCurrentDate();
                String tagValue = scannedPallet.getParcelCode();
                String ncLevel = answer.getNcLevel();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (AppUtil.isNetworkAvailable(mContext)) {
                try {
                    if (AppUtil.isBrokerActive) {
                        // Result comes back in onSuccess(PalletAdd) or onFail().
                        new principle.suite.three.APICalls.pallet.AddPallet(mContext, this, true, scannedPallet, taskSessionUid,
                                scannedParcelQR).execute();
                    } else {
                        brokerInactive();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reached when no sub-location barcode equals the scanned code.
                    AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title), mContext.getString(R.string.subloc_notfound));
                }
            });
        }
    }

    @Override
    public void execute(Input input, LinearLayout viewLayout) {
        this.input = input;
        if (input.getAnswer().size() > 0) {
            // Only the first stored answer is used; with none, a fresh Answer and list are
            // created.
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<>();
        }

        viewHandler.setAnswer(answer);
        // setLock runs before getView so initViews sees the lock state.
        setLock(input);
        viewLayout.addView(getView());

        setupBarcodeReader();
    }

    @Override
    public void minimize() {
        unregisterReceiver();
        unregisterEventBus();
    }

    @Override
    public boolean validate() {
        answer.setAnswerValue(tAnswerValue);
        answers.add(answer);
        input.setAnswer(answers);
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        return true;
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Status "1" by default. When the close or remove button set tAnswerValue, status is "2"
        // and the tag is emptied; for example, "Pallet Close" gives "2" with tag "". The first
        // answer on the input is updated in place, so that list must not be empty.
        String s = "1";
        if (tAnswerValue.equalsIgnoreCase(CLOSE_PALLET) || tAnswerValue.equalsIgnoreCase(REMOVAL_PALLET)) {
            s = "2";
            tTagvalue = "";
        }
        Answer answerPack = input.getAnswer().get(0);
        answerPack.setAnswer(AppUtil.getCurrentDate(), s, tTagvalue, answer.getNote(), input.getCheckId(),
                input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        activity = (Activity) mContext;

        View currencyView = LayoutInflater.from(mContext).inflate(R.layout.add_pallet, null);
        currencyView.setOnClickListener(this);
        Utils.hideKeyboard(activity, currencyView);
        viewHandler.onGetView(currencyView);

        barcode_btn = currencyView.findViewById(R.id.barcode_btn);
        closeToteBtn = currencyView.findViewById(R.id.close_tote_btn);
        removePrclBtn = currencyView.findViewById(R.id.remove_prcl_btn);
        parcelQR = currencyView.findViewById(R.id.tv_parcel_qr);
        // Lets the five-line pallet summary written by the search callback scroll.
        parcelQR.setMovementMethod(new ScrollingMovementMethod());
        locationBarcode = currencyView.findViewById(R.id.tv_location_bc);

        closeToteBtn.setOnClickListener(this);
        removePrclBtn.setOnClickListener(this);
        barcode_btn.setOnClickListener(this);

        initViews(input);
        return currencyView;
    }

    /**
     * @param check receiving barcode event through bus
     */
    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (check.getBarCode() != null) {
                    getParcelDataOnQR(check.getBarCode());
                }
            }
        });
    }

    /**
     * Resets pickValue and tTagvalue. If a stored answer value exists, where the literal string
     * "null" counts as none, it recomputes the lock, clears the pallet display and enables the
     * scan button only when unlocked. Any exception is logged, not thrown.
     */
    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            buttonAbility(false);
            pickValue = 0;
            tTagvalue = "";

            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {

                setLock(input);
                setAnswer();

                if (isLock) {
                    barcode_btn.setEnabled(false);
                } else {
                    barcode_btn.setEnabled(true);
                }
            }
        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    /**
     * @param input set lock to prevent performing any actions if set to true
     */
    @Override
    public void setLock(Input input) {
        // Locks when the input is fixed and already has a non-empty stored answer, or when a
        // signature has been performed. It never unlocks.
        if (input.isFixed() && !(answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else {
            if (input.isSignaturePerformed()) {
                isLock = true;
            }
        }
    }

    /**
     * Clearing parcelQR makes a restored step start again in search phase.
     */
    private void setAnswer() {
        try {
            parcelQR.setText("");

        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_btn:
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    callScannerFragment();
                }
                break;
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;
            case R.id.close_tote_btn:
                if (!isLock) {
                    try {
                        // With a pallet shown, the user confirms the discard first; otherwise it
                        // proceeds at once. Both paths set tAnswerValue before auto-advancing, so
                        // validate and getAnswer see the close value.
                        if (!parcelQR.getText().toString().equalsIgnoreCase("")) {
                            new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.pallet_info_discard))
                                    .setTitle("").setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        tAnswerValue = CLOSE_PALLET;
                                        AppUtil.proceedWithAutoAdvanceAllTimes();
                                    } catch (Exception ex) {
                                    }
                                }
                            }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            try {
                                tAnswerValue = CLOSE_PALLET;
                                AppUtil.proceedWithAutoAdvanceAllTimes();
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.remove_prcl_btn:
                if (!isLock) {
                    try {
                        // Same flow as close, but records the removal value.
                        if (!parcelQR.getText().toString().equalsIgnoreCase("")) {
                            new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.pallet_info_discard))
                                    .setTitle("").setCancelable(true).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        tAnswerValue = REMOVAL_PALLET;
                                        AppUtil.proceedWithAutoAdvanceAllTimes();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            try {
                                tAnswerValue = REMOVAL_PALLET;
                                AppUtil.proceedWithAutoAdvanceAllTimes();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void callScannerFragment() {
        // The context must be a BaseActivity whose layout has R.id.container; the back-stack entry
        // lets Back return to this check.
        BaseActivity baseActivity = (BaseActivity) mContext;
        baseActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(baseActivity, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG).commit();
    }

    /**
     * unregister receiver to opt-out from receiving barcode data
     */
    public void unregisterReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered; catching
        // it lets minimize, validate and setupBarcodeReader call this repeatedly.
        try {
            if (barcodeReceiver != null) {
                mContext.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
        // The M3 listener is removed only if setupBarcodeReader created it.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    public void unregisterEventBus() {
        // EventBus may throw if this instance is not registered; the catch keeps a second call
        // harmless.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setupBarcodeReader() {
        // Chooses one of three input paths by device model: the ReaderManager broadcast actions,
        // the M3 listener, or a broadcast intent-output configuration for all other devices.
        try {
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                mReaderManager = ReaderManager.InitInstance(mContext);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // Android 13 and later require an export flag; exported lets the reader's
                // broadcasts from outside this app reach the receiver.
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
                    public void onBarcode(String data) {
                        if (!isLock) {
                            // Strips every literal "null" substring, so "null12345" becomes
                            // "12345".
                            String value = data.replace("null", "");
                            getParcelDataOnQR(value);
                        }
                    }

                    @Override
                    public void onGetSymbology(int i, int i1) {

                    }
                };
                mBarcodeManager.addListener(mBarcodeListener);
            } else {
                // Drops any earlier registration first, so repeated setup does not leave the
                // receiver registered twice.
                unregisterReceiver();
                // Register for barcode scan event
                IntentFilter filter = new IntentFilter();
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(barcodeReceiver, filter);
                }
                // Configures the device's intent output so scans arrive as the broadcast action
                // registered above.
                AppUtil.setIntentOutputPluginConfiguration(mContext);
            }

        } catch (Exception e) {
            // Setup failures are shown as a toast and not rethrown, leaving the check without a
            // hardware reader.
            Toast.makeText(mContext, "initializing exception " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(final PalletAdd binderResult) {
        // Success needs both isSuccess and a positive parcel id. A successful result with id 0
        // matches neither branch, so nothing happens and the display is kept.
        if (binderResult.isSuccess() && binderResult.getParcelID() > 0) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.pallet_success), Toast.LENGTH_LONG).show();
                }
            });
            // Called from the callback thread, not inside the UI runnable.
            AppUtil.proceedWithAutoAdvanceAllTimes();
        } else if (!binderResult.isSuccess()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.add_pallet_error_msgs), Toast.LENGTH_LONG).show();
                    parcelQR.setText("");
                    locationBarcode.setText("");
                }
            });
        }
    }

    @Override
    public void onNull() {

    }

    @Override
    public void onFail() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing both views returns the check to search phase after a failed add.
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.add_parcel_error), mContext.getString(R.string.add_pallet_error_msgs));
                parcelQR.setText("");
                locationBarcode.setText("");
            }
        });
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onSuccess(final PalletSearch binderResult, String scannedQr1, boolean isFromSearchApiCall) {
        // The result is stored before parcelQR is filled, so the next scan, now in parcel phase,
        // finds palletSearch set; the label is cleared so that scan is not blocked.
        if (binderResult.isSuccess()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.search_pallet), Toast.LENGTH_LONG).show();
                    saveSearchPallet(binderResult);
                    // Five newline-separated fields: customer name, carrier code, carrier name,
                    // parcel code and DMC.
                    parcelQR.setText(binderResult.getCustomerName() + "\n" + binderResult.getCarrierCode() + "\n" + binderResult.getCarrierName() + "\n" + binderResult.getParcelCode() + "\n" + binderResult.getDmc());
                    locationBarcode.setText("");
                }
            });
        } else if (!binderResult.isSuccess()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.add_pallet_error_msg), Toast.LENGTH_LONG).show();
                    // On an unsuccessful search both views are cleared, so the next scan searches
                    // again.
                    parcelQR.setText("");
                    locationBarcode.setText("");
                }
            });
        }
    }

    @Override
    public void onFail(String reason) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears both views so the next scan starts a new search.
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.add_parcel_error), mContext.getString(R.string.add_pallet_error_msg));
                parcelQR.setText("");
                locationBarcode.setText("");
            }
        });
    }

    private void brokerInactive() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shared by the search and add paths when AppUtil reports the broker inactive; no
                // request is sent.
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title),
                        mContext.getString(R.string.order_timeout));
            }
        });
    }

    private void setResultText(String text, String localIRTempValue) {
    }

    private void buttonAbility(boolean b) {
    }

    private void saveSearchPallet(PalletSearch binderResult) {
        // Kept for the carrier check in getParcelDataOnQR and the add request it triggers.
        palletSearch = binderResult;
    }
}
