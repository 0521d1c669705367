/*
 * Runs one check step in a task flow that pairs a parcel QR code with a confirming barcode scan
 * and reports the pairing to a server. Scans can come from a CipherLab broadcast, an M3 scanner
 * listener, a generic intent broadcast, or a BarCodeCheck event on EventBus. All of them go into
 * getParcelDataOnQR. That method is a two-phase state machine whose state lives in the text of the
 * two TextViews. The first scan is resolved against AppUtil.systemMatrix and shown. A second scan
 * that matches the first field of that QR builds an answer XML and starts the AddParcel API call,
 * whose callbacks either auto-advance the task or reset the screen. The caller is expected to run
 * execute first, which inflates the view and sets up the reader. validate or minimize later
 * releases the receivers and the EventBus subscription.
 */
package principle.suite.three.check.parcelPrinting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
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
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.AddParcelListener;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;


/**
 * Serves three roles: the CheckInterface step (execute, getView, validate, getAnswer, setLock,
 * minimize), the click handler for its own buttons, and the AddParcelListener that receives the
 * outcome of the upload.
 */
public class AddParcel implements CheckInterface, View.OnClickListener, AddParcelListener {

    private Context mContext;
    private CommonViewHandler viewHandler;
    /**
     * The answer value is set in two ways: from the fourth tilde field of a confirmed QR, or to
     * CLOSE_TOTE or REMOVAL_PARCEL by the buttons. validate, getAnswer and the uploaded XML all
     * read it.
     */
    private String tAnswerValue;
    private ImageView barcode_btn;
    private Button closeToteBtn;
    private Button removePrclBtn;
    /**
     * Its text doubles as phase state: empty means the next scan is read as a new parcel QR, and
     * non-empty means the next scan must confirm it.
     */
    private TextView parcelQR;
    /**
     * While this shows the addParcel_match string, getParcelDataOnQR ignores every scan, so
     * clearing it is what re-enables scanning.
     */
    private TextView locationBarcode;
    private String localIRTempValue = "";
    private Input input;
    private Answer answer;
    /**
     * The list that validate appends the answer to and then hands to input.setAnswer.
     */
    private ArrayList<Answer> answers;
    /**
     * Starts false and is only ever set to true by setLock; when true, the buttons and the
     * broadcast and M3 scan paths do nothing.
     */
    private boolean isLock;
    private int pickValue;
    Activity activity;
    private Barcode mBarcode;
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;
    /**
     * The full raw first-phase scan, kept so the confirming scan can be compared with its first
     * field and split again for the answer value.
     */
    private String tQRCodeValue;
    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;
    /**
     * These two button values are compared case-insensitively in getAnswer, which then records
     * answer type "2" with an empty tag instead of type "1".
     */
    private static final String CLOSE_TOTE = "Close Tote";
    private static final String REMOVAL_PARCEL = "Remove Parcel";
    Logger logger = LoggerFactory.getLogger(principle.suite.three.check.parcelPrinting.AddParcel.class);
    /**
     * Copy of the confirmed QR string that is sent as the Tag; getAnswer blanks it for the close
     * and remove outcomes.
     */
    private String tTagvalue;


