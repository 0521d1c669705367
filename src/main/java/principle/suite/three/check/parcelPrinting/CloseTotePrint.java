/*
 * Runs a check step in which the user scans a sub-location barcode, retrieves a label for it
 * through a server call, prints that label through a printer-connection dialog, and then creates a
 * manifest, cancels the consignment or removes the parcel. The text on the main button (retrieve
 * label, print label, create manifest) serves as the step's state, and the click handler, the scan
 * handler and the server callbacks all read or set it. Scans from a CipherLab reader broadcast, an
 * M3 listener, a generic intent action or an EventBus BarCodeCheck event all end up in
 * getLocBarcode. Label data from a successful retrieval is saved under the CT_ preference keys, so
 * that execute can restore it later, and it is cleared when the flow ends. execute must run before
 * the other calls, and validate writes the answer and removes every scan source.
 */
package principle.suite.three.check.parcelPrinting;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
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

import principle.suite.three.APICalls.CancelConsignment;
import principle.suite.three.APICalls.ManifestParcels;
import principle.suite.three.R;
import principle.suite.three.activity.BaseActivity;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CancelConsignmentListener;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.CloseTotePrintListener;
import principle.suite.three.interfaces.ManifestParcelsListener;
import principle.suite.three.listners.PrinterListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;
import principle.suite.three.utils.printer.PrinterConnectionDialog;

public class CloseTotePrint implements CheckInterface, CloseTotePrintListener, View.OnClickListener, PrinterListener, CancelConsignmentListener, ManifestParcelsListener {

    Logger logger = LoggerFactory.getLogger(CloseTotePrint.class);
    /**
     * Stored in tAnswerValue when Remove Parcel is pressed, and then written as the answer value;
     * it also lets validate skip the mandatory-scan check.
     */
    private static final String REMOVE_PRCL = "Remove Parcel";
    /**
     * Answer value that setAnswer treats as "print checkbox ticked".
     */
    private static final String CHECKED = "Y";
    private static final String NOT_CHECKED = "N";
    private Context mContext;
    private TextView locationBarCodeTV;
    private Button printData,cancelConsignmentbtn,removeParcelBtn, print;
    /**
     * Set only by setLock. While true, the main button does nothing and the broadcast and M3 scan
     * paths drop barcodes.
     */
    private boolean isLock;
    private Input input;
    private Answer answer;
    /**
     * List that validate hands to input.setAnswer.
     */
    private ArrayList<Answer> answers ;
    private CommonViewHandler viewHandler;
    private TextView printId;
    /**
     * Empty until Remove Parcel sets it to REMOVE_PRCL; validate chooses its answer branch from
     * it.
     */
    private String tAnswerValue;
    private ImageView barcode_btn;
    /**
     * storeBC holds the trimmed last scanned barcode and storename the matched sub-location name;
     * both are passed to the label retrieval call.
     */
    private String storeBC,storename;
    private ReaderManager mReaderManager;
    private IntentFilter mIntentFilter;
    private ProgressDialog progressDialog;
    /**
     * Filled by the label onSuccess, either from the server call or from preferences in execute.
     * dmc must be non-empty before a manifest or a cancellation can be requested.
     */
    private String zplCode , dmc, marginTop, marginLeft;
    /**
     * Set together in the callbacks: a retrieved label blocks Remove Parcel and reports abort as
     * not allowed; a finished or failed manifest or cancel allows abort again.
     */
    private boolean labelRetrieved, allowAbort;
    /**
     * These type strings are compared case-insensitively in onSuccess and onFail to tell which
     * server call replied.
     */
    public static final String CLOSE_TOTE_PRINT = "close_tote_print";
    public static final String CANCEL_CONSIGNMENT = "cancel_consignment";
    public static final String MANIFEST_PARCELS = "manifest_parcels";
    private Activity activity;
    /**
     * Tag under which the printer dialog is looked up, so a second tap does not open a second
     * dialog while one is showing.
     */
    private static final String DIALOG_PRINTER_CONNECT_TAG = "printer_connect";
    private Barcode mBarcode;
    private BarcodeListener mBarcodeListener;
    private BarcodeManager mBarcodeManager;
    private CheckBox print_checkbox, associatedPtr_checkbox;
    /**
     * The two toggles follow the confirmed state of the associated-printer and print checkboxes;
     * printInProcess keeps repeated print taps from starting more than one print within two
     * seconds.
     */
    private boolean aDCheckBoxToggle, ctScheckBoxToggle, printInProcess;

