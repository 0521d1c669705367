/*
 * Runs a UHF RFID scanning check step: execute stores the Input and its saved answers, decides the
 * lock state, and builds the view, which starts reader initialization on a background task.
 * Tapping the barcode image, or pressing the scan keys while the progress dialog is up, toggles
 * scanning. While scanning, TagThread polls the reader buffer and hands each EPC through a Handler
 * into tagList, and a once-per-second checker stops the scan after a quiet period. processData and
 * populateData then group the tags by decoded barcode against the product catalog into display
 * rows. validate turns those rows into the Answer list stored on the Input and releases the reader
 * and the EventBus registration; locked inputs instead replay their saved answers.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rscja.deviceapi.RFIDWithUHF;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.adapters.RFIDProductReadingAdapter;
import principle.suite.three.comparators.RFIDProductComparator;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.models.RFIDProduct;
import principle.suite.three.rfid_decoder.DecoderRFID;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * RFID tag scan for UHF readers
 */

public class ScanRFIDCodes implements CheckInterface {

    private Context context;
    private Activity activity;
    private CommonViewHandler viewHandler;
    private Input input;
    private Answer answer;
    private ArrayList<Answer> answers;
    /**
     * Set only to true, by setLock when the input is fixed with saved answers or already signed;
     * when true, scanning and editing are disabled and saved answers are replayed.
     */
    private boolean isLock;
    private RFIDWithUHF reader;
    /**
     * Shared between the UI thread and TagThread: TagThread polls while it is true, and the idle
     * checker reschedules itself only while it is true, so clearing it ends both loops.
     */
    private boolean loopFlag = false;
    /**
     * One map per distinct EPC with keys "EPC", "DECODED_BARCODE" and "tagCount"; it is replaced
     * with a fresh list each time a scan starts.
     */
    private ArrayList<HashMap<String, String>> tagList;
    /**
     * handler carries reads from TagThread back to the thread that built the view; checkHandler
     * drives the once-per-second idle check.
     */
    private Handler handler, checkHandler;
    private ProgressDialog progressDialog;
    private Runnable runnable;
    /**
     * Groups tags by decoded barcode and is rebuilt by each processData call; validate treats a
     * null or empty map after a scan as "no tags found".
     */
    private HashMap<String, RFIDProduct> uniqueBarcodeProducts;
    /**
     * Display and answer rows built by populateData from uniqueBarcodeProducts, including the
     * extra total row.
     */
    private ArrayList<RFIDProduct> rfidProducts;
    private HashMap<String, String> map;
    /**
     * True once a scan has started or saved answers were restored; validate uses it to enforce the
     * mandatory-scan and confirmation rules.
     */
    private boolean scanAttempted = false;
    /**
     * Toggle state read by handleReadClick to choose between starting and stopping a scan.
     */
    private boolean scanningTags = false;
    /**
     * previousTagListSize and tagEntriesCheckedCount are the idle checker's memory of the last
     * seen list size and how many one-second ticks passed without change.
     */
    private int previousTagListSize = 0;
    private int initAttemptsCount = 0;
    private boolean retryAfterInit = false;
    private int tagEntriesCheckedCount = 0;

    /**
     * Registers for EventBus trigger messages immediately, before any view exists; onEvent
     * null-checks the dialog for that reason.
     */
    public ScanRFIDCodes(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        registerKeyEvent();
    }

    private void registerKeyEvent() {
        if (!EventBus.getDefault().isRegistered(ScanRFIDCodes.this)) {
            EventBus.getDefault().register(ScanRFIDCodes.this);
        }
    }

    @Override
    public void minimize() {
        unregisterEventHandlers();
    }

