/*
 * Runs one temperature check item: it inflates an entry field whose text is copied into the
 * current Answer on every change, and fills that field from typing, an OCR result or a BLE
 * temperature probe. execute must come first, because it picks the answer, sets the lock, inflates
 * the view and starts probe scanning. Scanning repeats every six seconds through a Handler until
 * validate or minimize removes the callback, stops the scan and unregisters from EventBus. Scan
 * results fill the connection dialog and auto-connect to the probe address saved in preferences.
 * Each probe reading is capped, shown, posted on EventBus and its address saved, and getAnswer
 * tags the value Auto or Man.
 */
package principle.suite.three.check;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.welmelin.lib_temp.ReportBean;
import com.welmelin.lib_temp.TempBle;
import com.welmelin.lib_temp.TempBleCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.GetOCRResult;
import principle.suite.three.listners.TempProbeListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;
import principle.suite.three.utils.temperatureProbe.TemperatureProbeConnectionDialog;

/**
 * One instance serves as the check item, the TempBle callback, the probe dialog's listener and the
 * OCR result target, so all of these paths write into the same reading field and answer.
 */
public class TemperatureRequired implements CheckInterface, View.OnClickListener, TempBleCallback , TempProbeListener, GetOCRResult {
    /**
     * Value-taken type that getAnswer records when the field still holds exactly the last value
     * pushed by a probe.
     */
    public static final String TAG_AUTO = "Auto";

    /**
     * Value-taken type that getAnswer records for any other value, including typed, edited and OCR
     * values.
     */
    public static final String TAG_MANUAL = "Man";
    /**
     * Fragment tag that showScanningDialog uses to find a dialog that is already showing, so it
     * never adds a second one.
     */
    private static final String DIALOG_PROBE_CONNECT_TAG = "temp_probe_connect";
    private Activity activity;
    private Input input;
    private Answer answer;
    private EditText reading;
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    /**
     * Only setLock assigns this, and only ever to true; initViews then disables the field.
     */
    private boolean isLock;
    private Context context;
    /**
     * Last value delivered by a probe, either from onTempGet or from an EventBus string; execute
     * resets it to "" and getAnswer compares it with the field text.
     */
    private String scannedValue;
    private String valueTakenType;
    private TempBle tempBle;
    private TextView temperatureText;
    private Button scanDeviceBtn;
    /**
     * Stays false until three seconds after getView, so dotted EventBus strings that arrive
     * earlier are ignored by onEvent.
     */
    private boolean duplicateEventDelay;
    private LinearLayout probeCheckBoxLL;
    private CheckBox probeCheckBox;
    /**
     * Holds the checkbox state that the click handler decides on, because the handler sets the box
     * itself instead of relying on its own toggle.
     */
    private boolean aDCheckBoxToggle;
    private TemperatureProbeConnectionDialog tempProbeConnectionDialog;
    private ImageView logoOCR;

    /**
     * The isRegistered check matters because EventBus refuses to register the same subscriber
     * twice.
     */
    public TemperatureRequired(Context mcontext) {
        this.context = mcontext;
        this.answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        duplicateEventDelay = false;
        bTActive = false;
        if (!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);
    }