    /**
     * The context is cast to Activity, so it must be one, or construction throws
     * ClassCastException. The isRegistered guard matters because EventBus throws if the same
     * subscriber registers twice.
     */
    public AddParcel(Context mContext) {
        this.mContext = mContext;
        activity = (Activity) mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    /**
     * Two-phase handling of one scanned value. Example: the first scan "A1~p~q~V" fills parcelQR
     * with "A1" plus its sub-location, zone and location. A later scan of " a1" trims to "a1" and
     * equals "A1" ignoring case, so tAnswerValue becomes "V" and the upload starts. Any other
     * second scan is treated as a mismatch and sends the flow back to phase one.
     */
    private void getParcelDataOnQR(String scanBarcode) {
        try {
            // Null or empty scans are dropped, and so is every scan while the match label is
            // shown, which blocks a second upload of the same pairing.
            if (scanBarcode != null && !scanBarcode.equalsIgnoreCase("") && !locationBarcode.getText().toString().trim().equalsIgnoreCase(mContext.getString(R.string.addParcel_match))) {
                if (parcelQR.getText().toString().equalsIgnoreCase("")) {
                    String barcode = "", subLocation = "", subLocId = "", zone = "", location = "";

                    // A first-phase scan without a tilde is rejected with a toast and leaves the
                    // state unchanged.
                    if (!scanBarcode.contains("~")) {
                        Toast.makeText(mContext, mContext.getString(R.string.scan_qrCode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first field is used for the lookup. For "A1~p~q~V" that field is
                    // "A1", and the remaining fields matter only at confirmation time.
                    String[] parcelcode = scanBarcode.split("~");
                    barcode = parcelcode[0];

                    // Only the first sub-location whose barcode matches, ignoring case, is used.
                    // Its picking zone and picking location ids are then resolved to display text
                    // in the nested searches.
                    try {
                        for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
                            if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(barcode)) {
                                subLocation = AppUtil.systemMatrix.getSubLocations().get(i).getSubLocationName();
                                subLocId = AppUtil.systemMatrix.getSubLocations().get(i).getId();
                                String pickingZoneId = AppUtil.systemMatrix.getSubLocations().get(i).getPickingZone();
                                String pickingLocationId = AppUtil.systemMatrix.getSubLocations().get(i).getPickingLocation();

                                // The zone text is built as description, then " , ", then value.
                                // With no matching zone id it stays empty, and the display keeps
                                // an empty line for it.
                                if (AppUtil.systemMatrix.getPickingZone() != null && AppUtil.systemMatrix.getPickingZone().size() > 0) {
                                    for (int k = 0; k < AppUtil.systemMatrix.getPickingZone().size(); k++) {
                                        if (AppUtil.systemMatrix.getPickingZone().get(k).getId().equalsIgnoreCase(pickingZoneId)) {
                                            zone = AppUtil.systemMatrix.getPickingZone().get(k).getDescription() + " , " + AppUtil.systemMatrix.getPickingZone().get(k).getValue();
                                            break;
                                        }
                                    }
                                }

                                if (AppUtil.systemMatrix.getPickingLocation() != null && AppUtil.systemMatrix.getPickingLocation().size() > 0) {
                                    for (int j = 0; j < AppUtil.systemMatrix.getPickingLocation().size(); j++) {
                                        if (AppUtil.systemMatrix.getPickingLocation().get(j).getId().equalsIgnoreCase(pickingLocationId)) {
                                            location = AppUtil.systemMatrix.getPickingLocation().get(j).getDescription();
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        zone = "";
                        location = "";
                        e.printStackTrace();
                    }

                    // When no sub-location matched, both fields are still empty. An error dialog
                    // is shown and parcelQR stays empty, so the next scan is again read as a
                    // first-phase QR.
                    if (subLocation.equalsIgnoreCase("") && subLocId.equalsIgnoreCase("")) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title), mContext.getString(R.string.subloc_notfound));
                            }
                        });
                        return;
                    }

                    // Four display lines: barcode, sub-location name, zone and location. The last
                    // two may be empty.
                    parcelQR.setText(barcode + "\n" + subLocation + "\n" + zone + "\n" + location);
                    tQRCodeValue = scanBarcode;
                    // Clears a leftover match or mismatch label so the next scan is handled as a
                    // confirmation.
                    locationBarcode.setText("");
                } else {
                    try {
                        String actualbarcode;
                        try {
                            // Takes the text before the first tilde of the stored QR. If the
                            // stored value is missing, the comparison runs against "" instead.
                            actualbarcode = tQRCodeValue.substring(0, tQRCodeValue.indexOf("~"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            actualbarcode = "";
                        }
                        if (actualbarcode.equalsIgnoreCase(scanBarcode.trim())) {
                            if (!locationBarcode.getText().toString().trim().equalsIgnoreCase(mContext.getString(R.string.addParcel_match))) {
                                String[] parcelcode = tQRCodeValue.split("~");
                                // The fourth tilde field becomes the answer value. A QR with fewer
                                // than four fields throws here, the outer catch swallows it, and
                                // no label change or upload happens.
                                tAnswerValue = parcelcode[3];
                                locationBarcode.setText(mContext.getString(R.string.addParcel_match));
                                locationBarcode.setTextColor(mContext.getResources().getColor(R.color.dark_green));
                                // The whole QR string, not just its first field, is what gets
                                // uploaded as the Tag.
                                tTagvalue = tQRCodeValue;
                                callForDataToUpload(tTagvalue);
                            }
                        } else {
                            // On a mismatch, parcelQR is emptied so the next scan starts phase one
                            // again. The alert's OK handler then clears the red label.
                            locationBarcode.setText(mContext.getString(R.string.addParcel_mismatch));
                            locationBarcode.setTextColor(mContext.getResources().getColor(R.color.red));
                            parcelQR.setText("");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomAlert alert = new CustomAlert(mContext, new CustomAlertListener() {
                                        @Override
                                        public void onOk() {
                                            locationBarcode.setText("");
                                        }
                                    }, mContext.getString(R.string.addParcel_mismatch), mContext.getString(R.string.parcel_mismatch_error), 0);
                                    // Touching outside the alert does not dismiss it.
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the answer XML and starts the server call. The uid and loop number come from the
     * StartTaskActivity's task manager; if reading them throws, both stay empty. This instance is
     * passed as the callback target, so the result arrives in onSuccess, onFail, onTimeOut or
     * onNull.
     */
    private void callForDataToUpload(String tagValue) {
        String answerXml = "";
        String loop = "";
        String uid = "";

        try {
            uid = ((StartTaskActivity)mContext).getTaskManager().getTasksession().getUid();
            loop = String.valueOf(((StartTaskActivity)mContext).getTaskManager().getLoopNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String notes = "";
            // A non-empty note is escaped into a Notes element; an empty note becomes a
            // self-closing <Notes />.
            if (!(answer.getNote().equalsIgnoreCase(""))) {
                notes = "<Notes>" + escapeXml(answer.getNote()) + "</Notes>";
            } else {
                notes = "<Notes />";
            }

            // The Tag and AnswerValue contents are escaped through escapeXml; for example a tag
            // "A&B~x" is written as "A&amp;B~x". If any part of this build throws, answerXml stays
            // "" and the call below still proceeds with it.
            answerXml = "<Answer checkid=\"" + input.getCheckId() + "\"" + " build=\"" + input.getBuildNo() +
                    "\"" + " ct=\"" + input.getCheckTypeId() + "\">" + "<Time>" + AppUtil.getCurrentDate() + "</Time>" +
                    "<Type>1</Type>" + "<Tag>" + escapeXml(tagValue) + "</Tag>" + "<Loop>" + loop + "</Loop>" + "<NCLevel>" +
                    answer.getNcLevel() + "</NCLevel>" + "<AnswerValue>" + escapeXml(tAnswerValue) + "</AnswerValue>" +
                    notes + "</Answer>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Needs both a network connection and AppUtil.isBrokerActive. Without a network only a
        // toast is shown; without the broker, brokerInactive shows a dialog. In both cases the
        // match label stays on screen.
        if (AppUtil.isNetworkAvailable(mContext)) {
            try {
                if (AppUtil.isBrokerActive) {
                    new principle.suite.three.APICalls.AddParcel(mContext, this, true, tagValue, uid, answerXml).execute();
                } else {
                    brokerInactive();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Releases the scanner hooks and the EventBus subscription without recording any answer.
     */
    @Override
    public void minimize() {
        unregisterReceiver();
        unregisterEventBus();
    }


    /**
     * Always returns true. It writes tAnswerValue into the answer and appends that answer to the
     * list. Calling it again appends the same object a second time.
     */
    @Override
    public boolean validate() {
        boolean isValidate = true;
        answer.setAnswerValue(tAnswerValue);
        answers.add(answer);
        input.setAnswer(answers);
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        return isValidate;
    }

    /**
     * Order matters here: input and answer must be set before getView, because getView calls
     * initViews(input) and setLock reads the answer. The reader is set up only after the view
     * exists. An existing first answer is reused; otherwise a new one is made but not yet attached
     * to input.
     */
    @Override
    public void execute(Input input, LinearLayout contentLayout) {
        this.input = input;
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<>();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        contentLayout.addView(getView());
        setupBarcodeReader();
    }


    /**
     * Reads input.getAnswer().get(0), so input must already hold an answer. For a fresh input that
     * happens only after validate has run. Close tote and remove parcel store type "2" with a
     * blank tag; a confirmed parcel stores type "1" with the QR tag.
     */
    @Override
    public ArrayList<Answer> getAnswer() {
        if (tAnswerValue.equalsIgnoreCase(CLOSE_TOTE) || tAnswerValue.equalsIgnoreCase(REMOVAL_PARCEL)) {
            tTagvalue = "";
            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(),
                    "2",
                    tTagvalue,
                    answer.getNote(),
                    input.getCheckId(),
                    input.getBuildNo(),
                    input.getCheckTypeId());
        } else {
            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(),
                    "1",
                    tTagvalue,
                    answer.getNote(),
                    input.getCheckId(),
                    input.getBuildNo(),
                    input.getCheckTypeId());
        }
        return input.getAnswer();
    }

    /**
     * Inflates the layout and binds the views and click handlers. It relies on input having been
     * assigned already, which execute does first.
     */
    @Override
    public View getView() {
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_parcel, null);
        view.setOnClickListener(this);

        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        barcode_btn = (ImageView) view.findViewById(R.id.barcode_btn);
        closeToteBtn = (Button) view.findViewById(R.id.close_tote_btn);
        removePrclBtn = (Button) view.findViewById(R.id.remove_prcl_btn);
        parcelQR = (TextView) view.findViewById(R.id.tv_parcel_qr);
        parcelQR.setMovementMethod(new ScrollingMovementMethod());
        locationBarcode = (TextView) view.findViewById(R.id.tv_location_bc);

        closeToteBtn.setOnClickListener(this);
        removePrclBtn.setOnClickListener(this);
        barcode_btn.setOnClickListener(this);
        initViews(input);

        return view;
    }


    /**
     * Hops to the UI thread because the handler touches views, while EventBus's default POSTING
     * mode delivers on whichever thread posted the event. Events with a null barcode are ignored.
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
     * Resets the tag on every view build. When a saved answer value exists and is not the literal
     * text "null", the lock is re-evaluated and the barcode button is enabled only if the step is
     * not locked. Failures are logged rather than thrown.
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
     * Locks the step when the input is fixed and already has a non-empty saved value, or when a
     * signature has been performed. No branch here unlocks it.
     */
    @Override
    public void setLock(Input input) {
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Restoring a saved answer only blanks the parcel display, so a restored step always begins at
     * phase one.
     */
    private void setAnswer() {
        try {
            parcelQR.setText("");
        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    /**
     * Both action buttons behave the same way. If a parcel is on screen, the user first confirms
     * discarding it; otherwise the value is set directly. Either way, setting the value is
     * followed by AppUtil.proceedWithAutoAdvanceAllTimes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_tote_btn:
                if (!isLock) {
                    try {
                        if (!parcelQR.getText().toString().equalsIgnoreCase("")) {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getString(R.string.parcel_info_discard))
                                    .setTitle("").setCancelable(true)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                tAnswerValue = CLOSE_TOTE;
                                                AppUtil.proceedWithAutoAdvanceAllTimes();
                                            } catch (Exception e) {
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
                                tAnswerValue = CLOSE_TOTE;
                                AppUtil.proceedWithAutoAdvanceAllTimes();
                            } catch (Exception e) {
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
                        if (!parcelQR.getText().toString().equalsIgnoreCase("")) {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getString(R.string.parcel_info_discard))
                                    .setTitle("").setCancelable(true)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                tAnswerValue = REMOVAL_PARCEL;
                                                AppUtil.proceedWithAutoAdvanceAllTimes();
                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                                tAnswerValue = REMOVAL_PARCEL;
                                AppUtil.proceedWithAutoAdvanceAllTimes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.barcode_btn:
                // These model checks must stay identical to those in setupBarcodeReader, since
                // mReaderManager and mBarcode are created only for these same models. Any other
                // device opens the camera scanner fragment.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    callScannerFragment();
                }
                break;
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, v);
                break;
        }
    }


    /**
     * Replaces R.id.container with the scanner fragment and adds it to the back stack under its
     * TAG, so Back returns to this step. The context must be a BaseActivity.
     */
    private void callScannerFragment() {
        Fragment fragment = Fragment.instantiate(mContext, SimpleScannerFragment.TAG);
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, SimpleScannerFragment.TAG).addToBackStack(SimpleScannerFragment.TAG).commit();
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered. That case is logged, which lets this method run safely on every device branch
     * and more than once.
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


    /**
     * One receiver serves two sources: the three CipherLab actions, and the generic action named
     * by the activity_intent_filter_action resource. The data extra key differs between them.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the step is locked, every broadcast is ignored, including the CipherLab
            // service-connected setup.
            if (isLock) {
                return;
            }
            // When the CipherLab service connects, the current output configuration is read, its
            // auto-enter character is turned off, and the configuration is written back. Reading
            // first keeps the reader's other output settings unchanged.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    ReaderOutputConfiguration readerOutConf = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(readerOutConf);
                    readerOutConf.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(readerOutConf);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                try {
                    String value = intent.getStringExtra("Decoder_Data");
                    getParcelDataOnQR(value);
                } catch (Exception e) {
                    Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String value = intent.getStringExtra("Decoder_Data");
                    getParcelDataOnQR(value);
                } catch (Exception e) {
                    Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                // Received a barcode scan
                try {
                    // A missing data extra causes the trim call to throw, and the catch just
                    // prints it.
                    String barcode = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    getParcelDataOnQR(barcode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Chooses one of three scan sources by device model. CipherLab models get a broadcast
     * receiver; the M3 model gets a listener on BarcodeManager; everything else gets a receiver
     * for the generic intent action. Setup errors surface only as a toast.
     */
    public void setupBarcodeReader() {
        try {
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                mReaderManager = ReaderManager.InitInstance(mContext);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // From Android 13 the flag overload is used, and the receiver is marked exported
                // so broadcasts from the separate scanner service can reach it.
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
                        // Every literal "null" substring is removed from the decoded text before
                        // parsing.
                        s = s.replace("null", "");
                        getParcelDataOnQR(s);
                    }

                    @Override
                    public void onGetSymbology(int i, int i1) {

                    }
                };
                mBarcodeManager.addListener(mBarcodeListener);
            } else {
                // Unregister the receiver to avoid duplicate registrations
                unregisterReceiver();

                // The default category is added along with the action so that the incoming
                // broadcast matches this filter.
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
            Toast.makeText(mContext, "initializing exception " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Three outcomes. When the parcel was added, a toast is shown and the task auto-advances; the
     * labels are not cleared. When the weight limit is exceeded, and on any other rejection, an
     * error dialog is shown and both labels are cleared, so the next scan starts over at phase
     * one.
     */
    @Override
    public void onSuccess(boolean isAdded, boolean weightExceeded) {
        if (isAdded) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.parcel_success), Toast.LENGTH_LONG).show();
                }
            });
            AppUtil.proceedWithAutoAdvanceAllTimes();
        } else if (!isAdded && weightExceeded) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showErrorDialog(mContext, mContext.getString(R.string.weight_exceeded_title), mContext.getString(R.string.weight_exceeded_msg));
                    parcelQR.setText("");
                    locationBarcode.setText("");
                }
            });
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showErrorDialog(mContext, mContext.getString(R.string.add_parcel_error), mContext.getString(R.string.add_parcel_error_msg));
                    parcelQR.setText("");
                    locationBarcode.setText("");
                }
            });
        }
    }

    /**
     * No reaction: the match label stays, so further scans remain ignored.
     */
    @Override
    public void onTimeOut() {

    }

    /**
     * Same reset as a rejected add: error dialog, then both labels cleared so scanning starts
     * over.
     */
    @Override
    public void onFail() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.add_parcel_error), mContext.getString(R.string.add_parcel_error_msg));
                parcelQR.setText("");
                locationBarcode.setText("");
            }
        });
    }

    /**
     * No reaction: the match label stays, so further scans remain ignored.
     */
    @Override
    public void onNull() {

    }

    /**
     * Shows the disconnect dialog only and does not clear the labels.
     */
    private void brokerInactive() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext.getString(R.string.order_timeout));
            }
        });
    }

    private void setResultText(String localIRTempValue, String value) {
    }

    /**
     * TextUtils.htmlEncode escapes <, >, &, double quote and apostrophe. A null value is returned
     * as null and is then concatenated into the XML as the text "null".
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private void buttonAbility(boolean flag) {
    }
}
