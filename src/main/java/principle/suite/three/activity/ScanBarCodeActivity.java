/*
 * Lets the user scan or type a tray barcode into one text field and then fetch the matching order
 * tray. The scanner path is chosen by Build.MODEL: CipherLab models use the ReaderManager with
 * broadcast actions, the M3SM10 uses a BarcodeListener, and other devices receive broadcasts whose
 * action comes from resources. Each of these paths, and also BarCodeOrderResult events from
 * EventBus, writes the code into mBarcodeScannerEditText. The get-order button checks that text,
 * the broker flag and the network before starting PickAnOrderTray, which reports back through the
 * OrderTrayMatrixListener callbacks. onSuccess stores the result in AppUtil static fields and
 * opens a list screen or a single-order screen depending on the order count.
 */
package principle.suite.three.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.m3.scannerlib.Barcode;
import com.m3.scannerlib.BarcodeListener;
import com.m3.scannerlib.BarcodeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.PickAnOrderTray;
import principle.suite.three.R;
import principle.suite.three.events.BarCodeOrderResult;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.order.Order;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.input.parsing.order.OrderTrayMatrix;
import principle.suite.three.interfaces.OrderTrayMatrixListener;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ScanBarCodeActivity extends BaseActivity implements View.OnClickListener, OrderTrayMatrixListener {

    Logger logger = LoggerFactory.getLogger(ScanBarCodeActivity.class);
    private Activity mActivity;
    private EditText mBarcodeScannerEditText;
    private Button getOrderBtn;
    private ImageView barcode_btn;


    //CipherLab RS30 / RS50
    private ReaderManager mReaderManager;
    /**
     * Holds the three CipherLab broadcast actions; it is only built on CipherLab models.
     */
    private IntentFilter mIntentFilter;

    //M3SM10
    private Barcode mBarcode;
    /**
     * Set only on M3SM10; the listener field keeps the callback that receives decoded scans.
     */
    private BarcodeManager mBarcodeManager;
    private BarcodeListener mBarcodeListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        setupToolbar(getString(R.string.scan_tray_barcode));
        mActivity = this;
        mBarcodeScannerEditText = (EditText) findViewById(R.id.barcode_scanner_edittext);
        getOrderBtn = (Button) findViewById(R.id.get_order_btn);
        barcode_btn = (ImageView) findViewById(R.id.barcode_btn);
        // The Done action keeps the soft keyboard from offering a newline for what is a
        // single-line code.
        mBarcodeScannerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBarcodeScannerEditText.requestFocus();
        barcode_btn.setOnClickListener(this);
        getOrderBtn.setOnClickListener(this);
        // Registered here so onEvent can fill the field while this screen lives; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // Runs after the views are bound, because every scanner callback writes straight into
        // mBarcodeScannerEditText.
        setupBarcodeReader();
    }

    // Picks the scanner integration by device model; other devices use the intent output plugin
    private void setupBarcodeReader() {
        // RS30 needs an exact, case-insensitive model match, while any model containing "RS50"
        // matches (for example "CipherLab RS50"). onClick repeats the same tests, so the trigger
        // path always matches the one set up here.
        if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
            mReaderManager = ReaderManager.InitInstance(this);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // The three-argument registerReceiver with RECEIVER_EXPORTED exists from API 33. It
            // lets broadcasts from other apps, such as the scanner service, reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                this.registerReceiver(barcodeReceiver, mIntentFilter);
            }
        } else if (Build.MODEL.equals("M3SM10")) {
            mBarcode = new Barcode(this);
            mBarcodeManager = new BarcodeManager(this);
            mBarcode.setScanner(true);
            mBarcodeListener = new BarcodeListener() {
                @Override
                public void onBarcode(String s) {
                    // Removes every literal "null" substring from the scan, so "null12345" becomes
                    // "12345".
                    s = s.replace("null", "");
                    // Clears the field, sets the scan and moves the cursor to its end, so a new
                    // scan replaces old text and any typing appends.
                    mBarcodeScannerEditText.setText("");
                    mBarcodeScannerEditText.getText().clear();
                    mBarcodeScannerEditText.setText(s);
                    mBarcodeScannerEditText.setSelection(s.length());
                }

                @Override
                public void onGetSymbology(int i, int i1) {
                }
            };
            // Scans started by mBarcode.scanStart() in onClick arrive through this listener; no
            // broadcast receiver is registered on this model.
            mBarcodeManager.addListener(mBarcodeListener);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction(getResources().getString(R.string.activity_intent_filter_action));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                this.registerReceiver(barcodeReceiver, filter);
            }
            // Sets up, through AppUtil, the intent output for this activity on devices other than
            // the two named scanners.
            AppUtil.setIntentOutputPluginConfiguration(mActivity);
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.barcode_btn:
                // Clears the field before triggering, so the next scan replaces the previous code
                // instead of sitting beside it.
                mBarcodeScannerEditText.getText().clear();
                mBarcodeScannerEditText.setText("");
                if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL.contains("RS50")) {
                    mReaderManager.SoftScanTrigger();
                } else if (Build.MODEL.equals("M3SM10")) {
                    mBarcode.scanStart();
                } else {
                    ActivityUtils.startBarCodeActivity(this);
                }
                break;
            case R.id.barcode_scan_check:
                Utils.hideKeyboard(this, v);
                break;
            case R.id.get_order_btn:
                String orderTrayId = mBarcodeScannerEditText.getText().toString();
                // Only an exactly empty string is rejected; whitespace such as " " passes on to
                // the broker and network checks.
                if (orderTrayId.equalsIgnoreCase("")) {
                    AppUtil.showErrorDialog(this, getString(R.string.order_error_title), getString(R.string.invalid_code_error_text));
                } else if (!AppUtil.isBrokerActive) {
                    AppUtil.showErrorDialog(this, getString(R.string.order_broker_disconnect_title), getString(R.string.order_timeout));
                } else {
                    if (AppUtil.isNetworkAvailable(this)) {
                        try {
                            // This activity is passed as both the context and the listener, so the
                            // result comes back in onSuccess, onFail, onNull or onTimeOut.
                            new PickAnOrderTray(this, this, true, orderTrayId).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Replaces the container with SimpleScannerFragment and adds it to the back stack, so Back
     * returns to the scan form.
     */
    private void callScannerFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, SimpleScannerFragment.TAG), SimpleScannerFragment.TAG)
                .addToBackStack(SimpleScannerFragment.TAG)
                .commit();
    }


    @Subscribe
    public void onEvent(final BarCodeOrderResult check) {
        // The event can be posted from any thread, so the EditText update is moved to the main
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null checks leave the field unchanged when the view is gone or the event carries
                // no code.
                if (mBarcodeScannerEditText != null) {
                    if (check.getBarCode() != null) {
                        mBarcodeScannerEditText.setText("");
                        mBarcodeScannerEditText.getText().clear();
                        mBarcodeScannerEditText.setText(check.getBarCode());
                        mBarcodeScannerEditText.setSelection(check.getBarCode().length());
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming counts as user interaction, so any onUserInteraction override in the class
        // hierarchy runs.
        this.onUserInteraction();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered. That is the case on M3SM10, where setupBarcodeReader registers nothing, so the
     * error is only logged.
     */
    public void unregisterReceiver() {
        try {
            if (barcodeReceiver != null) {
                this.unregisterReceiver(barcodeReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("unregisterReceiver(): error to unregister");
        }
    }

    /**
     * One receiver serves both the CipherLab path and the generic broadcast path, and it branches
     * on the intent action.
     */
    private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // When the reader service connects, the current output configuration is read, only
            // autoEnterChar is set to None, and the configuration is written back. This keeps the
            // other reader settings and stops an enter character being added to scans.
            if (action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                if (ScanBarCodeActivity.this.mReaderManager != null) {
                    ReaderOutputConfiguration readerOutputConfig = new ReaderOutputConfiguration();
                    ScanBarCodeActivity.this.mReaderManager.Get_ReaderOutputConfiguration(readerOutputConfig);
                    readerOutputConfig.autoEnterChar = OutputEnterChar.None;
                    ScanBarCodeActivity.this.mReaderManager.Set_ReaderOutputConfiguration(readerOutputConfig);
                }
            } else if (action.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || action.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                mBarcodeScannerEditText.setText("");
                mBarcodeScannerEditText.getText().clear();
                final String barCode = intent.getStringExtra("Decoder_Data");
                mBarcodeScannerEditText.setText(barCode);
                mBarcodeScannerEditText.setSelection(barCode.length());
            } else if (action.equals(context.getResources().getString(R.string.activity_intent_filter_action))) {
                try {
                    //  get the scanned data
                    final String barCode = intent.getStringExtra(context.getResources().getString(R.string.datawedge_intent_key_data)).trim();

                    mBarcodeScannerEditText.setText("");
                    mBarcodeScannerEditText.getText().clear();
                    mBarcodeScannerEditText.setText(barCode);
                    mBarcodeScannerEditText.setSelection(barCode.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Starts the activity with the incoming and outgoing animations in place of the default
     * transition.
     */
    private void loadActicity(final Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.incoming, R.anim.outgoing);
    }

    @Override
    public void onSuccess(final OrderTrayMatrix orderTrayMatrix) {
        if (orderTrayMatrix != null) {
            Intent intent;
            AppUtil.orderTrayMatrix = orderTrayMatrix;
            if (orderTrayMatrix.getOrders() != null) {
                if (orderTrayMatrix.getOrders().size() > 1) {
                    intent = new Intent(this, OrdersListActivity.class);
                    loadActicity(intent);
                    finish();
                } else if (orderTrayMatrix.getOrders().size() == 1) {
                    final OrderMatrix orderMatrix = new OrderMatrix();
                    // Reads from AppUtil.orderTrayMatrix, which was set to this same object just
                    // above, and wraps the single order in a new OrderMatrix.
                    orderMatrix.setOrder((Order) AppUtil.orderTrayMatrix.getOrders().get(0));
                    AppUtil.orderMatrix = orderMatrix;
                    // The matrix returned by loadDispenserData replaces the one stored on the line
                    // above.
                    AppUtil.orderMatrix = AppUtil.loadDispenserData(orderMatrix);
                    intent = new Intent(this, PickNewOrderActivity.class);
                    loadActicity(intent);
                    finish();
                } else {
                    showOrderError();
                }
            } else {
                showOrderError();
            }
        } else {
            showOrderError();
        }
    }

    @Override
    public void onFail() {
        showOrderError();
    }

    @Override
    public void onNull() {

    }

    @Override
    public void onTimeOut() {
        // The dialog is posted through runOnUiThread, so this callback works from any calling
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(ScanBarCodeActivity.this, getString(R.string.order_timeout_title), getString(R.string.order_timeout));
            }
        });
    }

    /**
     * The same dialog is shared by onFail and by every empty-result branch of onSuccess.
     */
    private void showOrderError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.showErrorDialog(ScanBarCodeActivity.this, getString(R.string.tray_barcode_title), getString(R.string.tray_barcode_msg));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate: the barcode receiver, where one exists, and
        // the EventBus subscription.
        unregisterReceiver();
        EventBus.getDefault().unregister(this);
    }
}