    /**
     * Makes a "BTConnected" event set up the probe at most once per instance.
     */
    private boolean bTActive;
    @Subscribe
    public void onEvent(final Object object){

        // Only String events are handled: "BTConnected" starts probe setup, and any other string
        // containing a dot is taken as a temperature reading once the start-up delay has passed.
        if (object instanceof String) {
            if (((String) object).equalsIgnoreCase("BTConnected") && !bTActive) {
                setUptemperatureProbe();
                bTActive = true;
            } else if (((String) object).contains(".") && duplicateEventDelay) {
                try {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A posted "36.8" becomes the field text with the cursor at
                                // position 4, and it is kept as scannedValue so that getAnswer
                                // reports Auto.
                                reading.setText(((String) object));
                                reading.setSelection(((String) object).length());
                                scannedValue = (((String) object));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void minimize(){

        // Each cleanup step sits in its own try block, so a step that throws, for example when
        // tempBle was never created, does not skip the others.
        EventBus.getDefault().unregister(this);
        try {
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            tempBle.disconnect();
            tempBle.stopScan(scanCallback);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public View getView() {
        View view;

        // The context passed to the constructor must be an Activity, because later code runs on
        // its UI thread, shows dialogs through it and starts the camera from it.
        this.activity = (Activity)context;
        view = LayoutInflater.from(this.context).inflate(R.layout.temp_required_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        reading = view.findViewById(R.id.temp);
        temperatureText = view.findViewById(R.id.temp_text);
        scanDeviceBtn = view.findViewById(R.id.scan_device_btn);
        probeCheckBoxLL = view.findViewById(R.id.asso_probe_ll);
        probeCheckBox = view.findViewById(R.id.asso_probe_checkBox);
        logoOCR = view.findViewById(R.id.logo_ocr);

        logoOCR.setOnClickListener(this);
        scanDeviceBtn.setOnClickListener(this);
        // With the watcher in place, every setText below, whether from the probe, OCR or a stored
        // answer, also updates answer's value.
        reading.addTextChangedListener(watcher);
        reading.setFocusable(true);
        reading.setFocusableInTouchMode(true);

        if(probeCheckBox.isChecked())
            aDCheckBoxToggle = true;
        else
            aDCheckBoxToggle = false;

        // Needs input and answer, which execute sets before it calls getView.
        initViews(input);

        // The CheckBox has already toggled itself when onClick runs, so the handler sets the state
        // explicitly from aDCheckBoxToggle. Unchecking opens the scanning dialog, while checking
        // only shows a toast if Bluetooth is off.
        probeCheckBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(aDCheckBoxToggle){

                    probeCheckBox.setChecked(false);
                    aDCheckBoxToggle = false;
                    showScanningDialog();
                }else{
                    probeCheckBox.setChecked(true);
                    aDCheckBoxToggle = true;
                    if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
                        Utils.getStringFromPref(context, "TEMPERATURE_PROBE_ID").isEmpty();
                    }else {
                        blueToothOnMsg();
                    }
                }
            }
        });

        //Bluetooth Probe
        if (AppUtil.systemMatrix!=null && AppUtil.systemMatrix.getDeviceSettings() != null && AppUtil.systemMatrix.getDeviceSettings().getBluetoothProbe()>0 && input.getMetaData().equalsIgnoreCase("Y")){
            // Probe controls appear only when the system settings enable a Bluetooth probe and the
            // input's metadata is "Y"; setUptemperatureProbe checks the same condition before it
            // scans.
            enableBT(view);
            try {
                // BLE scanning on these Android versions needs location permission, so fine
                // location is requested only when neither fine nor coarse is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // In probe mode the plain label is swapped for the scan button and the association
            // checkbox.
            temperatureText.setVisibility(View.GONE);
            scanDeviceBtn.setVisibility(View.VISIBLE);
            probeCheckBoxLL.setVisibility(View.VISIBLE);
            // Shows the saved probe address under the label when one has been stored by onTempGet.
            if(!Utils.getStringFromPref(context, "TEMPERATURE_PROBE_ID").isEmpty()) {
                probeCheckBox.setText(context.getString(R.string.associated_devices)+"\n"+Utils.getStringFromPref(context, "TEMPERATURE_PROBE_ID"));
            }
            else
                probeCheckBox.setText(context.getString(R.string.associated_devices));

            if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                blueToothOnMsg();
            }
        }
        // Starts the three-second window after which onEvent accepts reading strings.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                duplicateEventDelay = true;
            }
        }, 3000);

        return view;
    }

