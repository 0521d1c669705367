/*
 * Shows a barcode and SKU entry form and connects to a hardware barcode reader chosen by the
 * device model. The constructor registers with EventBus. execute then builds the view and starts
 * the reader. validate is the teardown step: it unregisters the broadcast receiver, the scanner
 * listener and the EventBus subscription, and always returns false. Scanned data reaches this
 * class through barcodeReceiver for ReaderManager devices, or through the BarcodeListener on the
 * M3SM10. No path shown here writes scan data into the answer.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import principle.suite.three.utils.Utils;

public class StoreScan implements CheckInterface {

	Logger logger = LoggerFactory.getLogger(StoreScan.class);
	private Context mContext;
	private Barcode mBarcode;
	private BarcodeManager mBarcodeManager;
	private BarcodeListener mBarcodeListener; 
	private EditText barcode;
	private EditText sku;
	private Answer answer;
	private CommonViewHandler viewHandler;
	private ArrayList<Answer> answers;
	Activity activity;
	private Input input;
	private ReaderManager mReaderManager;
	private IntentFilter mIntentFilter;

	public StoreScan(Context context) {
        mContext = context;
		answers = new ArrayList<Answer>();
		viewHandler = new CommonViewHandler();
		// Needs a matching unregister, which only validate performs; until then EventBus keeps a
		// reference to this object.
		EventBus.getDefault().register(this);

	}



	@Override
	public boolean validate() {
		unregisterReceiver();
		EventBus.getDefault().unregister(this);
		return false;
	}

	@Override
	public void execute(Input input, LinearLayout checkLayout) {
		this.input=input;
		// execute does not assign answer, so the handler gets whatever the field holds when
		// execute is called.
		viewHandler.setAnswer(answer);
		setLock(input);
		View checkView = getView();
		checkLayout.addView(checkView);

		// Called after the view is attached, so the reader starts only once the form exists.
		setupBarcodeReader();

	}

	@Override
	public void setLock(Input input) {


	}

	@Override
	public ArrayList<Answer> getAnswer() {

		return input.getAnswer();
	}

	@Override
	public void minimize() {

	}

	@Override
	public View getView() {
		final Context context = this.mContext;
		activity = (Activity)context;
		View checkView= LayoutInflater.from(context).inflate( R.layout.storescan, null);
		Utils.hideKeyboard(activity, checkView);
		viewHandler.onGetView(checkView);

		sku = (EditText)checkView.findViewById(R.id.sku);
		// IME_ACTION_DONE shows a Done key on the keyboard for the field, not a Next key.
		sku.setImeOptions(EditorInfo.IME_ACTION_DONE);
		sku.requestFocus();

		barcode = (EditText) checkView.findViewById(R.id.barcode);
		barcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		barcode.requestFocus();

		initViews(input);

		return checkView;
	}

	private void initViews(Input input) {
		try{
			// This check passes a lock value of false, so the fields are never locked.
			viewHandler.iniViews(input, false);

		} catch (Exception e) {
			logger.error("BarcodeScanView", "Exception: " + e.getMessage()); 
		}
	}

	@Subscribe
	public void onEvent(BarCodeCheck actionCheck){
	}


	private void setAnswer() {
	}

	private void callScannerFragment() {
		Fragment scannerFragment = Fragment
				.instantiate(mContext, SimpleScannerFragment.TAG);
		((BaseActivity)mContext).getSupportFragmentManager()
		.beginTransaction().replace(R.id.container, scannerFragment, SimpleScannerFragment.TAG)
		.addToBackStack(SimpleScannerFragment.TAG).commit();

	}

	public void unregisterReceiver(){
		try{
			// barcodeReceiver is a final field set when the object is built, so this always runs,
			// even on devices where it was never registered.
			if(barcodeReceiver!=null) {
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(barcodeReceiver);
			}
		}catch( IllegalArgumentException e){

			logger.error("unregisterReceiver(): error to unregister");
		}
		// The manager and listener are created only on the M3SM10 path, so on other devices this
		// step is skipped.
		if (mBarcodeManager != null && mBarcodeListener != null) {
			mBarcodeManager.removeListener(mBarcodeListener);
		}
	}

	private void setupBarcodeReader(){

		try{

			// Model strings pick the path. "CipherLab RS30" and any model containing "RS50" use
			// ReaderManager broadcasts, "M3SM10" uses a BarcodeManager listener, and other devices
			// get no reader.
			if (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || (Build.MODEL.contains("RS50"))) {

				mReaderManager = ReaderManager.InitInstance(mContext);            
				mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
				LocalBroadcastManager.getInstance(mContext).registerReceiver(barcodeReceiver, mIntentFilter);

			}else if(Build.MODEL.equals("M3SM10")){

				mBarcode = new Barcode(mContext);
				mBarcodeManager = new BarcodeManager(mContext);
				mBarcode.setScanner(true);                
				mBarcodeListener = new BarcodeListener() {

					@Override
					public void onBarcode(String code) {

						String barcodeValue = "";
						barcodeValue = code;
						// Removes every occurrence of the text "null" from the scanned code.
						barcodeValue = barcodeValue.replace("null","");
					}

					@Override
					public void onGetSymbology(int symbology, int option) {
					}

				};

				mBarcodeManager.addListener(mBarcodeListener);

			}

		}catch (Exception e) {
		
			Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
		
		}

	}

	private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			// getAction() is dereferenced directly, so the receiver relies on every delivered
			// intent carrying an action.
			if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")){

				if(mReaderManager != null){
					ReaderOutputConfiguration readerOutputConfiguration = new ReaderOutputConfiguration();

					// Turn off the automatic enter character after scanned data.
					mReaderManager.Get_ReaderOutputConfiguration(readerOutputConfiguration);                            
					readerOutputConfiguration.autoEnterChar = OutputEnterChar.None;  
					mReaderManager.Set_ReaderOutputConfiguration(readerOutputConfiguration);        

				}

			}else if(intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA") ){

				try {
					// Scanned text arrives in the "Decoder_Data" extra for both data actions.
					intent.getStringExtra("Decoder_Data");
				} catch ( Exception e ) {


					Toast.makeText(mContext, "infrared listener exception"+e.getMessage(), Toast.LENGTH_LONG).show();

				}

			}

		}

	};

}