    /**
     * Calls minimize first to drop any earlier receiver and EventBus registration, then registers
     * with EventBus so BarCodeCheck events reach onEvent.
     */
    public CloseTotePrint(Context context) {
        this.mContext = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        tAnswerValue = "";
        labelRetrieved = false;
        allowAbort = true;
        printInProcess = false;
        minimize();
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Restores the activity's Bluetooth timeout handling and removes this object as a scan
     * receiver, M3 listener and EventBus subscriber. Any exception is caught, so it can be called
     * when nothing is registered.
     */
    @Override
    public void minimize() {
        AppUtil.handleBluetoothTimeout((Activity) mContext);
       try {
           unregisterReceiver();
           unregisterEventBus();
       } catch (Exception e) {
           e.printStackTrace();
           addLogs(e);
       }
    }

    /**
     * Inflates the layout, binds the widgets and wires the checkboxes and buttons. It then applies
     * the lock state, cancels the Bluetooth timeout, asks for Bluetooth and location permission
     * and returns the view. It reads the input field, so execute must have set it first.
     */
    @Override
    public View getView() {
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext ).inflate(R.layout.close_tote_print, null);
        Utils.hideKeyboard(((Activity) mContext), view);
        viewHandler.onGetView(view);

        locationBarCodeTV = view.findViewById(R.id.location_barcode_tv);
        printData = view.findViewById(R.id.print_data);
        removeParcelBtn = view.findViewById(R.id.remove_prcl_btn);
        cancelConsignmentbtn = view.findViewById(R.id.cncl_consignment_btn);
        print_checkbox = view.findViewById(R.id.print_checkBox);
        associatedPtr_checkbox = view.findViewById(R.id.asso_print_checkBox);

        locationBarCodeTV.setMovementMethod(new ScrollingMovementMethod());
        barcode_btn = view.findViewById(R.id.barcode_btn);

        // The toggles start from the layout's initial checked state. The click listeners below
        // test these toggles rather than isChecked, because a CheckBox has already flipped itself
        // by the time its OnClickListener runs.
        if (associatedPtr_checkbox.isChecked()) {
            aDCheckBoxToggle = true;
        } else {
            aDCheckBoxToggle = false;
        }

        if (print_checkbox.isChecked()) {
            ctScheckBoxToggle = true;
        } else {
            ctScheckBoxToggle = false;
        }

        // When a printer is associated, a tap asks for confirmation to disassociate. Yes unticks
        // the box and opens printer selection, whose result comes back through
        // associationComplete. When no printer is associated, a tap just ticks the box.
        associatedPtr_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (aDCheckBoxToggle) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.disassociated_printer))
                            .setTitle("")
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                associatedPtr_checkbox.setChecked(false);
                                                aDCheckBoxToggle = false;
                                                showSearchPrintersScreen();
                                            } catch (Exception e) {
                                                addLogs(e);
                                            }
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                    // The tap already unticked the box. show() returns at once, so this line ticks
                    // the box again before the user answers, and only Yes clears it.
                    associatedPtr_checkbox.setChecked(true);

                } else {
                    associatedPtr_checkbox.setChecked(true);
                    aDCheckBoxToggle = true;
                }
            }
        });

        print_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Turning the box on needs confirmation. The box is forced back off below and only
                // "Yes" sets it and, once a label is retrieved, switches the main button to "create
                // manifest". Turning it off needs no confirmation and switches the button back to
                // "print label", or "retrieve label" while no label has been retrieved.
                if (!ctScheckBoxToggle) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.ct_shipment))
                            .setTitle("")
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                print_checkbox.setChecked(true);
                                                ctScheckBoxToggle = true;
                                                if (labelRetrieved) {
                                                    printData.setText(mContext.getString(R.string.create_manifest));
                                                }
                                            } catch (Exception e) {
                                                addLogs(e);
                                            }
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                    print_checkbox.setChecked(false);

                } else {
                    print_checkbox.setChecked(false);
                    ctScheckBoxToggle = false;
                    printData.setText(mContext.getString(labelRetrieved ? R.string.print_label : R.string.retrieve_label));
                }
            }
        });

        // When a printer id is stored, it is shown on a second line under the checkbox text.
        if (!Utils.getStringFromPref(mContext, "LABEL_PRINTER_ID").isEmpty()) {
            associatedPtr_checkbox.setText("Associated Printer" + "\n" + Utils.getStringFromPref(mContext, "LABEL_PRINTER_ID"));
        } else {
            associatedPtr_checkbox.setText("Associated Printer");
        }

        barcode_btn.setOnClickListener(this);
        printData.setOnClickListener(this);
        removeParcelBtn.setOnClickListener(this);
        cancelConsignmentbtn.setOnClickListener(this);

        // The lock state must already be set by setLock, because initViews and setAnswer depend on
        // it.
        initViews(input);
        AppUtil.cancelBluetoothTimeout();
        enableBT(view);

        try {
            // Permission is requested only when both fine and coarse location are denied; request
            // code 1 goes to the activity's result handler.
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addLogs(e);
        }
        return view;
    }

    /**
     * Opens the printer dialog in selection-only mode, which associates a printer without
     * printing. If a dialog with the same tag already exists, nothing is shown.
     */
    private void showSearchPrintersScreen() {
        try {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            PrinterConnectionDialog printerConnectionDialog = (PrinterConnectionDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_PRINTER_CONNECT_TAG);
            if (printerConnectionDialog == null) {
                printerConnectionDialog = new PrinterConnectionDialog();
                printerConnectionDialog.setContext(mContext);
                printerConnectionDialog.setPrinterListener(this);
                printerConnectionDialog.printerSelectionOnly();
                printerConnectionDialog.show(ft, DIALOG_PRINTER_CONNECT_TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addLogs(e);
        }
    }

    /**
     * Resolves a scanned barcode to a sub-location and shows it. The first sub-location whose
     * barcode matches case-insensitively wins, and its picking zone and picking location ids are
     * then resolved to descriptions from the system matrix.
     */
    private void getLocBarcode(String barcode) {
        // Scanning is refused only while the button reads "print label", so the location cannot
        // change under a label that has been retrieved but not printed.
        if (this.printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.print_label))) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "Can't scan after label retrieved", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // storeBC is replaced before the lookup, so an unmatched scan still overwrites it
                // even though the shown location text stays unchanged.
                storeBC = barcode;
                storeBC = storeBC.trim();
                storename = "";
                String subLocID = "";
                String pickingZoneDes = "", pickingLocDesc = "";

                try{
                    // Example: a scan of "AB12 " is trimmed to "AB12", and it matches a
                    // sub-location whose barcode is "ab12".
                    for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
                    if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(storeBC)) {
                        storename = AppUtil.systemMatrix.getSubLocations().get(i).getSubLocationName();
                        subLocID = AppUtil.systemMatrix.getSubLocations().get(i).getId();

                        String pickingZoneId = AppUtil.systemMatrix.getSubLocations().get(i).getPickingZone();
                        String pickingLocation = AppUtil.systemMatrix.getSubLocations().get(i).getPickingLocation();
                        if (AppUtil.systemMatrix.getPickingZone() != null && AppUtil.systemMatrix.getPickingZone().size() > 0) {
                            for (int k = 0; k < AppUtil.systemMatrix.getPickingZone().size(); k++) {
                                if (AppUtil.systemMatrix.getPickingZone().get(k).getId().equalsIgnoreCase(pickingZoneId)) {
                                    // Zone text is description, " , ", then value; for example
                                    // description "Zone A" with value "3" gives "Zone A , 3".
                                    pickingZoneDes = AppUtil.systemMatrix.getPickingZone().get(k).getDescription() + " , " + AppUtil.systemMatrix.getPickingZone().get(k).getValue();
                                    break;
                                }

                            }
                        }

                        if (AppUtil.systemMatrix.getPickingLocation() != null && AppUtil.systemMatrix.getPickingLocation().size() > 0) {
                            for (int k = 0; k < AppUtil.systemMatrix.getPickingLocation().size(); k++) {
                                if (AppUtil.systemMatrix.getPickingLocation().get(k).getId().equalsIgnoreCase(pickingLocation)) {
                                    pickingLocDesc = AppUtil.systemMatrix.getPickingLocation().get(k).getDescription();
                                    break;
                                }
                            }
                        }

                        // Stops at the first matching sub-location; later entries with the same
                        // barcode are never read.
                        break;
                    }
                }
                } catch (Exception e){
                    // Whatever was found before the exception is kept; if neither name nor id was
                    // set, the not-found dialog follows.
                    e.printStackTrace();
                    addLogs(e);
                }


                // The barcode counts as unknown only when both the name and the id stayed empty.
                if (storename.equalsIgnoreCase("") && subLocID.equalsIgnoreCase("")) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title), mContext.getString(R.string.subloc_notfound));
                        }
                    });

                } else {

                    // Four lines: barcode, sub-location name, zone text, location description. The
                    // last two are empty when their ids did not resolve.
                    locationBarCodeTV.setText(storeBC + "\n" + storename + "\n" + pickingZoneDes+"\n"+pickingLocDesc);

                }
            }
        });
    }

    /**
     * Asks the system to switch Bluetooth on when it is off, with request code 1.
     * getDefaultAdapter returns null on a device without Bluetooth, and the resulting exception is
     * caught and logged.
     */
    public void enableBT(View convertView) {
        try {
            final int REQUEST_ENABLE_BT = 1;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addLogs(e);
        }
    }

    @Override
    public void setLock(Input input) {
        // Locks when a fixed input already holds an answer value, or when a signature has been
        // performed. It never sets isLock back to false, and it needs answer to be set first,
        // which execute does.
        if (input.isFixed() && !answer.getAnswerValue().equals(""))
            isLock = true;
        else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        // Only a stored "Y" ticks the print checkbox. Any other value leaves the layout's default
        // state.
        if (this.answer.getAnswerValue().equals(CHECKED)) {
            print_checkbox.setChecked(true);
        }
    }

    /**
     * Lets the shared view handler set up its common views using the lock state, then restores the
     * checkbox from the saved answer. An exception here is logged and the rest of the method is
     * skipped.
     */
    public void initViews(Input input) {
        try {
            this.viewHandler.iniViews(input, this.isLock);
            input.getMetaData();

            if (this.isLock) {
                setAnswer();
                print.setEnabled(false);
            } else {
                setAnswer();
                print.setEnabled(true);
            }


        } catch (Exception ex) {
            Log.e("YesNo", "Exception: " + ex.getMessage());
            addLogs(ex);
        }
    }

    @Override
    public boolean validate() {
        // Example: for a mandatory input with nothing scanned and Remove Parcel not pressed, a
        // dialog is shown and false is returned, so the step does not complete.
        if (this.input.isMandatory() && this.locationBarCodeTV.getText().toString().equalsIgnoreCase("") && !this.tAnswerValue.equalsIgnoreCase(REMOVE_PRCL)) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", this.mContext.getString(R.string.scan_barcode_mn), this.mContext, 0);
            return false;
        }
        // Remove Parcel stores REMOVE_PRCL. Otherwise the answer is "Y" or "N" depending on
        // whether the print checkbox is ticked.
        if(this.tAnswerValue.equalsIgnoreCase(REMOVE_PRCL)){
            this.answer.setAnswerValue(tAnswerValue);
            this.answers.add(this.answer);
            this.input.setAnswer(this.answers);
        } else{
            this.answer.setAnswerValue(print_checkbox.isChecked() ? "Y" : "N");
            this.answers.add(this.answer);
            this.input.setAnswer(this.answers);
        }
        // Once the answer is stored, every scan source and the EventBus subscription are removed,
        // so scans no longer reach this step.
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
        AppUtil.handleBluetoothTimeout((Activity) mContext);
        return true;
    }

    /**
     * Order matters here. input and answer are set before setLock reads them, the view is built
     * before the barcode reader can deliver into it, and the restore step runs last because it
     * writes to the views.
     */
    @Override
    public void execute(Input input, LinearLayout answerLayout) {
        this.input = input;

        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            // The first saved answer is reused; when none exists, a new empty Answer is used.
            this.answer = this.input.getAnswer().get(0);
        } else {
            this.answer = new Answer();
        }

        viewHandler.setAnswer(answer);
        this.setLock(input);
        answerLayout.addView(this.getView());
        setupBarcodeReader();
        try {
            // Restore a label that was retrieved earlier but not yet completed
            if (!Utils.getStringFromPref(mContext, "CT_DMC").isEmpty()) {
                // Replays the stored location scan, then the stored label through onSuccess.
                // onSuccess saves the values again and opens the print dialog, so reopening the
                // step prints the pending label once more.
                getLocBarcode(Utils.getStringFromPref(mContext, "CT_LOCATION_BARCODE"));
                onSuccess(true, Utils.getStringFromPref(mContext, "CT_ZPL_CODE"), Utils.getStringFromPref(mContext, "CT_DMC"),
                        Utils.getStringFromPref(mContext, "CT_MARGIN_TOP"), Utils.getStringFromPref(mContext, "CT_MARGIN_LEFT"));
            }
        }catch (Exception e){
            e.printStackTrace();
            addLogs(e);
        }
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        ((Answer) this.input.getAnswer().get(0)).setAnswer(AppUtil.getCurrentDate(), "1", this.answer.getNote(), this.input.getCheckId(), this.input.getBuildNo(), this.input.getCheckTypeId());
        return this.input.getAnswer();
    }


    /**
     * Receives BarCodeCheck events from EventBus; events with a null barcode are ignored. It uses
     * the activity field, which getView sets.
     */
    @Subscribe
    public void onEvent(final BarCodeCheck barCodeCheck) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (barCodeCheck.getBarCode() != null) {
                    getLocBarcode(barCodeCheck.getBarCode());
                }
            }
        });
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, view);
                break;

            case R.id.barcode_btn:
                // CipherLab models use the reader's soft trigger and the M3 model uses its
                // scanner; any other device opens the camera scanner fragment.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    callScannerFragment();
                }

                break;

            case R.id.print_data:
                // The main button acts on its current text. A locked step ignores it completely.
                if (!isLock) {

                    if (this.printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.retrieve_label))) {
                        // The shown-location check comes first, so storeBC, which is null until
                        // the first scan, is read only after a location has been displayed.
                        if (!locationBarCodeTV.getText().toString().trim().equalsIgnoreCase("") && !storeBC.equalsIgnoreCase("")) {
                            if (AppUtil.isNetworkAvailable(mContext)) {
                                try {
                                    if (AppUtil.isBrokerActive) {
                                        // Written with its full package name because the API class
                                        // shares this class's name. Its reply arrives through
                                        // onSuccess(boolean, ...) or onFail(CLOSE_TOTE_PRINT).
                                        new principle.suite.three.APICalls.CloseTotePrint(mContext, this, true, storeBC, storename).execute();
                                    } else {
                                        brokerInactive();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    addLogs(e);
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.scan_location_barcode), Toast.LENGTH_SHORT).show();
                        }
                    } else if (printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.print_label))) {
                        // A second tap within 2000 ms is ignored. The flag is cleared on the main
                        // looper after two seconds, whatever the print outcome.
                        if(!printInProcess) {
                            printInProcess = true;
                            startPrinting();
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    printInProcess = false;
                                }
                            }, 2000);
                        }

                    } else if (printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.create_manifest))) {
                        if (dmc == null || dmc.equalsIgnoreCase("")){
                            Toast.makeText(mContext,mContext.getString(R.string.dmc_not_available), Toast.LENGTH_SHORT).show();
                        } else if (AppUtil.isNetworkAvailable(mContext)) {
                            try {
                                if (AppUtil.isBrokerActive) {
                                    // Reply arrives through onSuccess(String, String, boolean)
                                    // with type MANIFEST_PARCELS, or through onFail.
                                    new ManifestParcels(mContext, this, true, dmc).execute();
                                } else {
                                    brokerInactive();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                addLogs(e);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                break;

            case R.id.remove_prcl_btn:
                // Once a label is retrieved, Remove Parcel does nothing; otherwise it marks the
                // answer, clears the saved label data and moves on.
                if (labelRetrieved) {
                    return;
                }
                tAnswerValue = REMOVE_PRCL;
                clearCTPrefData();
                AppUtil.proceedWithAutoAdvanceAllTimes();
                break;

            case R.id.cncl_consignment_btn:
                // Cancellation needs a retrieved label and a non-empty dmc, and then a
                // confirmation.
                if (printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.retrieve_label))) {
                    Toast.makeText(mContext, mContext.getString(R.string.retrieve_label_first), Toast.LENGTH_SHORT).show();
                } else if(dmc == null || dmc.equalsIgnoreCase("")){
                    Toast.makeText(mContext,mContext.getString(R.string.dmc_not_available), Toast.LENGTH_SHORT).show();
                }else {
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.cancel_consignment_confirm))
                            .setTitle("")
                            .setCancelable(true)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                dialog.dismiss();
                                                if (AppUtil.isNetworkAvailable(mContext)) {
                                                    try {
                                                        if (AppUtil.isBrokerActive) {
                                                            // CloseTotePrint.this is needed because inside the
                                                            // anonymous dialog listener, this refers to the
                                                            // listener. The reply arrives with type
                                                            // CANCEL_CONSIGNMENT.
                                                            new CancelConsignment(mContext, CloseTotePrint.this, true, dmc).execute();
                                                        } else {
                                                            brokerInactive();
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        addLogs(e);
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (Exception e) {
                                                addLogs(e);
                                            }
                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the printer dialog in manual-print mode with the retrieved zplCode, the
     * associated-printer choice and the stored margins; completion comes back through
     * printingComplete. If a dialog with the tag is already showing, nothing new opens.
     */
    private void startPrinting(){
        try {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            PrinterConnectionDialog printerConnectionDialog = (PrinterConnectionDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_PRINTER_CONNECT_TAG);
            if (printerConnectionDialog == null) {
                printerConnectionDialog = new PrinterConnectionDialog();
                printerConnectionDialog.setContext(mContext);
                printerConnectionDialog.setPrinterListener(this);
                printerConnectionDialog.setPrintTextAndSetting(zplCode, associatedPtr_checkbox.isChecked());
                printerConnectionDialog.setMargins(marginTop, marginLeft);
                printerConnectionDialog.manualPrint();
                printerConnectionDialog.show(ft, DIALOG_PRINTER_CONNECT_TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addLogs(e);
        }
    }

    /**
     * Replaces the container's content with the scanner fragment and adds it to the back stack, so
     * Back returns to this step. mContext must be a BaseActivity.
     */
    private void callScannerFragment() {
        Fragment scannerFragment = Fragment.instantiate(mContext, SimpleScannerFragment.TAG);
        ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, scannerFragment, SimpleScannerFragment.TAG).addToBackStack(SimpleScannerFragment.TAG).commit();
    }


    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                // Android throws when a receiver that is not registered is unregistered; the catch
                // absorbs that case.
                mContext.unregisterReceiver(this.barcodeReceiver);
            }
        } catch (Exception e) {
            logger.error("unregisterReceiver(): error to unregister");
           addLogs(e);
        }

        // The M3 listener exists only after setupBarcodeReader ran on that model, so both
        // references are checked.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }

    public void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            addLogs(e);
        }

    }

    /**
     * Handles every broadcast scan source. Nothing is handled while the step is locked.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (isLock)
                return;
            String action = intent.getAction();

            // When the CipherLab service connects, its output is set to append no Enter character
            // after decoded data.
            if (action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (null != mReaderManager) {
                    ReaderOutputConfiguration outputconfig = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(outputconfig);
                    outputconfig.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(outputconfig);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String decodedData = intent.getStringExtra("Decoder_Data");
                    getLocBarcode(decodedData);
                } catch (Exception e) {
                    Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                    addLogs(e);
                }
            }else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    String decodedData = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();
                    getLocBarcode(decodedData);
                } catch (Exception e) {
                    e.printStackTrace();
                    addLogs(e);
                }
            }
        }
    };

    /**
     * Chooses the scan source from Build.MODEL. CipherLab models and other devices get a broadcast
     * receiver, and the M3 model gets a direct listener.
     */
    public void setupBarcodeReader() {
        try {
            if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                mReaderManager = ReaderManager.InitInstance(mContext);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // The flag argument of registerReceiver exists from API 33 (TIRAMISU); older
                // versions use the two-argument form.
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
                    public void onBarcode(String barcode) {
                        if (isLock) {
                            return;
                        }
                        // Removes any literal "null" text from the scanned string, so "null12345"
                        // becomes "12345".
                        barcode = barcode.replace("null", "");
                        getLocBarcode(barcode);
                    }

                    @Override
                    public void onGetSymbology(int symbology, int eventType) {

                    }
                };
                mBarcodeManager.addListener(mBarcodeListener);

            } else {

                // Unregisters first so the receiver is not registered twice when execute runs
                // again, then configures the intent output plugin through AppUtil.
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

        } catch (Exception ex) {
            Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
            addLogs(ex);
        }
    }


    @Override
    public void onNull() {

    }

    /**
     * Success updates the button text on the UI thread, stores the label fields, blocks Remove
     * Parcel and abort, saves the fields under the CT_ keys and opens the print dialog at once.
     * Failure shows an error and leaves all state unchanged.
     */
    @Override
    public void onSuccess(boolean val, String zplCode, String dmc, String marginTop, String marginLeft) {
        if (val) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.label_retrieved), Toast.LENGTH_LONG).show();
                    printData.setText(mContext.getString(R.string.print_label));
                }
            });
            this.zplCode = zplCode;
            this.dmc = dmc;
            this.marginTop=marginTop;
            this.marginLeft=marginLeft;
            labelRetrieved = true;
            allowAbort = false;
            // Greys Remove Parcel to match the labelRetrieved guard in onClick.
            removeParcelBtn.setBackgroundColor(Color.GRAY);
            try{
                Utils.insertStringInPref(mContext, "CT_LOCATION_BARCODE",storeBC );
                Utils.insertStringInPref(mContext, "CT_DMC", dmc);
                Utils.insertStringInPref(mContext, "CT_ZPL_CODE",zplCode );
                Utils.insertStringInPref(mContext, "CT_MARGIN_TOP", marginTop);
                Utils.insertStringInPref(mContext, "CT_MARGIN_LEFT",marginLeft);
            }catch (Exception e){
                e.printStackTrace();
                addLogs(e);
            }
            startPrinting();


        } else {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.label_retrieval_failed));
                }
            });

        }
    }

    @Override
    public void onSuccess(String result, String type, boolean val) {
        // Cancel success returns the step to its retrieve-label state, clears dmc and the saved
        // data, and moves on.
        if (type.equalsIgnoreCase(CANCEL_CONSIGNMENT)) {
            if (val) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.cancelled_consignment), Toast.LENGTH_LONG).show();
                        printData.setText(mContext.getString(R.string.retrieve_label));
                    }
                });
                this.dmc = "";
                labelRetrieved = false;
                allowAbort = true;
                clearCTPrefData();
                AppUtil.proceedWithAutoAdvanceAllTimes();
            } else {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.cancel_consignment_failed));
                    }
                });
                // On cancel failure, the saved data is cleared but labelRetrieved and dmc stay in
                // memory. The buttons still act on the label in this session, but a later execute
                // will not restore it.
                allowAbort = true;
                clearCTPrefData();
            }
        } else if (type.equalsIgnoreCase(MANIFEST_PARCELS)) {

            if (val) {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.creating_menifest), Toast.LENGTH_LONG).show();
                    }
                });
                // Manifest success clears the label state and saved data and moves on without
                // changing the button text.
                labelRetrieved = false;
                allowAbort = true;
                clearCTPrefData();
                AppUtil.proceedWithAutoAdvanceAllTimes();
            } else {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.creating_menifest_fail));
                    }
                });
                allowAbort = true;
                clearCTPrefData();

            }

        }
    }


    @Override
    public void onFail(String type) {
        // Only a cancel or manifest failure allows abort again; a failed label retrieval leaves
        // allowAbort unchanged.
        if (type.equalsIgnoreCase(CLOSE_TOTE_PRINT)) {
            Toast.makeText(mContext, mContext.getString(R.string.label_retrieval_failed), Toast.LENGTH_LONG).show();
        } else if (type.equalsIgnoreCase(CANCEL_CONSIGNMENT)) {
            Toast.makeText(mContext, mContext.getString(R.string.cancel_consignment_failed), Toast.LENGTH_LONG).show();
            allowAbort = true;
        } else if (type.equalsIgnoreCase(MANIFEST_PARCELS)) {
            Toast.makeText(mContext, mContext.getString(R.string.creating_menifest_fail), Toast.LENGTH_LONG).show();
            allowAbort = true;
        }
    }

    /**
     * Shown instead of any server call while the broker is inactive.
     */
    private void brokerInactive(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext.getString(R.string.order_timeout));
            }
        });

    }

    /**
     * Called by the printer dialog when a print finishes; it re-enables the print checkbox on the
     * UI thread.
     */
    @Override
    public void printingComplete() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
               print_checkbox.setEnabled(true);
                Toast.makeText(mContext, "Printing completed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called by the printer dialog after a printer is chosen. The address is saved as
     * LABEL_PRINTER_ID, which getView shows next time, and the checkbox is ticked so later prints
     * use it.
     */
    @Override
    public void associationComplete(final String address) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                Utils.insertStringInPref(mContext, "LABEL_PRINTER_ID", address);
                associatedPtr_checkbox.setText("Associated Printer" + "\n" + address);
                associatedPtr_checkbox.setChecked(true);
                aDCheckBoxToggle = true;
            }

        });
    }

    /**
     * Reports whether a label is currently held.
     */
    public boolean islabelRetrived(){
        return labelRetrieved;
    }

    /**
     * False from a successful label retrieval until a manifest or cancel call succeeds or fails.
     */
    public boolean isAbortAllowed(){
        return allowAbort;
    }

    /**
     * Writes empty strings to all five CT_ keys. An empty CT_DMC is what stops execute from
     * restoring a label.
     */
    private void clearCTPrefData(){
        try {
            Utils.insertStringInPref(mContext, "CT_DMC", "");
            Utils.insertStringInPref(mContext, "CT_ZPL_CODE", "");
            Utils.insertStringInPref(mContext, "CT_MARGIN_TOP", "");
            Utils.insertStringInPref(mContext, "CT_MARGIN_LEFT", "");
            Utils.insertStringInPref(mContext, "CT_LOCATION_BARCODE", "");
        }catch (Exception e){
            e.printStackTrace();
            addLogs(e);
        }
    }

    private void addLogs(Exception exception) {
    }

}