    private void blueToothOnMsg(){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    Toast.makeText(context, context.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Asks the system to turn Bluetooth on; the result for request code 199 goes to the Activity's
     * onActivityResult, not to this class.
     */
    public void enableBT(View v){
        try {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, 199);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setLock(Input input) {
        // Locks a fixed input that already holds a non-empty answer, or any input whose signature
        // is done; otherwise isLock keeps its earlier value.
        if(input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        }
        else{
            if(input.isSignaturePerformed())
                isLock = true;
        }
    }

    /**
     * Puts the stored value back into the field, and the watcher then writes the same text into
     * answer.
     */
    public void setAnswer() {
        reading.setText(answer.getAnswerValue());
        reading.setSelection(answer.getAnswerValue().length());
    }

    public void initViews(Input input) {
        try {
            this.viewHandler.iniViews(input, this.isLock);

            if (answer.getAnswerValue().equals("")) {
                this.reading.setText(this.answer.getAnswerValue());
                this.reading.setSelection(this.answer.getAnswerValue().length());
            }

            // Both branches restore the stored value; the lock only changes whether the field can
            // be edited.
            if (this.isLock) {
                setAnswer();
                this.reading.setEnabled(false);
            } else {
                setAnswer();
                this.reading.setEnabled(true);
            }
        } catch (Exception e) {
            // Failures are only logged, so the view stays on screen even if it was set up only in
            // part.
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        // A mandatory answer that is empty or only whitespace shows the error dialog and returns
        // false. Otherwise the answer is added to answers and handed to input. The probe loop, BLE
        // link and EventBus registration are torn down in both cases.
        boolean isValidate = false;
        if (input.isMandatory() && this.answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_record_temp), context, 0);
        } else {
            isValidate = true;
            answers.add(this.answer);
            input.setAnswer(answers);
        }
        try {
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (tempBle!=null){
                tempBle.disconnect();
                tempBle.stopScan(scanCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        return isValidate;
    }

    @Override
    public void execute(Input input, LinearLayout inflaterLayout) {
        // The order matters: input and answer must be set before setLock and getView read them,
        // and the view must exist before probe readings can be written into it.
        this.input = input;
        scannedValue = "";
        valueTakenType = "";
        // Reuses the first stored answer, so an earlier value shows in the field; otherwise a
        // blank Answer is used.
        if (input.getAnswer() !=null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        inflaterLayout.addView(getView());
        setUptemperatureProbe();
    }
    /**
     * handler, runnable and delay make up the periodic rescan loop that is created in
     * setUptemperatureProbe.
     */
    private Handler handler;
    private Runnable runnable;
    private int delay;
    private void setUptemperatureProbe() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing starts while the adapter is off; a later "BTConnected" event calls this method
        // again.
        if (AppUtil.systemMatrix!=null && AppUtil.systemMatrix.getDeviceSettings() != null && AppUtil.systemMatrix.getDeviceSettings().getBluetoothProbe()>0 && input.getMetaData().equalsIgnoreCase("Y") && adapter.isEnabled()){

            try {
                tempBle = new TempBle(BluetoothAdapter.getDefaultAdapter(), this);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (tempBle!=null){
                    try {
                        tempBle.startScan(scanCallback);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                handler = new Handler();
                delay = 6000;
                // rescan periodically until the handler callbacks are removed
                runnable = new Runnable() {
                    public void run() {
                        doConnection();
                        handler.postDelayed(runnable, delay);
                    }
                };
                handler.postDelayed(runnable, delay);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the rescan loop; it only restarts the scan and leaves any connecting to the scan
     * callback.
     */
    private void doConnection(){
        if (tempBle!=null){
            try {
                tempBle.startScan(scanCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a non-empty input answer list, which validate or an earlier stored answer provides,
     * because the metadata is written into its first element.
     */
    @Override
    public ArrayList<Answer> getAnswer() {
        // The tag is Auto only when a probe value exists and still equals the field text, ignoring
        // case. A probe reading of "36.5" left as it is gives Auto, while editing it to "36.6"
        // gives Man.
        if (!scannedValue.equalsIgnoreCase("") && scannedValue.equalsIgnoreCase(reading.getText().toString())) {
            valueTakenType = TAG_AUTO;
        }
        else {
            valueTakenType = TAG_MANUAL;
        }
        (input.getAnswer().get(0)).setAnswer(AppUtil.getCurrentDate(), "1", valueTakenType,
                answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View v) {
        // A tap on the check's background hides the keyboard, the scan button opens the probe
        // dialog, and the OCR logo starts the camera.
        switch (v.getId()){
            case R.id.temperature_required_check:
                Utils.hideKeyboard(context,v);
                break;
            case R.id.scan_device_btn:
                showScanningDialog();
                break;
            case R.id.logo_ocr:
                // Stores this instance in AppUtil.tempOCRObj so the OCR flow can deliver its text
                // through getResult.
                AppUtil.tempOCRObj = this;
                ActivityUtils.startCameraForOCR(activity);
                break;
        }
    }

    /**
     * Reuses a dialog already found under the tag, and only a new dialog gets the context,
     * listener and checkbox state. The scan restarts either way so that results keep filling the
     * dialog's list.
     */
    private void showScanningDialog() {
        try {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            tempProbeConnectionDialog =  (TemperatureProbeConnectionDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_PROBE_CONNECT_TAG);

            if (tempProbeConnectionDialog == null) {
                tempProbeConnectionDialog = new TemperatureProbeConnectionDialog();
                tempProbeConnectionDialog.setContext(this.context);
                tempProbeConnectionDialog.setProbeListener(this);
                tempProbeConnectionDialog.setProbeSetting(probeCheckBox.isChecked());
                tempProbeConnectionDialog.show(ft,DIALOG_PROBE_CONNECT_TAG);
            }
            if (tempBle != null) {
                tempBle.startScan(scanCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Only devices that report a name are listed or matched.
            if ( (result.getDevice()) != null && !TextUtils.isEmpty( (result.getDevice()).getName())){
                Log.e("", "onScanResult: "+ (result.getDevice()).getName()+" ,"+ (result.getDevice()).getAddress());
                try {
                    if (tempProbeConnectionDialog != null) {
                        tempProbeConnectionDialog.updateList(result.getDevice());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // When a result's address matches the saved probe ID, ignoring case, probeSelected
                // connects to it without the user choosing it in the dialog.
                String str = Utils.getStringFromPref(context, "TEMPERATURE_PROBE_ID");
                if (!str.isEmpty() && str.equalsIgnoreCase(result.getDevice().getAddress()))
                    probeSelected(result.getDevice().getAddress());
            }


        }
    };

    /**
     * Address chosen in probeSelected; onTempGet stores it in preferences as the probe ID.
     */
    private String lastMacAddress;
    /**
     * Last reading that was toasted, so repeated identical readings update the field without
     * another toast.
     */
    private double lastTempValue = 0.00;

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectSuccess(String s, String s1) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onServicesDiscovered(List<BluetoothGattService> bluetoothGattServices) {

    }

    @Override
    public void onCharacteristicNull() {

    }

    /**
     * On a GATT error the scan restarts on the UI thread, so the auto-connect in the scan callback
     * can find the probe again.
     */
    @Override
    public void onGATTErr(final int i) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("", "Exception code:: "+i);
                if (tempBle != null) {
                    try {
                        tempBle.startScan(scanCallback);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onGATTNull() {

    }

    @Override
    public void onNotifyStatusChange(boolean b) {

    }

    @Override
    public void onWriteStatusGet(boolean b) {

    }

    @Override
    public void onDeviceOffline() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    /**
     * Readings above 42.5 are stored as 43.0, so 44.1 becomes "43.0" while 36.7 stays "36.7". The
     * toast shows the raw temperature.
     */
    @Override
    public void onTempGet(final int dataType, final double temp) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String toastStr = context.getString(R.string.current_temp) + temp + "\u00B0"+"C";
                double dblTemp = temp;
                if (dblTemp > 42.5)
                    dblTemp = 43.0;
                scannedValue = String.valueOf(dblTemp);
                reading.setText(String.valueOf(dblTemp));
                reading.setSelection((String.valueOf(dblTemp)).length());

                if (lastTempValue != dblTemp){
                    try {
                        Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    lastTempValue = dblTemp;
                }
                // A double converted to a String, such as "36.7", contains a dot, so every
                // registered onEvent handler takes it as a reading.
                EventBus.getDefault().post(scannedValue);
                // Saving this address makes later scans reconnect to the same probe on their own.
                Utils.insertStringInPref(context, "TEMPERATURE_PROBE_ID", lastMacAddress);


                try {

                    if (tempBle != null) {
                        tempBle.onOffUp();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSettingGet(final String macAddress, final double minScale, final double maxScale, final String unit, final int calibration) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDeviceMessageGet(final Integer code, final Integer boost, final Integer adc, final Integer battery) {

    }

    @Override
    public void onNFCGet(String userId, int scanType, String deviceMac, String uri, double temp, String bodyTemp) {
    }

    @Override
    public void onHistoryGet(List<ReportBean> list) {

    }

    @Override
    public void onWakeUp() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Reached both from the dialog, when the user picks a device, and from the scan callback, when
     * the saved probe is found.
     */
    @Override
    public void probeSelected(String deviceMac) {

        lastMacAddress = deviceMac;
        connectionAgain(deviceMac);

    }
    /**
     * Stops scanning and drops any link before connectBle. The connect step has its own try, so it
     * is still attempted if stopping fails.
     */
    private void connectionAgain(String deviceMac){

        try {
            tempBle.stopScan(scanCallback);
            tempBle.disconnect();

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            tempBle.connectBle(deviceMac);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Copies every edit into answer, which is why validate and getAnswer can read the
            // value without touching the view.
            answer.setAnswerValue(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void getResult(final String ocrResult) {
        try {
            // OCR text is trimmed and never stored as scannedValue, so getAnswer records OCR
            // values as Man. The same text is written again through runOnUiThread.
            reading.setText(ocrResult.trim());
            reading.setSelection(ocrResult.trim().length());
            if(activity!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reading.setText((ocrResult.trim()));
                        reading.setSelection((ocrResult.trim()).length());
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
