/*
 * Runs one check step in which the user scans a pallet code, sends it to a ship-pallet API call
 * and records the outcome. The host calls execute, which takes the input's stored answer or
 * creates one, inflates the view and chooses a scanner integration. Scans arrive through a
 * broadcast receiver, an M3 listener or a BarCodeCheck event. All three feed getParcelInfoOnQR,
 * which fills the code field only while it is empty. The ship button starts the upload, and the
 * listener callbacks set tAnswerValue to "Y" or "N"; validate requires that value before it stores
 * the answer. EventBus is registered in the constructor and released by minimize or a successful
 * validate.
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
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.ShipPalletListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Serves three roles: a CheckInterface for the host screen, the click listener for its own
 * buttons, and the ShipPalletListener that receives the API call's outcome.
 */
public class ShipPallet implements CheckInterface , View.OnClickListener,ShipPalletListener {

    Logger logger = LoggerFactory.getLogger(RemovePallet.class);

    private Context mContext;
    /**
     * Once true, scanner broadcasts and M3 scans are dropped, the ship button does nothing and the
     * restored buttons are disabled. Only setLock assigns it, and only ever to true.
     */
    private boolean isLock;
    private Input input;
    private Product product;
    private Answer answer;
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    private ImageView barcode_btn;
    private TextView parcelQR;
    private Button shipPalletBtn;
    /**
     * Holds the trimmed scanned code. It is passed to the API task and written as the answer tag
     * in getAnswer.
     */
    private String tQRCodeValue;
    Activity activity;
    /**
     * Stays "" until a result is known. It becomes "Y" after a successful ship call, "N" after a
     * failure, or the saved value when an answer is restored. validate refuses to pass while it is
     * empty.
     */
    private String tAnswerValue;
    private String tTagvalue;