    @Override
    public View getView() {
        // The context must be an Activity, since it is cast for keyboard hiding.
        final View v = LayoutInflater.from(context).inflate(R.layout.layout_scan_rfid, null);
        activity = (Activity) context;
        Utils.hideKeyboard(activity, v);

        viewHandler.onGetView(v);
        tagList = new ArrayList<>();

        // The dialog is created before initUI because initUI attaches the scan-key listener to it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.getting_rfid_ready));
        progressDialog.setCancelable(false);

        initUI(v);

        // If the reader cannot be obtained, the exception is only printed and reader stays null,
        // so initialization is skipped and startScanning shows a start-failed toast.
        try {
            reader = RFIDWithUHF.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

        // A Handler built with no Looper is tied to the current thread's looper, so every
        // addEPCToList call from a TagThread read runs here, on the thread that built the view.
        // The message text has the form "EPC@extra", and only the part before "@" is kept.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = msg.obj + "";
                String[] strs = result.split("@");
                addEPCToList(strs[0], true);
            }
        };

        // Locked inputs never touch the reader hardware; they only display saved answers.
        if (reader != null && !isLock) {
            new InitRFIDTask().execute();
        }

        // Runs after tagList exists because restoring saved answers feeds EPCs into it.
        initViews(input);

        return v;
    }

    //generic UI for viewing and designing
    private void initUI(View v) {
        ivBarcode = (ImageView) v.findViewById(R.id.ivBarcode);
        successText = (TextView) v.findViewById(R.id.successText);
        checkConfirm = (CheckBox) v.findViewById(R.id.checkConfirm);
        failureText = (TextView) v.findViewById(R.id.failureText);
        readingsLayout = (RelativeLayout) v.findViewById(R.id.readingsLayout);
        readingsLayout.setVisibility(View.GONE);
        rvReadings = (RecyclerView) v.findViewById(R.id.rvReadings);
        rvReadings.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        ivBarcode.setOnClickListener(ivBarcodeClickListener);
        progressDialog.setOnKeyListener(progressDialogOnKeyListener);
    }

    //determine if input component should be locked
    @Override
    public void setLock(Input input) {

        // DISABLE INPUT COMPONENT IF ANSWER EXISTS AND IS FIXED ANSWER, OR IF SIGNATURE IS PERFORMED
        if (input.isFixed() && answers != null && answers.size() > 0) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    //initializing and setting the dynamic fields
    public void setAnswer() {
        if (null != answers && answers.size() > 1) {
            checkConfirm.setChecked(true);
            scanAttempted = true;
            for (Answer answer : answers) {
                if (answer.getType().equals("4")) {
                    addEPCToList(answer.getAnswerValue(), false);
                }
            }
            processData();
        } else if (null != answers && answers.size() == 1 && answers.get(0).getAnswerValue().equals("0")) {
            scanAttempted = true;
            checkConfirm.setChecked(true);
            failureText.setVisibility(View.VISIBLE);
        }
    }

    // initializing the view state
    public void initViews(Input input) {
        // Any exception while restoring is only logged, leaving the view partly initialized.
        try {
            viewHandler.iniViews(input, isLock);
            if (isLock) {
                setAnswer();
                //disabling the clicks
                ivBarcode.setEnabled(false);
                checkConfirm.setEnabled(false);
            } else {
                checkConfirm.setEnabled(true);
                ivBarcode.setEnabled(true);
                setAnswer();
            }
        } catch (Exception e) {
            Log.e("Scanning RFID", "Exception: " + e.getMessage());
        }
    }

    //validating the inputs and constructing the answers array list
    @Override
    public boolean validate() {
        boolean flag = false;
        if (input.isMandatory() && !scanAttempted) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.scan_mandatory), context, 0);
        } else if (input.isMandatory() && !checkConfirm.isChecked()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.required_check_confirmbox), context, 0);
        } else if (!input.isMandatory() && scanAttempted && !checkConfirm.isChecked()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.required_check_confirmbox), context, 0);
        } else {
            if (null != answers) {
                // Clearing is safe even when answers is the Input's own list, because the base
                // answer is still held in the answer field.
                answers.clear();
            }
            if (scanAttempted && (null == uniqueBarcodeProducts || uniqueBarcodeProducts.size() == 0)) {
                // The value "0" written here is what setAnswer looks for to restore the failure
                // state.
                answer.setAnswer(AppUtil.getCurrentDate(), "1", context.getString(R.string.no_rfid_found), answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                answer.setAnswerValue("0");
                answers.add(answer);
            } else if (scanAttempted && null != uniqueBarcodeProducts && uniqueBarcodeProducts.size() > 0) {
                populateAnswersArray();
            } else {
                // No scan attempted: the base answer is stored unchanged.
                answers.add(answer);
            }
            flag = true;
            input.setAnswer(answers);
            unregisterEventHandlers();
        }
        return flag;
    }

    /**
     * Each grouped row becomes one type "1" summary answer followed by one type "4" answer per
     * EPC, with spare1 on the EPC rows recording the group (1 catalog product, 2 company-code
     * tags, 3 other tags). For example, a catalog product with two tags yields "itemCode, name, 2"
     * plus two EPC rows. The total row has tag type 1.5, matches none of the branches, and is
     * never saved.
     */
    private void populateAnswersArray() {
        for (RFIDProduct product : rfidProducts) {
            if (product.getTagType() == 1) {
                Answer answer = new Answer();
                answer.setAnswer(AppUtil.getCurrentDate(), "1", product.getProduct().getBarcode(), this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                answer.setAnswerValue(product.getProduct().getItemCode() + ", " + product.getProduct().getProductName() + ", " + product.getEpcList().size());
                answer.setSpare1(product.getProduct().getItemCode());
                answer.setSpare2(product.getProduct().getProductName());
                answer.setSpare3(product.getEpcList().size() + "");
                answers.add(answer);
                for (RFIDProduct.RFIDEpc epc : product.getEpcList()) {
                    Answer answer1 = new Answer();
                    answer1.setAnswer(AppUtil.getCurrentDate(), "4", product.getProduct().getBarcode(), this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                    answer1.setAnswerValue(epc.getEpc());
                    answer1.setSpare1("1");
                    answers.add(answer1);
                }
            } else if (product.getTagType() == 2) {
                Answer answer = new Answer();
                answer.setAnswer(AppUtil.getCurrentDate(), "1", "ELIS", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                answer.setAnswerValue("ELIS, Unregistered Tags, " + product.getEpcList().size());
                answer.setSpare1("ELIS");
                answer.setSpare2("Unregistered Tags");
                answer.setSpare3(product.getEpcList().size() + "");
                answers.add(answer);
                for (RFIDProduct.RFIDEpc epc : product.getEpcList()) {
                    Answer answer1 = new Answer();
                    // Unlike catalog products, unregistered and unknown EPC rows keep each tag's
                    // own decoded barcode.
                    answer1.setAnswer(AppUtil.getCurrentDate(), "4", epc.getBarcode(), this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                    answer1.setAnswerValue(epc.getEpc());
                    answer1.setSpare1("2");
                    answers.add(answer1);
                }
            } else if (product.getTagType() == 3) {
                Answer answer = new Answer();
                answer.setAnswer(AppUtil.getCurrentDate(), "1", "OTHER", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                answer.setAnswerValue("OTHER, Unknown Tags, " + product.getEpcList().size());
                answer.setSpare1("OTHER");
                answer.setSpare2("Unknown Tags");
                answer.setSpare3(product.getEpcList().size() + "");
                answers.add(answer);
                for (RFIDProduct.RFIDEpc epc : product.getEpcList()) {
                    Answer answer1 = new Answer();
                    answer1.setAnswer(AppUtil.getCurrentDate(), "4", epc.getBarcode(), this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
                    answer1.setAnswerValue(epc.getEpc());
                    answer1.setSpare1("3");
                    answers.add(answer1);
                }
            }
        }
    }

    /**
     * Also called from minimize; freeing the reader means a later scan must go through the
     * init-and-retry path in startScanning.
     */
    private void unregisterEventHandlers() {
        EventBus.getDefault().unregister(ScanRFIDCodes.this);
        if (null != reader) {
            reader.free();
        }
    }

    @Override
    public void execute(Input input, LinearLayout rootLayout) {

        // Must run before getView, since initViews and validate read this input. When saved
        // answers exist, the first one becomes the base answer whose note is copied onto every
        // rebuilt answer.
        this.input = input;
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answers = input.getAnswer();
            this.answer = answers.get(0);
        } else {
            this.answer = new Answer();
        }
        viewHandler.setAnswer(answer);

        setLock(input);
        rootLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Assumes the Input already holds at least one answer; only the first one is refreshed,
        // using the current date and this check's ids.
        Answer answer = input.getAnswer().get(0);
        answer.setAnswer(AppUtil.getCurrentDate(), "1", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Subscribe
    public void onEvent(String msgContent) {
        // A hardware trigger only opens the progress dialog; scanning is then toggled by the
        // dialog's key listener.
        switch (msgContent) {
            case "TRIGGER_BUTTON_PRESSED": {
                if (isLock)
                    return;
                else {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Switches between the results panel with success text and the failure text alone.
     */
    private void handleUI(boolean hasReadings) {
        if (hasReadings) {
            readingsLayout.setVisibility(View.VISIBLE);
            successText.setVisibility(View.VISIBLE);
            failureText.setVisibility(View.GONE);
        } else {
            successText.setVisibility(View.GONE);
            failureText.setVisibility(View.VISIBLE);
            readingsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Check if the EPC has already been captured. If yes, return its index.
     *
     * @param epc EPC code of the tag
     * @return index if already exists, -1 otherwise
     */
    public int checkIsExist(String epc) {
        // A linear search over tagList, so each read costs time proportional to the number of
        // distinct tags seen so far.
        int checkSame = -1;
        if (TextUtils.isEmpty(epc)) {
            return -1;
        }

        for (int i = 0; i < tagList.size(); i++) {
            HashMap<String, String> temp = new HashMap<>();
            temp = tagList.get(i);
            String getEPC = temp.get("EPC");

            if (epc.equals(getEPC)) {
                checkSame = i;
                break;
            }
        }

        return checkSame;
    }

    /**
     * Both the image tap and the dialog scan keys route here, so the same action alternates
     * between start and stop.
     */
    private void handleReadClick() {
        if (!scanningTags) {
            startScanning();
        } else {
            stopScanning();
        }
    }

    private void startScanning() {

        if (reader == null) {
            toastMessage(R.string.start_failed);
            return;
        }
        // On success the previous scan's tags are discarded, and the polling thread and idle
        // checker are started.
        if (reader.startInventoryTag(0, 0)) {
            loopFlag = true;
            scanningTags = true;
            scanAttempted = true;
            tagList = new ArrayList<>();
            new TagThread().start();
            progressDialog.setMessage(context.getString(R.string.scanning_tags));
            progressDialog.show();
            readingsLayout.setVisibility(View.GONE);
            successText.setVisibility(View.GONE);
            failureText.setVisibility(View.GONE);
            startCheckingNewEntries();
        } else {
            // After a failed start, up to three retries free the reader, start a new init task and
            // call the click handler again once that task finishes. On the fourth failure the
            // counter resets so a later tap gets three fresh retries.
            if(initAttemptsCount < 3) {
                initAttemptsCount++;
                reader.stopInventory();
                reader.free();
                retryAfterInit = true;
                new InitRFIDTask().execute();
            } else {
                reader.stopInventory();
                initAttemptsCount = 0;
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                toastMessage(R.string.start_failed);
            }
        }
    }

    /**
     * The hold time comes from device settings, with 0 meaning 5 seconds. The counter resets
     * whenever the list grows, so with 5 the ticks take it from 1 to 6 and the seventh quiet tick
     * (6 > 5) stops the scan, about seven seconds after the last new tag.
     */
    private void startCheckingNewEntries() {
        checkHandler = new Handler();
        int scanCompleteHoldTimeInSeconds = AppUtil.systemMatrix.getDeviceSettings().getmScanCompleteTimeout() != 0 ? AppUtil.systemMatrix.getDeviceSettings().getmScanCompleteTimeout() : 5;
        runnable = new Runnable() {
            @Override
            public void run() {
                if (loopFlag) {
                    if (tagList.size() != previousTagListSize) {
                        previousTagListSize = tagList.size();
                        tagEntriesCheckedCount = 0;
                    } else {
                        if(tagEntriesCheckedCount > scanCompleteHoldTimeInSeconds) {
                            stopScanning();
                            tagEntriesCheckedCount = 0;
                            previousTagListSize = 0;
                        } else {
                            tagEntriesCheckedCount++;
                        }
                    }
                    // Rescheduling follows any stop in this tick, but the next tick sees loopFlag
                    // false and does not post again.
                    checkHandler.postDelayed(this, 1000);
                }
            }
        };
        checkHandler.postDelayed(runnable, 1000);
    }

    /**
     * Clearing loopFlag first ends TagThread's loop. If stopInventory fails, scanningTags stays
     * true, so the next tap lands in the else branch, which only resets the flag and closes the
     * dialog.
     */
    private void stopScanning() {
        if (loopFlag) {
            loopFlag = false;
            if (reader.stopInventory()) {
                scanningTags = false;
                checkHandler.removeCallbacks(runnable);
                // processData dismisses the progress dialog as part of showing the results.
                processData();
            } else {
                progressDialog.dismiss();
                toastMessage(R.string.stop_failed);
            }
        } else {
            scanningTags = false;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void toastMessage(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * EPCs that DecoderRFID cannot decode are dropped. A new EPC is appended with count 1 and a
     * beep when sound is on; a repeat replaces its entry with a new map holding the old count plus
     * one, so the third read of one tag stores "3".
     */
    private void addEPCToList(String epc, boolean sound) {

        if (!TextUtils.isEmpty(epc)) {
            int index = checkIsExist(epc);
            map = new HashMap<>();
            HashMap<String,String> decodedEPC = DecoderRFID.decode(epc);
            if(decodedEPC != null) {
                String ean13 = decodedEPC.get("EAN13");
                map.put("EPC", epc);
                map.put("DECODED_BARCODE", ean13);

                map.put("tagCount", String.valueOf(1));

                if (index == -1) {
                    if(sound) {
                        beep();
                    }
                    tagList.add(map);
                } else {
                    int tagCount = Integer.parseInt(tagList.get(index).get("tagCount"),
                            10) + 1;
                    map.put("tagCount", String.valueOf(tagCount));
                    tagList.set(index, map);
                }
            }
        }
    }

    private void beep() {
        // The tone is played from a separate thread and released 200 ms later via the main looper;
        // runtime failures creating the generator are caught and printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                            100);
                    tone.startTone(97);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tone.release();
                        }
                    }, 200);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Groups the distinct EPCs by decoded barcode. A barcode found in the catalog (checked with
     * contains and indexOf on a Product built from the barcode alone) gets its catalog Product
     * attached; other barcodes are grouped the same way without one. If the catalog or its product
     * list is null, every tag takes the unmatched branch.
     */
    private void processData() {
        uniqueBarcodeProducts = new HashMap<>();
        RFIDProduct rfidProduct;

        for (HashMap<String, String> item : tagList) {
            String barcode = item.get("DECODED_BARCODE");
            Product checkProduct = new Product(barcode);
            if (null != AppUtil.systemMatrix &&
                    null !=  AppUtil.systemMatrix.getProducts() &&
                    AppUtil.systemMatrix.getProducts().contains(checkProduct)) {
                if (uniqueBarcodeProducts.containsKey(barcode)) {
                    RFIDProduct rfidProductAlreadyAddedtoMap = uniqueBarcodeProducts.get(barcode);
                    // tag
                    RFIDProduct.RFIDEpc epcObject = new RFIDProduct.RFIDEpc();
                    epcObject.setEpc(item.get("EPC"));
                    epcObject.setBarcode(barcode);
                    // increment number of tags
                    rfidProductAlreadyAddedtoMap.getEpcList().add(epcObject);
                    //update map
                    uniqueBarcodeProducts.put(barcode, rfidProductAlreadyAddedtoMap);
                } else {
                    rfidProduct = new RFIDProduct();
                    rfidProduct.setBarcode(barcode);

                    ArrayList<RFIDProduct.RFIDEpc> epcArrayList = new ArrayList<>();
                    RFIDProduct.RFIDEpc epcObject = new RFIDProduct.RFIDEpc();
                    epcObject.setEpc(item.get("EPC"));
                    epcObject.setBarcode(barcode);
                    epcArrayList.add(epcObject);

                    rfidProduct.setProduct((Product) AppUtil.systemMatrix.getProducts().get(AppUtil.systemMatrix.getProducts().indexOf(checkProduct)));

                    rfidProduct.setEpc(epcArrayList);
                    uniqueBarcodeProducts.put(barcode, rfidProduct);
                }
            } else {
                if (uniqueBarcodeProducts.containsKey(barcode)) {
                    RFIDProduct rfidProductAlreadyAddedtoMap = uniqueBarcodeProducts.get(barcode);
                    // tag
                    RFIDProduct.RFIDEpc epcObject = new RFIDProduct.RFIDEpc();
                    epcObject.setEpc(item.get("EPC"));
                    epcObject.setBarcode(barcode);
                    // increment number of tags
                    rfidProductAlreadyAddedtoMap.getEpcList().add(epcObject);
                    //update map
                    uniqueBarcodeProducts.put(barcode, rfidProductAlreadyAddedtoMap);
                } else {
                    rfidProduct = new RFIDProduct();
                    rfidProduct.setBarcode(barcode);

                    ArrayList<RFIDProduct.RFIDEpc> epcArrayList = new ArrayList<>();
                    RFIDProduct.RFIDEpc epcObject = new RFIDProduct.RFIDEpc();
                    epcObject.setEpc(item.get("EPC"));
                    epcObject.setBarcode(barcode);
                    epcArrayList.add(epcObject);

                    rfidProduct.setEpc(epcArrayList);
                    uniqueBarcodeProducts.put(barcode, rfidProduct);
                }
            }
        }
        populateData();
    }

    /**
     * Splits grouped entries into rows: catalog products become type 1 rows counted into
     * totalTags. Unmatched barcodes containing the configured company code merge into a single
     * type 2 row, and all other unmatched barcodes merge into a single type 3 row. For example,
     * product A with 2 tags, two company-code barcodes with 1 tag each, and one other barcode give
     * rows A, type 2 with 2 EPCs, type 3 with 1 EPC, and a total of 2.
     */
    private void populateData() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        //decide what to show: the scanned data or the failure message
        handleUI(uniqueBarcodeProducts.size() > 0);
        rfidProducts = new ArrayList<>();
        boolean elisAdded = false;
        boolean otherAdded = false;
        int elisIndex = 0, otherIndex = 0;
        int totalTags = 0;
        for (RFIDProduct product : uniqueBarcodeProducts.values()) {
            RFIDProduct finalProduct = new RFIDProduct();

            try {
                // Rows are built from clones; if cloning fails, the empty RFIDProduct created
                // above is used instead.
                finalProduct = (RFIDProduct) product.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            if (null != finalProduct.getProduct()) {
                finalProduct.setTagType(1);
                totalTags = totalTags + finalProduct.getEpcList().size();
                rfidProducts.add(finalProduct);
            } else {
                if (finalProduct.getBarcode().contains(AppUtil.systemMatrix.getDeviceSettings().getmRFIDCompanyCode())) {
                    if (!elisAdded) {
                        finalProduct.setTagType(2);
                        finalProduct.setEpc(finalProduct.getEpcList());
                        rfidProducts.add(finalProduct);
                        elisIndex = rfidProducts.indexOf(finalProduct);
                        elisAdded = true;
                    } else {
                        // Later unmatched groups add their EPCs onto the first row of the same
                        // kind, found by the index recorded when it was added.
                        rfidProducts.get(elisIndex).getEpcList().addAll(finalProduct.getEpcList());
                    }
                } else if (!finalProduct.getBarcode().contains(AppUtil.systemMatrix.getDeviceSettings().getmRFIDCompanyCode())) {
                    if (!otherAdded) {
                        finalProduct.setTagType(3);
                        finalProduct.setEpc(finalProduct.getEpcList());
                        rfidProducts.add(finalProduct);
                        otherIndex = rfidProducts.indexOf(finalProduct);
                        otherAdded = true;
                    } else {
                        rfidProducts.get(otherIndex).getEpcList().addAll(finalProduct.getEpcList());
                    }
                }

            }
        }

        // The extra row of type 1.5 carries only the catalog tag total; the comparator decides
        // where it appears.
        RFIDProduct totalTagProduct = new RFIDProduct();
        totalTagProduct.setTagType(1.5);
        totalTagProduct.setTotalTags(totalTags);
        rfidProducts.add(totalTagProduct);

        Collections.sort(rfidProducts, new RFIDProductComparator());

        //set data and list adapter
        RFIDProductReadingAdapter rfidProductReadingAdapter = new RFIDProductReadingAdapter(context, rfidProducts);
        rvReadings.setAdapter(rfidProductReadingAdapter);
    }


    /**
     * Runs reader.init off the UI thread behind a non-cancelable spinner. Callers create it only
     * when reader is non-null. When started by a failed scan start, it calls handleReadClick again
     * after finishing, whether or not init succeeded.
     */
    public class InitRFIDTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            return reader.init();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mypDialog.cancel();

            if (!result) {
                toastMessage(R.string.initialization_failed);
            } else {
                toastMessage(R.string.rfid_initialized);
            }
            if (retryAfterInit) {
                retryAfterInit = false;
                handleReadClick();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(context);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setMessage(context.getString(R.string.init_rfid));
            mypDialog.setCancelable(false);
            mypDialog.show();
        }
    }

    /**
     * Polls the reader buffer every 10 ms while loopFlag is true, sending each read as "EPC@extra"
     * to handler so tagList is only changed on the handler's thread.
     */
    class TagThread extends Thread {

        private int mBetween = 10;

        public void run() {
            String strTid;
            String[] res;
            while (loopFlag) {
                res = reader.readTagFromBuffer();
                if (res != null) {
                    strTid = res[0];
                    if (!strTid.equals("0000000000000000")) {
                        strTid.equals("000000000000000000000000");
                    }

                    Message msg = handler.obtainMessage();
                    msg.obj = reader.convertUiiToEPC(res[1]) + "@" + res[2];
                    handler.sendMessage(msg);
                }
                try {
                    sleep(mBetween);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-registers with EventBus first, because validate and minimize unregister it.
     */
    private View.OnClickListener ivBarcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            registerKeyEvent();
            handleReadClick();
        }
    };

    /**
     * While the progress dialog is showing, the scan side button or key 280 toggles scanning;
     * returning true consumes the key.
     */
    private DialogInterface.OnKeyListener progressDialogOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (progressDialog.isShowing() && (keyCode == Constants.SCAN_SIDE_BUTTON || keyCode == 280)) {
                handleReadClick();
                return true;
            }
            return false;
        }
    };

    /**
     * View references bound in initUI; they are null until getView has run.
     */
    private ImageView ivBarcode;
    private TextView successText;
    private CheckBox checkConfirm;
    private TextView failureText;
    private RelativeLayout readingsLayout;
    private RecyclerView rvReadings;
}
