/*
 * Lets a user scan a parcel QR code, check it against the known sublocations, show where it sits
 * and then ask a remote call to remove it, recording the outcome as the step's answer. Scans
 * arrive in one of three ways depending on Build.MODEL: CipherLab broadcasts, an M3
 * BarcodeListener, or a configurable broadcast action. BarCodeCheck events on the EventBus are a
 * further source. Each path funnels into getParcelInfoOnQR, which fills parcelQR and tQRCodeValue;
 * the remove button turns that value into a RemoveParcel API request whose onSuccess or onFail
 * callback sets tAnswerValue. execute must run first, since it sets input and answer and builds
 * the view, and validate passes only once tAnswerValue is non-empty.
 */
package principle.suite.three.check.parcelPrinting;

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
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.RemoveParcelLintener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Implements CheckInterface for the step lifecycle (execute, validate, getAnswer, minimize),
 * View.OnClickListener for its own buttons, and RemoveParcelLintener so the API call can report
 * its outcome back to this instance.
 */
public class RemoveParcel implements CheckInterface, View.OnClickListener, RemoveParcelLintener {

    private static final String REMOVAL_PARCEL="Remove Parcel";
    Logger logger = LoggerFactory.getLogger(RemoveParcel.class);
     private Input input;
     /**
      * Once true, the broadcast receiver and the M3 listener drop every scan and the remove button
      * does nothing; only setLock writes it, and only ever to true.
      */
     private boolean isLock;
     private CommonViewHandler viewHandler;

    private TextView parcelQR;
    private ImageView barcode_btn;
    private Context mContext;
    Activity activity;
    private Barcode mBarcode;

    private IntentFilter mIntentFilter;
    private BarcodeListener mBarcodeListener;
    private BarcodeManager mBarcodeManager;
    private ReaderManager mReaderManager;
    private Button removePrclBtn;
    /**
     * tQRCodeValue keeps the raw scanned string, with all of its "~"-separated fields, after a
     * sublocation match; it is null until then, and the remove button splits it again to get the
     * parcel id.
     */
    private String tQRCodeValue, tTagvalue;


    private Answer answer;
    private ArrayList<Answer> answers;
    /**
     * Stays "" until an API callback sets "Removed" or "Not Removed"; validate refuses to pass
     * while it is empty.
     */
    private String tAnswerValue;
    private Product product;

    /**
     * Registers on the default EventBus immediately, so BarCodeCheck events can reach onEvent even
     * before execute; the isRegistered guard matters because EventBus throws when an object is
     * registered twice.
     */
    public RemoveParcel(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<Answer>();
        viewHandler = new CommonViewHandler();
        tAnswerValue = "";

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        // Releases every scanner hook (receiver, M3 listener) and the EventBus subscription when
        // the step is put away.
        unregisterReceiver();
        unregisterEventBus();
    }

