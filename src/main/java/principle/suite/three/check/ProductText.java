/*
 * Shows a single free-text answer field for one check and keeps its value in a shared Answer. The
 * field can be filled by typing, by OCR text, by a hardware scanner or by a camera scanner screen.
 * execute must run first: it binds the Input, takes the stored answer or makes a new one, decides
 * the lock, builds the view through getView and then picks a scan source by device model. The
 * TextWatcher copies every change to the field into answer, so validate and getAnswer see what the
 * field shows. The EventBus subscription from the constructor, and the receiver or listener from
 * setupBarcodeReader, are released by minimize or by a successful validate.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ProductText implements CheckInterface, View.OnClickListener {

    Logger logger = LoggerFactory.getLogger(ProductText.class);

    /**
     * Tag written into the shared AppUtil.ocrRunningEvent when the OCR button is pressed.
     * onEvent(Object) accepts a String only while that field still holds this tag, so OCR text
     * started by another check type is ignored here.
     */
    private static final String PRODUCTTEXT = "PRODUCTTEXT_EVENT";

    public static final String VALUE_A = "{Text A}";

    public static final String VALUE_B = "{Text B}";

    public static final String VALUE_C = "{Text C}";

    public static final String VALUE_D = "{Text D}";

    public static final String VALUE_E = "{Text E}";

    public static final String VALUE_F = "{Text F}";

    public static final String VALUE_G = "{Text G}";

    public static final String VALUE_H = "{Text H}";

    public static final String VALUE_I = "{Text I}";

    public static final String VALUE_J = "{Text J}";

    public static final String VALUE_K = "{Text K}";

    public static final String VALUE_L = "{Text L}";

    public static final String VALUE_M = "{Text M}";

    private Context context;

    /**
     * Set only by setLock and never cleared here. When true, the field is disabled and the scanner
     * callbacks return early.
     */
    private boolean isLock;

    private Input input;

    private ArrayList<Answer> answers;

    /**
     * The one answer edited in place. It is shared with viewHandler and is either the input's
     * first stored answer or a new one from execute.
     */
    private Answer answer;

    private CommonViewHandler viewHandler;

    private EditText text;

    private ImageView logoOCR, barcode_btn;

    private ReaderManager mReaderManager;

    private IntentFilter mIntentFilter;

    private BarcodeManager mBarcodeManager;

    private BarcodeListener mBarcodeListener;

    private Barcode mBarcode;

    private Activity activity;

    public ProductText(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // Registering here means events can arrive before execute has built the view; the
        // BarCodeCheck handler checks that the field exists first.
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        try {
            EventBus.getDefault().unregister(this);
            // Both releases sit in one try, so a failure in either is printed and not passed to
            // the caller.
            unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        // The context is cast to Activity here and again in the OCR, event and scanner paths, so
        // the check has to be built with an Activity context.
        activity = (Activity) context;
        final View view = LayoutInflater.from(context).inflate(R.layout.producttext_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        text = view.findViewById(R.id.text);
        barcode_btn = view.findViewById(R.id.barcode_btn);
        // The watcher is attached before initViews, so the default text that setMetaData puts in
        // the field is also copied into answer.
        text.addTextChangedListener(watcher);
        logoOCR = view.findViewById(R.id.logo_ocr);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.requestFocus();
        logoOCR.setOnClickListener(this);
        barcode_btn.setOnClickListener(this);
        initViews(input);
        return view;
    }

    @Subscribe
    public void onEvent(final BarCodeCheck check) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (text != null && check.getBarCode() != null) {
                        text.setText(check.getBarCode());
                        text.setSelection(check.getBarCode().length());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(final Object object) {
        if (object instanceof String) {
            if (!AppUtil.matchEventText(((String) object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(PRODUCTTEXT)) {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (((String) object).trim() != null) {
                                text.setText(((String) object).trim());
                                text.setSelection(((String) object).trim().length());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setLock(Input input) {
        // A fixed input locks only when it already has a non-empty answer, while a performed
        // signature always locks. answer must be assigned before this runs, which execute does.
        if ((input.isFixed()) && !answer.getAnswerValue().equals(""))
            isLock = true;
        else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        String text_value = answer.getAnswerValue();
        // initViews calls this on both lock branches, so the field ends with the answer's value.
        // When the answer was empty, the watcher has already made that value the metadata default.
        text.setText(text_value);
        text.setSelection(text_value.length());
    }

    public void initViews(final Input input) {
        try {
            // An exception anywhere in this block is printed, and the steps after it are not run.
            viewHandler.iniViews(input, isLock);
            setMetaData(input.getMetaData());
            if(!answer.getAnswerValue().equals("")){
                text.setText(answer.getAnswerValue());
                text.setSelection(answer.getAnswerValue().length());
            }
            if (isLock) {
                setAnswer();
                text.setEnabled(false);
            } else {
                setAnswer();
                text.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metadata is a comma list: index 0 is a default text, used only while the answer is empty,
     * and index 3 becomes the suffix when index 4 is "1". For example, "abc,1,9,cm,1" puts "abc"
     * in the field and picks "cm". With just "abc", reading parts[4] throws after the default is
     * already applied, and the catch absorbs it.
     */
    private void setMetaData(String metaDataString) {
        if (input.getMetaData() != null && !metaDataString.equalsIgnoreCase("")) {
            String[] parts = getMetaData(metaDataString);
            String suffix = "";
            try {
                if(!parts[0].equals("") && answer.getAnswerValue().equals("")) {
                    text.setText(parts[0]);
                    text.setSelection(parts[0].length());
                }
                if(parts[4].equalsIgnoreCase("1")){
                    suffix = parts[3];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String[] getMetaData(String metaDataString) {
        String str = metaDataString;
        // String.split drops trailing empty strings, so "abc,,,," gives a one-element array and
        // the higher indexes are missing.
        return str.split(",");
    }

    private double getMinValue() {
        // Index 1 of the metadata; -1 is returned when the lookup or the conversion throws.
        double result = -1;
        String[] parts = getMetaData(input.getMetaData());
        try {
            result = AppUtil.convertStringToDouble(parts[1]);
        } catch (Exception e) {
        }
        return result;
    }

    private double getMaxValue() {
        // Index 2 of the metadata, with the same -1 result on failure as getMinValue.
        double result = -1;
        String[] parts = getMetaData(input.getMetaData());
        try {
            result = AppUtil.convertStringToDouble(parts[2]);
        } catch (Exception e) {
        }
        return result;
    }

    private boolean hasMinValue() {
        // True when the field converts to a number at or above the minimum, and false when the
        // conversion fails. With metadata "x,2,8" and text "5", both this check and hasMaxValue
        // pass. A missing maximum gives -1, so any value above -1 fails the max check.
        boolean result = false;
        try {
            if (AppUtil.convertStringToDouble(text.getText().toString()) >= getMinValue())
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean hasMaxValue() {
        boolean result = false;
        try {
            if (AppUtil.convertStringToDouble(text.getText().toString()) <= getMaxValue())
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean validate() {
        boolean flag = false;
        // A mandatory answer that is blank or only "." after trimming shows the error dialog and
        // returns false. Anything else is appended and stored on the input.
        if (input.isMandatory() && (answer.getAnswerValue().trim().isEmpty() || answer.getAnswerValue().trim().equals(".")))
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_answer), context, 0);
        else {
            flag = true;
            answers.add(answer);
            input.setAnswer(answers);
            // Scanning and OCR are released only on success, so after a failed validation they
            // stay live for the user to correct the entry.
            unregisterReceiver();
            EventBus.getDefault().unregister(this);
        }
        return flag;
    }

    @Override
    public void execute(Input input, LinearLayout view) {
        // The order matters: setLock and initViews read answer, so it is chosen first. The scanner
        // is set up last because its callbacks write into the field that getView creates.
        this.input = input;
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        view.addView(getView());
        setupBarcodeReader();
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // This needs at least one stored answer on the input. After validate, that first element
        // is this instance's answer object, so the date, "1", note and ids are stamped on the
        // edited answer.
        Answer answerTemp = input.getAnswer().get(0);
        answerTemp.setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(),
                input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.currency_check:
                Utils.hideKeyboard(context, v);
                break;
            case R.id.logo_ocr:
                // The tag is set before the camera starts, so the OCR string that comes back is
                // routed to this check.
                AppUtil.ocrRunningEvent = PRODUCTTEXT;
                ActivityUtils.startCameraForOCR(activity);
                break;
            case R.id.barcode_btn:
                Utils.hideKeyboard(context, v);
                // This model test must match the one in setupBarcodeReader, because mReaderManager
                // and mBarcode are created only on the matching branch there.
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") ||
                        Build.MODEL.contains("RS50")) {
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
     * Replaces the container with the scanner fragment and puts it on the back stack, so Back
     * returns to this check. This needs a BaseActivity context.
     */
    private void callScannerFragment() {
        ((BaseActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        Fragment.instantiate(context,
                                SimpleScannerFragment.TAG),
                        SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Every change to the field, including text set from scans and OCR, is copied into
            // answer here; this is how the field reaches the answer.
            answer.setAnswerValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    public void unregisterReceiver() {

        try {

            if (barcodeReceiver != null) {
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered, for example on the listener model or on a second release.
                // That case is logged and ignored.
                context.unregisterReceiver(barcodeReceiver);
            }

        } catch (IllegalArgumentException e) {

            logger.error("unregisterReceiver(): error to unregister");

        }


        // The listener exists only on the model that setupBarcodeReader sets up with
        // BarcodeManager.
        if (mBarcodeManager != null && mBarcodeListener != null) {
            mBarcodeManager.removeListener(mBarcodeListener);
        }
    }


    /**
     * One receiver serves both the vendor actions and the resource-defined action, because
     * setupBarcodeReader registers this same instance with whichever filter fits the model.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While locked, every broadcast is dropped, including the service-connected setup
            // below.
            if(isLock){
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")){
                if( mReaderManager != null){

                    ReaderOutputConfiguration config = new ReaderOutputConfiguration();
                    // Reads the reader's output configuration, sets the enter character to None
                    // and writes it back, so decoded data is placed in the field without an added
                    // enter character.
                    mReaderManager.Get_ReaderOutputConfiguration(config);
                    config.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(config);
                }
            }
            else if (action.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || action.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")){
                text.setText("");
                String strDecodeData = intent.getStringExtra("Decoder_Data");
                text.setText(strDecodeData);
                text.setSelection(strDecodeData.length());
            }
            else if (action.equals(context.getResources().getString(R.string.activity_intent_filter_action))) {
                //  received a barcode scan
                try {
                    // The action and the data key both come from string resources, so the filter
                    // in setupBarcodeReader and this lookup stay in step by sharing those
                    // resources.
                    String decodedData = intent.getStringExtra(context.getResources().getString(R.string.datawedge_intent_key_data));
                    decodedData = decodedData.trim();
                    text.setText(decodedData);
                    text.setSelection(decodedData.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void setupBarcodeReader(){

        // Models are matched three ways: one name exactly, ignoring case; any name containing
        // "RS50"; and "M3SM10" exactly, with case. Every other model uses the broadcast path and
        // the camera scanner fragment.
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") ||
                Build.MODEL.contains("RS50")) {

            mReaderManager = ReaderManager.InitInstance(context);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // From API 33 the flag form of registerReceiver is available, and newer target levels
            // require a flag. RECEIVER_EXPORTED lets broadcasts sent by another app's scanner
            // service arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(barcodeReceiver, mIntentFilter);
            }

        }
        else if (Build.MODEL.equals("M3SM10")) {
            mBarcode = new Barcode(context);
            mBarcodeManager = new BarcodeManager(context);
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String barcode) {
                    if(isLock){
                        return;
                    }
                    // Removes every literal "null" from the scanned text, so "12345null" becomes
                    // "12345".
                    String str = barcode.replace("null","");
                    text.setText(str);
                    text.setSelection(str.length());
                }

                @Override
                public void onGetSymbology(int i, int i1) {

                }
            };
            mBarcodeManager.addListener(mBarcodeListener);
        }
        else {

            IntentFilter filter = new IntentFilter();
            // Adding CATEGORY_DEFAULT lets intents that are sent with the default category match
            // this filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            //  register to receive scan events
            filter.addAction(context.getResources().getString(R.string.activity_intent_filter_action));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(barcodeReceiver, filter);
            }
            AppUtil.setIntentOutputPluginConfiguration(context);

        }
    }

}