    /**
     * The isRegistered guard means a second construction path never attempts to register the same
     * instance twice.
     */
    public ShipPallet(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        tAnswerValue = "";
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    // Resolves the scanned label against the system matrix sub-locations, zones and locations.
    private void getParcelInfoOnQROld(final String aQRCodeValue) {
        // The outer catch swallows everything, including a null parcelQR if a scan arrives before
        // getView has run.
        try {
            if (aQRCodeValue != null) {
                if (!aQRCodeValue.equalsIgnoreCase("")) {
                    // Only the first scan is taken; later scans are ignored until the field is
                    // cleared again.
                    if (parcelQR.getText().toString().equalsIgnoreCase("")) {
                        String _labelValue = "";
                        String _subLocName = "";
                        String _subLocId = "";
                        String _zoneName = "";
                        String _locName = "";
                        // The label is the text before the first tilde, so "P1~x" gives "P1". A
                        // value without a tilde only shows a toast and leaves the field empty.
                        if (aQRCodeValue.contains("~")) {
                            _labelValue = aQRCodeValue.split("~")[0];
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.scan_qrCode), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Compares barcodes case-insensitively across the sub-locations, and
                            // the first match wins. Zone and location ids from that entry are then
                            // looked up in their own lists.
                            for (int j = 0; j < AppUtil.systemMatrix.getSubLocations().size(); j++) {
                                if (AppUtil.systemMatrix.getSubLocations().get(j).getBarcode().equalsIgnoreCase(_labelValue)) {
                                    _subLocName = AppUtil.systemMatrix.getSubLocations().get(j).getSubLocationName();
                                    _subLocId = AppUtil.systemMatrix.getSubLocations().get(j).getId();
                                    String pickingZoneString = AppUtil.systemMatrix.getSubLocations().get(j).getPickingZone();
                                    String pickingLocString = AppUtil.systemMatrix.getSubLocations().get(j).getPickingLocation();

                                    if (AppUtil.systemMatrix.getPickingZone() != null && AppUtil.systemMatrix.getPickingZone().size() > 0) {
                                        for (int i = 0; i < AppUtil.systemMatrix.getPickingZone().size(); i++) {
                                            if (AppUtil.systemMatrix.getPickingZone().get(i).getId().equalsIgnoreCase(pickingZoneString)) {
                                                // The zone text combines description and value,
                                                // while the location text uses the description
                                                // alone.
                                                _zoneName = AppUtil.systemMatrix.getPickingZone().get(i).getDescription() + " , " + AppUtil.systemMatrix.getPickingZone().get(i).getValue();
                                                break;
                                            }
                                        }
                                    }
                                    if (AppUtil.systemMatrix.getPickingLocation() != null && AppUtil.systemMatrix.getPickingLocation().size() > 0) {
                                        for (int i = 0; i < AppUtil.systemMatrix.getPickingLocation().size(); i++) {
                                            if (AppUtil.systemMatrix.getPickingLocation().get(i).getId().equalsIgnoreCase(pickingLocString)) {
                                                _locName = AppUtil.systemMatrix.getPickingLocation().get(i).getDescription();
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }

                            }

                        } catch (Exception e) {
                            // A lookup failure leaves the names empty, so the not-found dialog
                            // below then fires.
                            e.printStackTrace();
                        }

                        // With no matching sub-location, the dialog is posted to the UI thread and
                        // the field stays empty, ready for another scan.
                        if (_subLocName.equalsIgnoreCase("") && _subLocId.equalsIgnoreCase("")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title), mContext.getString(R.string.subloc_notfound));
                                }
                            });
                            return;
                        }
                        // Shows four lines: label, sub-location, zone and location. tQRCodeValue
                        // keeps the full raw value, including the part after the tilde.
                        parcelQR.setText(_labelValue + "\n" + _subLocName + "\n"
                                + _zoneName
                                + "\n" + _locName);
                        tQRCodeValue = aQRCodeValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the code as scanned, with no lookup. The trim happens after the empty check, so a
     * value of only spaces writes "" and leaves the field open to the next scan.
     */
    private void getParcelInfoOnQR(String aQRCodeValue) {
        try {
            if (aQRCodeValue != null) {
                if (!aQRCodeValue.equalsIgnoreCase("")) {
                    if (parcelQR.getText().toString().equalsIgnoreCase("")) {
                        aQRCodeValue = aQRCodeValue.trim();
                        parcelQR.setText(aQRCodeValue);
                        tQRCodeValue = aQRCodeValue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs both network and an active broker; otherwise a toast or the broker dialog is shown.
     * The task gets this object as its listener, and its outcome comes back through onSuccess or
     * onFail.
     */
    private void callForDataToUpload() {

        try {
            if (AppUtil.isNetworkAvailable(mContext)) {
                try {
                    if(AppUtil.isBrokerActive) {
                        principle.suite.three.APICalls.pallet.ShipPallet task = new principle.suite.three.APICalls.pallet.ShipPallet(mContext, this, true,tQRCodeValue);
                        task.execute();
                    }else{
                        brokerInactive();
                    }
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

    /**
     * Posted with runOnUiThread because a dialog has to be built on the main thread.
     */
    private void brokerInactive() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext.getString(R.string.order_timeout));
            }
        });
    }
    private void buttonAbility(boolean isEnable) {
    }

    @Override
    public void minimize() {
        unregisterReceiver();
        unregisterEventBus() ;
    }

    @Override
    public boolean validate() {
        boolean tag = false;
        if (input.isMandatory() && parcelQR.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                    mContext.getString(R.string.scan_dmc), mContext, 0);
        } else {
            if (tAnswerValue.length() == 0) {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                        mContext.getString(R.string.ship_pallet_msg), mContext, 0);
            } else {
                // On success the value is copied into the answer and the list is handed to the
                // input, and then scanner and EventBus hooks are released.
                tag = true;
                answer.setAnswerValue(tAnswerValue);
                answers.add(answer);
                input.setAnswer(answers);
                unregisterReceiver();
                EventBus.getDefault().unregister(this);
            }


        }

        return tag;
    }

    @Override
    public void execute(Input input, LinearLayout parent) {
        this.input = input;

        // Reuses the first stored answer, so a revisited check shows its earlier result; otherwise
        // it starts a fresh answer and list.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<>();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        parent.addView(getView());
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Reads get(0), so at least one answer must already be in the input's list. The method
        // rewrites that answer with the current date, "1", the scanned code as tag, the existing
        // note and the check ids.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", tQRCodeValue, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        View barcodeView;
        // onEvent relies on this field to reach the UI thread, so it is only usable after getView.
        activity = (Activity) mContext;
        barcodeView = LayoutInflater.from(mContext).inflate(R.layout.pallet_ship, null);
        barcodeView.setOnClickListener(this);
        Utils.hideKeyboard(activity, barcodeView);
        viewHandler.onGetView(barcodeView);
        barcode_btn = (ImageView) barcodeView.findViewById(R.id.barcode_btn);
        shipPalletBtn = (Button) barcodeView.findViewById(R.id.ship_pallet_btn);
        parcelQR = (TextView) barcodeView.findViewById(R.id.parcel_qr_tv);
        // Lets the multi-line code text scroll inside its own box.
        parcelQR.setMovementMethod(new ScrollingMovementMethod());
        shipPalletBtn.setOnClickListener(this);
        barcode_btn.setOnClickListener(this);
        initViews(input);
        return barcodeView;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (check.getBarCode() != null) {
                    getParcelInfoOnQR(check.getBarCode());
                }
            }
        });
    }


    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            buttonAbility(false);
            // Restores only when a saved value exists and is not the literal text "null". The
            // button states then follow isLock.
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                setLock(input);
                setAnswer();
                if (isLock) {
                    barcode_btn.setEnabled(false);
                    shipPalletBtn.setEnabled(false);
                } else {
                    barcode_btn.setEnabled(true);
                    shipPalletBtn.setEnabled(true);
                }
            }
        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void setLock(Input input) {
        // Locks when the input is fixed and already holds a non-empty answer, or when a signature
        // has been performed.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private void setAnswer() {
        try {
            // The answer value is the shipped flag (Y or N); the scanned pallet code is the tag.
            tAnswerValue = answer.getAnswerValue();
            tQRCodeValue = answer.getTag();
            parcelQR.setText(tQRCodeValue != null ? tQRCodeValue : "");
        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, v);
                break;
            case R.id.barcode_btn:
                // The model tests must match setupBarcodeReader, because mReaderManager and
                // mBarcode are only created in the branch for the same model. Other devices fall
                // back to the camera scanner fragment.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    callScannerFragment();
                }
                break;
            case R.id.ship_pallet_btn:
                // A locked check ignores the button. An empty field shows a toast instead of
                // calling the API.
                if (!isLock) {
                    try {
                        if (parcelQR.getText().toString().trim().length() > 0) {
                            callForDataToUpload();
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, mContext.getString(R.string.scan_dmc), Toast.LENGTH_SHORT).show();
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

    /**
     * Replaces the main container with the scanner fragment and adds it to the back stack, so Back
     * returns to this check.
     */
    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(mContext, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG).commit();
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered, as on the M3 path. That exception is caught and logged.
     */
    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                mContext.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException ex) {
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

    // Chooses the scanner integration by device model: CipherLab reader, M3 scanner library, or intent output.
    public void setupBarcodeReader() {
        try {
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                // The CipherLab path listens for the service-connected signal and for both
                // decoded-data actions.
                mReaderManager = ReaderManager.InitInstance(mContext);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // From Android 13 a runtime receiver must declare whether it is exported. It is
                // exported here because the data comes from another app's broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(barcodeReceiver, mIntentFilter);
                }

            } else if (Build.MODEL.equals("M3SM10")) {
                mBarcode = new Barcode(mContext);
                mBarcodeManager = new BarcodeManager(mContext);
                mBarcode.setScanner(true);
                // Locked checks drop the scan. Every occurrence of the text "null" is removed
                // before use, so "nullP1" becomes "P1".
                mBarcodeListener = new BarcodeListener() {
                    @Override
                    public void onBarcode(String barcodeReader) {
                        if (isLock) return;
                        String str = barcodeReader;
                        str = str.replace("null", "");
                        getParcelInfoOnQR(str);
                    }

                    @Override
                    public void onGetSymbology(int s1, int s2) {
                    }

                };

                mBarcodeManager.addListener(mBarcodeListener);
            } else {
                // Unregisters first, so calling setup again does not leave the same receiver
                // registered twice.
                unregisterReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(barcodeReceiver, filter);
                }
                // The action and data key come from string resources, so they must match the
                // configuration that AppUtil applies here.
                AppUtil.setIntentOutputPluginConfiguration(mContext);
            }
        } catch (Exception e) {
            // A setup failure only shows a toast, and scans from this device will then not arrive.
            Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
        }
    }

    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The lock check comes first, so a locked check also skips the output configuration
            // step.
            if (isLock) return;
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    // Reads the reader's current output settings, turns off the automatic enter
                    // character and writes them back, so decoded data arrives without a trailing
                    // enter.
                    ReaderOutputConfiguration ReaderOutputConfiguration = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(ReaderOutputConfiguration);
                    ReaderOutputConfiguration.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(ReaderOutputConfiguration);
                }

            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
                    || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String str = intent.getStringExtra("Decoder_Data");
                    getParcelInfoOnQR(str);
                } catch (Exception e) {
                    Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                    try {
                        // A missing data extra makes trim throw a NullPointerException, which the
                        // catch absorbs and so nothing is filled.
                        String str = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                        getParcelInfoOnQR(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Each field is created only in its model's branch of setupBarcodeReader, and the rest stay
     * null. The null checks in unregisterReceiver depend on that.
     */
    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;
    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;

    @Override
    public void onSuccess(String success,boolean  isSuccess) {
        if(isSuccess) {
            tAnswerValue = "Y";
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.ship_pallet_success), Toast.LENGTH_LONG).show();
                }
            });
            AppUtil.proceedWithAutoAdvanceAllTimes();
        }else{
            tAnswerValue = "N";
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.ship_pallet_fail));
                    parcelQR.setText("");
                }
            });
        }
    }

    @Override
    public void onFail() {
        tAnswerValue = "N";
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.ship_pallet_fail));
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
}
