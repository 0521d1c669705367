/*
 * Runs one store-return check: a scanned barcode is looked up in AppUtil.systemMatrix, the
 * product, pack size, location and barcode type are shown, and the user either confirms the item
 * as good or marks it damaged, out of date or short dated. Reads arrive through one of three
 * hardware paths chosen by Build.MODEL, through BarCodeCheck EventBus events, or through a camera
 * scanner fragment. Most of them pass through getbarcodeAndProcess, and localIRTempValue decides
 * whether a read starts a new item or triggers auto-advance. The expected order is constructor
 * (EventBus registration), execute (view inflation, lock state, reader setup), then validate or
 * minimize, which release the receivers and EventBus. The chosen condition is kept in pickValue
 * and written into the Answer as text only in validate; getAnswer copies the shown fields into the
 * first answer.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.order.Product;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class StoreReturn implements CheckInterface, View.OnClickListener {

    /**
     * Starts false and is only ever set to true, in setLock. When true it blocks the cancel and
     * condition buttons and makes both barcode listeners ignore reads.
     */
    private boolean isLock;
    private Input input;
    /**
     * Working answer: the input's first stored answer when one exists, otherwise a fresh Answer
     * created in execute.
     */
    private Answer answer;
    private String tag;
    private CommonViewHandler viewHandler;
    private TextView description;
    private TextView sku;
    private EditText mBarcodeScannerEditText;
    private Product product;
    private ImageView barcode_btn;
    private TextView pack;
    private TextView location;
    private TextView bcStatus;
    private TextView details;
    private TextView scanResult;
    private Button cancelScanBtn;
    /**
     * Holds one of the four constants below. The field default 0 means GOOD. validate turns it
     * into answer text, and setAnswer parses that text back.
     */
    private int pickValue;
    private static final int GOOD = 0;
    private static final int DAMAGED = 1;
    private static final int OUT_OF_DATE = 2;
    private static final int SHORT_DATED = 3;
    private Button damagedBtn;
    private Button outOfDateBtn;
    private Button shortDatedBtn;
    Activity activity;
    private Context mContext;

    /**
     * List passed to input.setAnswer. When execute reuses a stored answer this is still the empty
     * list made in the constructor, so validate adds the answer to it.
     */
    private ArrayList<Answer> answers;
    //--------------------- READER LISTENERS ----------------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------------------------------------------------------//
    private ReaderManager mReaderManager;
    /**
     * Actions for the CipherLab reader service. It is only built on those models.
     */
    private IntentFilter mIntentFilter;

    /**
     * These three fields are only created on the M3SM10 model. On other models they stay null.
     */
    private BarcodeManager mBarcodeManager;
    private Barcode mBarcode;
    private BarcodeListener mBarcodeListener;

    /**
     * Barcode of the item currently accepted. The empty string means no item yet, so the next read
     * is looked up. A non-empty value makes getbarcodeAndProcess treat another read as the next
     * item and auto-advance instead of replacing this one. cancellScan clears it, and setAnswer
     * fills it from the stored answer.
     */
    private String localIRTempValue = "";

    Logger logger = LoggerFactory.getLogger(StoreReturn.class);

    /**
     * Registers on EventBus at once, before any view exists. validate and
     * minimize/unregisterEventBus are the matching unregistrations.
     */
    public StoreReturn(Context mContext) {
        this.mContext = mContext;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // Register on event bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // Reuses the first stored answer so an earlier result can be restored. Otherwise a new
        // Answer and a new list are used.
        if (this.input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<>();
        }
        // The answer must be chosen before setLock, because setLock reads answer.getAnswerValue().
        // When input.isFixed() is true, that value must be non-null.
        viewHandler.setAnswer(answer);
        setLock(input);
        // getView runs initViews, which needs input and answer set above. The views must exist
        // before setupBarcodeReader, because reads immediately write to them.
        layout.addView(getView());
        setupBarcodeReader();
    }

    /**
     * An empty barcode field fails whether or not the input is mandatory, and both branches show
     * the same scan-barcode dialog. Only a non-empty field stores the condition and releases the
     * listeners.
     */
    @Override
    public boolean validate() {
        boolean isValid = true;
        if (input.isMandatory() && mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                    mContext.getString(R.string.scan_barcode),
                    mContext, 0);
            isValid = false;
        } else {
            if (mBarcodeScannerEditText.getText().toString().trim().length() == 0) {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate),
                        mContext.getString(R.string.scan_barcode),
                        mContext, 0);
                isValid = false;
            } else {

                // These four strings must match the ones parsed in setAnswer. With the default
                // pickValue the answer text is "Good".
                if (pickValue == DAMAGED) {
                    answer.setAnswerValue("Damaged");
                } else if (pickValue == OUT_OF_DATE) {
                    answer.setAnswerValue("Out of Date");
                } else if (pickValue == SHORT_DATED) {
                    answer.setAnswerValue("Short Dated");
                } else if (pickValue == GOOD) {
                    answer.setAnswerValue("Good");
                }

                // The contains check keeps repeated validate calls from adding the same answer
                // object twice.
                if (!answers.contains(answer)) {
                    answers.add(answer);
                }
                input.setAnswer(answers);
                // After a successful validation the check stops reacting to hardware reads and
                // BarCodeCheck events.
                unregisterReceiver();
                // Unregister on event bus
                EventBus.getDefault().unregister(this);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Same release as in validate, but the EventBus unregistration goes through
     * unregisterEventBus, which catches any exception.
     */
    @Override
    public void minimize() {
        unregisterReceiver();
        unregisterEventBus();
    }

    /**
     * Same text mapping as validate, but the answer is added without a contains check, so each
     * call appends it again.
     */
    private void setAnswerValForExitCase() {
        if (pickValue == DAMAGED) {
            answer.setAnswerValue("Damaged");
        } else if (pickValue == OUT_OF_DATE) {
            answer.setAnswerValue("Out of Date");
        } else if (pickValue == SHORT_DATED) {
            answer.setAnswerValue("Short Dated");
        } else if (pickValue == GOOD) {
            answer.setAnswerValue("Good");
        }

        answers.add(answer);
        input.setAnswer(answers);
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Needs at least one stored answer, since get(0) throws on an empty list. The six view
        // texts go into the spare fields in a fixed order: description, sku, barcode, pack,
        // location, barcode status. setAnswer reads them back as spare1 to spare6.
        Answer ans = input.getAnswer().get(0);
        ans.setAnswer(AppUtil.getCurrentDate(),
                "1",
                answer.getNote(),
                input.getCheckId(),
                input.getBuildNo(),
                input.getCheckTypeId(),
                description.getText().toString(),
                sku.getText().toString(),
                mBarcodeScannerEditText.getText().toString(),
                pack.getText().toString(),
                location.getText().toString(),
                bcStatus.getText().toString());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The context must be an Activity. The cast fails otherwise, and onEvent and the lookup
        // use this field.
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.store_return, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        barcode_btn = (ImageView) view.findViewById(R.id.barcode_btn);
        damagedBtn = (Button) view.findViewById(R.id.damaged_btn);
        outOfDateBtn = (Button) view.findViewById(R.id.out_date_btn);
        shortDatedBtn = (Button) view.findViewById(R.id.short_dated_btn);
        cancelScanBtn = (Button) view.findViewById(R.id.cancel_scan_btn);
        description = (TextView) view.findViewById(R.id.description_et);
        sku = (TextView) view.findViewById(R.id.sku_et);
        mBarcodeScannerEditText = (EditText) view.findViewById(R.id.barcode_edittext);
        // Returning true consumes every touch, so the barcode field cannot be focused or edited by
        // tapping. Text reaches it only from code.
        mBarcodeScannerEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        pack = (TextView) view.findViewById(R.id.pack_et);
        location = (TextView) view.findViewById(R.id.location_et);
        bcStatus = (TextView) view.findViewById(R.id.bc_status_et);
        details = (TextView) view.findViewById(R.id.details_tw);
        details.setMovementMethod(new ScrollingMovementMethod());
        scanResult = (TextView) view.findViewById(R.id.scan_result);
        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        damagedBtn.setOnClickListener(this);
        outOfDateBtn.setOnClickListener(this);
        shortDatedBtn.setOnClickListener(this);
        cancelScanBtn.setOnClickListener(this);
        // Runs last because it fills and enables the views found above.
        initViews(input);
        return view;
    }

    /**
     * Event bus for result
     *
     * @param barCodeCheck BarCodeCheck eventbus Parameter
     */
    @Subscribe
    public void onEvent(final BarCodeCheck barCodeCheck) {
        //updating Ui on event bus event
        activity.runOnUiThread(new Runnable() {
            // EventBus may deliver on a background thread, so the view work is posted to the UI
            // thread. Events carrying a null barcode are dropped.
            @Override
            public void run() {
                if (mBarcodeScannerEditText != null && barCodeCheck.getBarCode() != null) {
                    getbarcodeAndProcess(barCodeCheck.getBarCode());
                }
            }
        });
    }

    /**
     * Strips a repeated first read from a combined second read. If the second read starts or ends
     * with the first and is more than 5 characters longer, only the rest is returned; otherwise
     * the second read is returned whole. Example: first "ABC", second "ABC1234567" (10 > 3+5)
     * gives "1234567", while "ABC12" (5 is not > 8) comes back unchanged.
     */
    private String logicForDuplicateCode(String firstVal, String secondVal) {
        if (secondVal.startsWith(firstVal)) {
            if (secondVal.length() > (firstVal.length() + 5)) {
                String temp = secondVal.substring(firstVal.length(), secondVal.length());
                return temp;
            } else {
                return secondVal;
            }
        } else if (secondVal.endsWith(firstVal)) {
            if (secondVal.length() > (firstVal.length() + 5)) {
                String temp = secondVal.substring(0, secondVal.length() - firstVal.length());
                return temp;
            } else {
                return secondVal;
            }
        } else {
            return secondVal;
        }
    }

    /**
     * Text-change path for reads typed into the barcode field. The saving spinner appears only
     * when a product is already shown, and the decision waits 500 ms so the field holds the full
     * read.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable newStr) {
            final String finalStr = newStr.toString();

            Log.d("afterTextChanged---***", "" + finalStr);
            final ProgressDialog mypDialog = new ProgressDialog(mContext);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mContext.getString(R.string.infrared_loading);
            if ((mBarcodeScannerEditText.getText().toString().trim().length() > 0) &&
                    (description.getText().toString().trim().length() > 0) &&
                    (mBarcodeScannerEditText.getText().toString().trim().length() > 0)) {
                mypDialog.setMessage(mContext.getString(R.string.infrared_Saving));
                mypDialog.setCancelable(false);
                mypDialog.show();
            }

            // A no-argument Handler posts to the looper of the thread that creates it, here the UI
            // thread that reports text changes. So the delayed block can touch the views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                        if (description.getText().toString().trim().length() > 0) {
                            if (mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                                // First read for a product already on screen: remember it and look
                                // it up.
                                if (localIRTempValue.equalsIgnoreCase("")) {
                                    localIRTempValue = mBarcodeScannerEditText.getText().toString();
                                    setProductForBarCode(mBarcodeScannerEditText.getText().toString());
                                } else {
                                    // A second read while an item is held. The field is restored
                                    // to the held barcode, and the second read, stripped of any
                                    // repeat of the first, is left in AppUtil.infraredScannerValue
                                    // for the next step before auto-advancing.
                                    String secondScanVal = mBarcodeScannerEditText.getText().toString();
                                    mBarcodeScannerEditText.setText(localIRTempValue);
                                    Log.d("afterTextChanged---@@@", secondScanVal + "  *   " + finalStr);
                                    AppUtil.infraredScannerValue = logicForDuplicateCode(localIRTempValue, secondScanVal);
                                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                                }
                            }
                        } else {
                            // No product on screen: this read becomes the held barcode and is
                            // looked up.
                            localIRTempValue = mBarcodeScannerEditText.getText().toString();
                            setProductForBarCode(mBarcodeScannerEditText.getText().toString());
                            Log.d("afterTextChanged---$$$", localIRTempValue + "   " + finalStr);
                        }

                    }

                    if (mypDialog != null && mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                }
            }, 500);
        }
    };

    /**
     * Immediate version of the watcher logic, with no delay, no field restore and no duplicate
     * stripping. It is used by the EventBus, CipherLab and intent-output paths. A null argument
     * throws at the length check, so callers either test for null or catch. The spinner is shown
     * and dismissed in the same call.
     */
    private void getbarcodeAndProcess(final String newStr) {
        final String finalStr = newStr;
        Log.d("afterTextChanged---***", "" + finalStr);
        final ProgressDialog mypDialog = new ProgressDialog(mContext);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mContext.getString(R.string.infrared_loading);
        if ((mBarcodeScannerEditText.getText().toString().trim().length() > 0) &&
                (description.getText().toString().trim().length() > 0) &&
                (mBarcodeScannerEditText.getText().toString().trim().length() > 0)) {
            mypDialog.setMessage(mContext.getString(R.string.infrared_Saving));
            mypDialog.setCancelable(false);
            mypDialog.show();
        }

        if (finalStr.length() > 0) {
            if (description.getText().toString().trim().length() > 0 &&
                    mBarcodeScannerEditText.getText().toString().trim().length() > 0) {
                // A product is shown but nothing is held, for example after restoration cleared
                // localIRTempValue. The read is treated as the first scan.
                if (localIRTempValue.equalsIgnoreCase("")) {
                    localIRTempValue = finalStr;
                    setProductForBarCode(finalStr);
                } else {
                    // A product is shown and an item is held, so this read is handed on as the
                    // pending value and the check auto-advances. The current item is kept.
                    AppUtil.infraredScannerValue = finalStr;
                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                }
            } else {
                // Nothing is shown, for example after a failed lookup or a cancel, so this read
                // starts a new item.
                localIRTempValue = finalStr;
                setProductForBarCode(finalStr);
                Log.d("afterTextChanged---$$$", localIRTempValue + "   " + finalStr);
            }
        }

        if (mypDialog != null && mypDialog.isShowing()) {
            mypDialog.dismiss();
        }
    }

    /**
     * Looks up a barcode and rebuilds the whole form from the result. Every field is cleared
     * first, so a failed lookup or an exception leaves a blank form and an empty barcode field.
     * That form makes isCheckCompleted return false and makes the next read count as a first scan.
     */
    private void setProductForBarCode(String newStr) {
        try {
            String cleanVal = newStr;

            description.setText("");
            sku.setText("");
            mBarcodeScannerEditText.setText("");
            pack.setText("");
            location.setText("");
            bcStatus.setText("");
            details.setText("");
            scanResult.setText("");

            principle.suite.three.input.parsing.system_matrix.Product product = null;
            String tempScanResult = "";
            String tempDetails = "";
            String tempBCStatus = "";
            boolean isProductAvailable = false;

            String defaultPack = "0";

            // A component match keeps searching the remaining products; a barcode match stops the search
            for (principle.suite.three.input.parsing.system_matrix.Product p : AppUtil.systemMatrix.getProducts()) {
                // An exact case-insensitive match on the product barcode means a single item with
                // pack "1".
                if (cleanVal.equalsIgnoreCase(p.getBarcode())) { // BSSI
                    isProductAvailable = true;
                    tempBCStatus = activity.getString(R.string.single);
                    defaultPack = "1";
                    tempScanResult = activity.getString(R.string.bssi);
                    tempDetails = activity.getString(R.string.bssi_details);
                    product = p;
                    break;
                } else { // BMPI or BUSI
                    // The component index picks the type: index 0 is the pack barcode, and any
                    // later index is an additional barcode. The pack size comes from
                    // targetValueArray at the same index. Example: descriptions ["X1","X2"] and
                    // targets ["6","1"]; scanning "X2" stops at loop 1 and gives status additional
                    // with pack "1".
                    int loop = 0;
                    for (String comp : p.getComponents().getDescriptionArray()) {
                        if (cleanVal.equalsIgnoreCase(comp)) {
                            isProductAvailable = true;
                            if (loop == 0) { // BMPI
                                tempBCStatus = activity.getString(R.string.pack);
                                tempScanResult = activity.getString(R.string.bmpi);
                                tempDetails = activity.getString(R.string.bmpi_details);
                            } else { // BUSI
                                tempBCStatus = activity.getString(R.string.additional);
                                tempScanResult = activity.getString(R.string.unspecific_barcode);
                                tempDetails = activity.getString(R.string.usb_details);
                            }
                            // targetValueArray must have an entry for the matched index. An
                            // IndexOutOfBoundsException here is caught below and leaves the form
                            // blank.
                            defaultPack = p.getComponents().getTargetValueArray().get(loop);
                            product = p;
                            break;
                        }
                        loop++;
                    }
                }
            }

            // Since a component match does not stop the outer loop, product and the texts here
            // come from the last matching product. An earlier barcode match would instead have
            // stopped the search.
            if (isProductAvailable) { // product found
                buttonAbility(true);

                description.setText(product.getProductName());
                sku.setText(product.getItemCode());
                displayToastForTextChange(2, cleanVal);
                // Puts the read back into the barcode field, which was cleared above.
                mBarcodeScannerEditText.setText(cleanVal);
                pack.setText(defaultPack);

                // Product Location
                boolean isLocFound = false;
                // The location comes from the product's first fixed item id, looked up among the
                // matrix fixed items. No fixed items, or no matching id, shows the inactive
                // location. It also replaces the scan result and details with the unknown-location
                // texts.
                if (product.getFixedItems() == null || product.getFixedItems().size() <= 0) {
                    location.setText(activity.getString(R.string.inactive));
                    tempScanResult = activity.getString(R.string.unknown_loc);
                    tempDetails = activity.getString(R.string.ukl_details);
                } else {
                    for (FixedItem f : AppUtil.systemMatrix.getFixedItems()) {
                        if (product.getFixedItems().get(0).getId().equalsIgnoreCase(f.getId())) {
                            location.setText(f.getFixedItemName());
                            isLocFound = true;
                            break;
                        }
                    }
                    if (!isLocFound) {
                        location.setText(activity.getString(R.string.inactive));
                        tempScanResult = activity.getString(R.string.unknown_loc);
                        tempDetails = activity.getString(R.string.ukl_details);
                    }
                }

                bcStatus.setText(tempBCStatus);
                details.setText(tempDetails);

                // The result color is chosen by comparing texts, so only the unknown-location
                // outcome gets the first color. Every found type gets the second.
                if (tempScanResult.equalsIgnoreCase(activity.getString(R.string.unknown_loc))) {
                    setResultText(tempScanResult, "#FFA500");
                } else {
                    setResultText(tempScanResult, "#228741");
                }

            } else { // no product
                // Not found: the read is dropped from the field. The condition buttons keep
                // whatever state they had.
                tempScanResult = activity.getString(R.string.no_product);
                mBarcodeScannerEditText.setText("");
                setResultText(tempScanResult, "#FF050D");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the form so the next read counts as a first scan, and puts the condition back to
     * GOOD. The stored first answer gets empty spare fields. Then input is given a new list
     * holding one fresh Answer, which replaces the working answer.
     */
    private void cancellScan() {
        description.setText("");
        sku.setText("");
        mBarcodeScannerEditText.setText("");
        pack.setText("");
        location.setText("");
        bcStatus.setText("");
        details.setText("");
        localIRTempValue = "";
        scanResult.setText("");
        pickValue = GOOD;
        try {
            // Throws when input has no answers. The catch skips the answer reset but still reaches
            // buttonAbility below.
            Answer ans = input.getAnswer().get(0);
            ans.setAnswer(AppUtil.getCurrentDate(),
                    "1",
                    answer.getNote(),
                    input.getCheckId(),
                    input.getBuildNo(),
                    input.getCheckTypeId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");

            answer = new Answer();
            answers = new ArrayList<>();
            answers.add(answer);
            input.setAnswer(answers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonAbility(false);
    }

    /**
     * Covers only the three condition buttons. The scan and cancel buttons are not affected.
     */
    private void buttonAbility(boolean bool) {
        damagedBtn.setEnabled(bool);
        outOfDateBtn.setEnabled(bool);
        shortDatedBtn.setEnabled(bool);
    }


    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. The callers
     * pass fixed hex literals.
     */
    private void setResultText(String text, String hexColor) {
        scanResult.setText(text);
        scanResult.setTextColor(Color.parseColor(hexColor));
    }

    /**
     * Starts with the condition buttons disabled and GOOD selected. Restoration runs only when the
     * working answer has a value that is neither null nor the literal text "null". In that case
     * the scan button is disabled if the check is locked. Exceptions are logged and not rethrown.
     */
    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            buttonAbility(false);
            pickValue = GOOD;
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

    @Override
    public void setLock(Input input) {
        // Only sets the flag to true. A fixed input with a non-empty answer value, or a performed
        // signature, locks the check. Nothing in this class unlocks it.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private void setAnswer() {
        try {
            // Fills the fields from spare1 to spare6 and marks spare3 as the held barcode. The
            // lookup then rebuilds the form from the current matrix, so the stored texts stay only
            // if the barcode is still found.
            if (input.getAnswer().size() > 0) {
                if (input.getAnswer().get(0).getAnswerValue() != null) {

                    description.setText(input.getAnswer().get(0).getSpare1());
                    sku.setText(input.getAnswer().get(0).getSpare2());
                    mBarcodeScannerEditText.setText(input.getAnswer().get(0).getSpare3());
                    pack.setText(input.getAnswer().get(0).getSpare4());
                    location.setText(input.getAnswer().get(0).getSpare5());
                    bcStatus.setText(input.getAnswer().get(0).getSpare6());
                    localIRTempValue = input.getAnswer().get(0).getSpare3();
                    setProductForBarCode(input.getAnswer().get(0).getSpare3());
                }
            }


            // With an empty form, a non-empty AppUtil.infraredScannerValue is processed as a scan.
            // The read handlers set that value before auto-advancing.
            if (description.getText().toString().trim().length() <= 0 &&
                    mBarcodeScannerEditText.getText().toString().trim().length() <= 0 &&
                    !AppUtil.infraredScannerValue.equalsIgnoreCase("")) {
                getbarcodeAndProcess(AppUtil.infraredScannerValue);
            }

            // Parses the stored text back into pickValue. Text that matches none of the four
            // leaves it at GOOD from initViews. The condition buttons are enabled unless the check
            // is locked.
            if (input.getAnswer().get(0).getAnswerValue() != null) {
                String text = input.getAnswer().get(0).getAnswerValue();
                if (text.equalsIgnoreCase("Damaged")) {
                    pickValue = DAMAGED;
                } else if (text.equalsIgnoreCase("Out of Date")) {
                    pickValue = OUT_OF_DATE;
                } else if (text.equalsIgnoreCase("Short Dated")) {
                    pickValue = SHORT_DATED;
                } else if (text.equalsIgnoreCase("Good")) {
                    pickValue = GOOD;
                }

                if (isLock) {
                    buttonAbility(false);
                } else {
                    buttonAbility(true);
                }
            }

            // With no product shown, or no barcode stored in spare3, any restored condition is
            // dropped back to GOOD.
            if ((description.getText().toString().trim().length() <= 0 &&
                    mBarcodeScannerEditText.getText().toString().trim().length() <= 0) ||
                    (input.getAnswer().size() > 0 && input.getAnswer().get(0).getSpare3() == null)) {
                pickValue = GOOD;
            }
            toggleButtons();

        } catch (Exception e) {
            logger.error("CurrencyView", "setAnswer() Exception: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a product shown, the scan button confirms the item. It clears the pending
            // shared read, so setAnswer has nothing to replay, and auto-advances with the current
            // pickValue, GOOD unless changed. Without a product it starts a read using the
            // device's own reader, or the camera fragment on other models.
            case R.id.barcode_btn:
                if ((description.getText().toString().trim().length() > 0 && mBarcodeScannerEditText.getText().toString().trim().length() > 0)) {
                    AppUtil.infraredScannerValue = "";
                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                } else {
                    if ((Build.MODEL.equalsIgnoreCase("CipherLab RS30")) ||
                            (Build.MODEL.contains("RS50"))) {
                        // mReaderManager and mBarcode exist only after setupBarcodeReader ran for
                        // the same model in execute.
                        mReaderManager.SoftScanTrigger();
                    } else if (Build.MODEL.equals("M3SM10")) {
                        mBarcode.scanStart();
                    } else {
                        callScannerFragment();
                    }
                }

                break;
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(mContext, v);
                break;
            case R.id.cancel_scan_btn:
                if (isLock == false) {
                    cancellScan();
                }
                break;
            // The condition buttons only record the choice and advance. The text is written into
            // the answer in validate.
            case R.id.damaged_btn:
                if (isLock == false) {
                    pickValue = DAMAGED;
                    AppUtil.infraredScannerValue = "";
                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                }

                break;
            case R.id.out_date_btn:
                if (isLock == false) {
                    pickValue = OUT_OF_DATE;
                    AppUtil.infraredScannerValue = "";
                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                }

                break;
            case R.id.short_dated_btn:
                if (isLock == false) {
                    pickValue = SHORT_DATED;
                    AppUtil.infraredScannerValue = "";
                    AppUtil.proceedWithAutoAdvanceForStoreReturn();
                }

                break;
            default:
                break;
        }
    }

    private void toggleButtons() {

    }

    /**
     * True only after a successful lookup, since setProductForBarCode fills both fields only when
     * a product is found. The chosen condition is not considered.
     */
    public boolean isCheckCompleted() {
        boolean isCompleted = false;
        if ((description.getText().toString().trim().length() > 0 &&
                mBarcodeScannerEditText.getText().toString().trim().length() > 0)) {
            isCompleted = true;
        } else {
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * The context must be a BaseActivity whose layout has R.id.container. The back-stack entry
     * lets the user return from the scanner with Back.
     */
    private void callScannerFragment() {
        ((BaseActivity) mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        Fragment.instantiate(mContext, SimpleScannerFragment.TAG),
                        SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }

    private void displayToastForMethodCall(int method, String value) {

    }

    private void displayToastForTextChange(int method, String value) {

    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here, so calling this twice or before registration only logs. setupBarcodeReader
     * calls it before registering on the intent-output path.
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
            // Unregister on event bus
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the read source from Build.MODEL: the CipherLab RS30/RS50 broadcast service, the
     * M3SM10 listener, or otherwise an intent-output configuration set by AppUtil. Any failure
     * only shows a toast, so reads then come only from EventBus events or the camera fragment.
     */
    private void setupBarcodeReader() {
        try {
            if ((Build.MODEL.equalsIgnoreCase("CipherLab RS30")) ||
                    (Build.MODEL.contains("RS50"))) {
                mReaderManager = ReaderManager.InitInstance(mContext);

                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
                mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                // From Android 13 the receiver is registered with an export flag.
                // RECEIVER_EXPORTED lets broadcasts sent by other apps reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(barcodeReceiver, mIntentFilter);
                }
            } else if (Build.MODEL.equals("M3SM10")) {
                mBarcode = new Barcode(mContext);
                mBarcodeManager = new BarcodeManager(mContext);
                // Enable scan
                mBarcode.setScanner(true);
                mBarcodeListener = new BarcodeListener() {
                    @Override
                    public void onBarcode(String barcode) {
                        // Unlike the broadcast path, this goes straight to the lookup. So every M3
                        // read replaces the current item instead of triggering auto-advance, and
                        // literal "null" substrings are removed from the read first.
                        if (!isLock) {
                            // response to barcode data
                            barcode = barcode.replace("null", "");
                            displayToastForMethodCall(1, barcode);
                            setProductForBarCode(barcode);

                        }
                    }

                    @Override
                    public void onGetSymbology(int nSymbology, int nLength) {
                    }
                };
                // Add the listener to the BarcodeManager
                mBarcodeManager.addListener(mBarcodeListener);
            } else {
                unregisterReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(barcodeReceiver, filter);
                }
                // Sets up the scanner output so reads arrive as the action registered just above.
                AppUtil.setIntentOutputPluginConfiguration(mContext);
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Receives the broadcast reads from both hardware paths. While locked, every intent, including
     * the service-connected setup, is ignored.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLock) {
                return;
            }
            // Reads the reader's output configuration, clears only the appended enter character
            // and writes it back, so the decoded data arrive without a trailing enter. Other
            // settings keep their values.
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (mReaderManager != null) {
                    ReaderOutputConfiguration oc = new ReaderOutputConfiguration();
                    mReaderManager.Get_ReaderOutputConfiguration(oc);
                    oc.autoEnterChar = OutputEnterChar.None;
                    mReaderManager.Set_ReaderOutputConfiguration(oc);
                }
            } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") ||
                    intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                try {
                    String dataWithoutEnterChar = intent.getStringExtra("Decoder_Data");
                    // The field keeps the current item's barcode until the read has closed it.
                    getbarcodeAndProcess(dataWithoutEnterChar);
                } catch (Exception e) {
                    Toast.makeText(mContext, "infrared listener exception" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
                //received result from Datawedge
                try {
                    //get the data from Datawedge
                    String scanData = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data));
                    // trim removes surrounding whitespace from the read. A missing data extra
                    // throws a NullPointerException, which is caught and printed.
                    getbarcodeAndProcess(scanData.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