    @Override
    public boolean validate() {
        boolean isValid = false;

        // A mandatory step with nothing shown asks for a scan first; any step, mandatory or not,
        // then still needs a finished API call before it can pass.
        if (input.isMandatory() && parcelQR.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate), mContext.getString(R.string.scan_qrCode), mContext, 0);
        }
        else if (tAnswerValue.length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate), mContext.getString(R.string.remove_parcel_msg), mContext, 0);
        } else {
            // Copies the API outcome into the answer, appends it to answers and stores that list
            // on the input, then stops listening for scans because the step is done.
            isValid = true;
            answer.setAnswerValue(tAnswerValue);
            answers.add(answer);
            input.setAnswer(answers);
            unregisterReceiver();
            EventBus.getDefault().unregister(this);
        }

        return isValid;
    }


    @Override
    public void execute(Input inputs, LinearLayout layout) {
        this.input = inputs;
        // Reuses the first stored answer so an earlier value and note carry over; otherwise a
        // blank Answer and a fresh list are created.
        if (inputs.getAnswer().size() > 0) {
            answer = inputs.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<Answer>();
        }
        // The order matters: setLock reads answer, getView calls initViews, which reads both input
        // and answer, and the scanner is wired up only once parcelQR exists for incoming scans to
        // fill.
        viewHandler.setAnswer(answer);
        setLock(inputs);
        layout.addView(getView());
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Assumes the input already holds at least one answer (validate puts one there); it stamps
        // the first entry with the current date, "1", the note and the check identifiers before
        // returning the list.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", "", answer.getNote(),
                input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        // mContext must be an Activity; the activity field set here is what onEvent uses, so
        // events arriving before getView has run cannot be handled.
        activity = (Activity) mContext;
        View currentView = LayoutInflater.from(mContext).inflate(R.layout.remove_parcel, null);
        currentView.setOnClickListener(this);
        Utils.hideKeyboard(activity, currentView);
        viewHandler.onGetView(currentView);

        barcode_btn = currentView.findViewById(R.id.barcode_btn);
        removePrclBtn = currentView.findViewById(R.id.remove_prcl_btn);

        parcelQR = currentView.findViewById(R.id.parcel_qr_tv);
        // The field holds up to four lines (barcode, sublocation, zone, location), so it is made
        // scrollable.
        parcelQR.setMovementMethod(new ScrollingMovementMethod());

        removePrclBtn.setOnClickListener(this);


        barcode_btn.setOnClickListener(this);

        // initViews runs after the buttons are found because it enables or disables them.
        initViews(input);
        return currentView;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        // EventBus delivers on the posting thread, so the view update is moved onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (check.getBarCode() != null)
                    getParcelInfoOnQR(check.getBarCode());
            }
        });
    }

    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            buttonAbility(false);

            // A stored value that is neither null nor the literal "null" re-applies the lock and
            // clears the display through setAnswer; the buttons are enabled only while unlocked.
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                setLock(input);
                setAnswer();
                if (isLock) {
                    barcode_btn.setEnabled(false);
                    removePrclBtn.setEnabled(false);
                } else {
                    barcode_btn.setEnabled(true);
                    removePrclBtn.setEnabled(true);
                }
            }
        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void setLock(Input input) {
        // A fixed step locks only when it already has a non-empty answer, and a performed
        // signature always locks; nothing here unlocks again.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private void setAnswer() {
        try {

            // Only clears the text, so a restored step shows no parcel and the next scan is
            // accepted by getParcelInfoOnQR.
            parcelQR.setText("");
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

            // The model test matches setupBarcodeReader: the CipherLab soft trigger reports
            // through barcodeReceiver, M3 scanStart reports through mBarcodeListener, and any
            // other device opens the camera scanner fragment.
            case R.id.barcode_btn:
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    callScannerFragment();
                }
                break;



            // Removal needs an unlocked step, a displayed scan and a raw value containing "~";
            // otherwise a toast asks for a QR scan.
            case R.id.remove_prcl_btn:
                if (!isLock) {
                    try{
                        if(parcelQR.getText().toString().trim().length()>0 &&
                                tQRCodeValue.contains("~")){
                         callForDataToUpload();
                        }else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getString(R.string.scan_qrCode), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Requires mContext to be a BaseActivity; the fragment replaces R.id.container and goes on the
     * back stack, so Back returns to this step.
     */
    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG).commit();
    }



    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here, so calling this more than once (minimize, validate, setup) is harmless.
     */
    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                mContext.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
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
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                mReaderManager = ReaderManager.InitInstance(mContext);

                mIntentFilter = new IntentFilter();

                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");

                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");

                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");

                // The three-argument overload with RECEIVER_EXPORTED exists only from API 33
                // (TIRAMISU); exporting lets broadcasts sent by other apps reach the receiver.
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
                        // Strips every literal "null" substring from the decoded text before
                        // parsing.
                        String value = s.replace("null", "");
                          getParcelInfoOnQR(value);
                    }

                    @Override
                    public void onGetSymbology(int i, int i1) {

                    }
                };

                mBarcodeManager.addListener(mBarcodeListener);

            } else {
                // Drops any earlier registration of barcodeReceiver before registering it for the
                // configured action.
                unregisterReceiver();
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
        } catch (Exception e) {
            // Any setup failure only shows a toast, so scans from that hardware path will simply
            // not arrive.
            Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
        }
    }

    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A locked step ignores every broadcast, including the SERVICE_CONNECTED one that
            // would reconfigure the reader.
            if (isLock)
                return;
            // When the CipherLab service connects, the current output configuration is read,
            // autoEnterChar is set to None so no enter character is added to decoded data, and the
            // configuration is written back.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {

                    ReaderOutputConfiguration configuration = new ReaderOutputConfiguration();

                    mReaderManager.Get_ReaderOutputConfiguration(configuration);

                    configuration.autoEnterChar = OutputEnterChar.None;

                    mReaderManager.Set_ReaderOutputConfiguration(configuration);
                }
            }
            else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") ||
                    intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String strBarcodeContent = intent.getStringExtra("Decoder_Data");
                    getParcelInfoOnQR(strBarcodeContent);
                } catch (Exception ex) {
                    Toast.makeText(mContext, "infrared listener exception" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    //  get barcode from extras
                    String getQRString = "";

                    // trim throws if the extra is missing; the catch swallows it and the scan is
                    // ignored.
                    getQRString = intent.getStringExtra(mContext.getResources().
                            getString(R.string.datawedge_intent_key_data)).trim();
                    getParcelInfoOnQR(getQRString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Ignores input while parcelQR already shows a scan, so the first accepted scan stays until
     * onFail clears it. For "A12~x~y~P7", "A12" is matched case-insensitively against sublocation
     * barcodes, and "P7" (field 3) later becomes the parcel id.
     */
    private void getParcelInfoOnQR(String strQRValue) {
        try {
            String tSublocId="";
            String subName="",tPickingZone="",tPickingLoc="";
            if (strQRValue != null && !strQRValue.equalsIgnoreCase("") &&
                    parcelQR.getText().toString().equalsIgnoreCase("")){

                if (!strQRValue.contains("~")) {
                    Toast.makeText(mContext, mContext.getString(R.string.scan_qrCode), Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] separateValue = strQRValue.split("~");
                String tBarcode=separateValue[0];
                try {
                    // Linear search with the first match winning; besides the name and id it
                    // collects the picking zone and picking location ids used by the lookups
                    // below.
                    for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
                        if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(tBarcode)) {
                            subName = AppUtil.systemMatrix.getSubLocations().get(i).getSubLocationName();
                            tSublocId=AppUtil.systemMatrix.getSubLocations().get(i).getId();
                            tPickingZone=AppUtil.systemMatrix.getSubLocations().get(i).getPickingZone();
                            tPickingLoc=AppUtil.systemMatrix.getSubLocations().get(i).getPickingLocation();
                            break;
                        }

                    }

                }catch (Exception x){
                    x.printStackTrace();
                }

                String tPZoneName="",tLocationName="";
                // look up the names of the picking zone and picking location
                try {
                    if (AppUtil.systemMatrix.getPickingZone() != null && AppUtil.systemMatrix.getPickingZone().size() > 0) {
                        for (int c = 0; c < AppUtil.systemMatrix.getPickingZone().size(); c++) {
                            if (AppUtil.systemMatrix.getPickingZone().get(c).getId().equalsIgnoreCase(tPickingZone)) {
                                // The zone is shown as "description , value"; if no zone or
                                // location id matches, the name stays "" and its display line is
                                // blank.
                                tPZoneName = AppUtil.systemMatrix.getPickingZone().get(c).getDescription() + " , " + AppUtil.systemMatrix.getPickingZone().get(c).getValue();
                                break;
                            }
                        }
                    }

                    if (AppUtil.systemMatrix.getPickingLocation() != null && AppUtil.systemMatrix.getPickingLocation().size() > 0) {
                        for (int a = 0; a < AppUtil.systemMatrix.getPickingLocation().size(); a++) {
                            if (AppUtil.systemMatrix.getPickingLocation().get(a).getId().equalsIgnoreCase(tPickingLoc)) {
                                tLocationName = AppUtil.systemMatrix.getPickingLocation().get(a).getDescription();
                                break;
                            }
                        }
                    }

                }catch (Exception x){
                    x.printStackTrace();
                }
                // if no subloc IDs is found regarding barcode
                if (subName.equalsIgnoreCase("") && tSublocId.equalsIgnoreCase("")) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title),
                                    mContext.getString(R.string.subloc_notfound));
                        }
                    });
                    return;
                }

                 parcelQR.setText(tBarcode+"\n"+subName+"\n"+tPZoneName+"\n"+tLocationName);
                 // The raw string is saved only after a successful match, which is what lets the
                 // remove button proceed.
                 tQRCodeValue=strQRValue;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(boolean isStatus) {
        // Recording "Removed" unblocks validate before auto-advance tries to leave the step.
        tAnswerValue = "Removed";
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, mContext.getString(R.string.remove_parcel_success), Toast.LENGTH_LONG).show();
            }
        });
        AppUtil.proceedWithAutoAdvanceAllTimes();
    }

    @Override
    public void onFail() {
        // "Not Removed" is also non-empty, so validate can pass after a failure; clearing the text
        // lets the user scan again.
        tAnswerValue = "Not Removed";
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.remove_parcel_fail));
                parcelQR.setText("");
            }
        });

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onNull() {

    }

    private void callForDataToUpload() {
        try {
           // Field 3 of the raw value is the parcel id, so the QR must have at least four
           // "~"-separated fields; with fewer, the index error is caught and no request is sent.
           String parcelId=tQRCodeValue.split("~")[3];

            if (AppUtil.isNetworkAvailable(mContext)) {
                try {
                    // The request is sent only when the network is up and the broker is flagged
                    // active; the result comes back through onSuccess or onFail on this instance.
                    if (AppUtil.isBrokerActive) {
                        new principle.suite.three.APICalls.RemoveParcel(
                                mContext, RemoveParcel.this, true,parcelId)
                                .execute();
                    } else {
                        brokerInactive();
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the broker-disconnected dialog on the UI thread, because this can be reached from a
     * non-UI callback path.
     */
    private void brokerInactive() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext,
                        mContext.getString(R.string.order_broker_disconnect_title),
                        mContext.getString(R.string.order_timeout));
            }
        });
    }

    private void buttonAbility(boolean isEnable){
    }

}
