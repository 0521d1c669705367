/*
 * Runs one checklist step that closes a pallet: the user scans a sub-location barcode, asks the
 * server for a shipping label, prints it on a Bluetooth printer, and then either creates a
 * manifest or cancels the consignment. Scans arrive through a broadcast receiver, a
 * scanner-library listener or an EventBus event from the camera scanner fragment, and all of them
 * feed getLocBarcode. The print button's caption acts as the state: its text decides what a click
 * does. Label data is copied into CP_ preferences so that execute can restore it when the step is
 * reopened. execute must run first, because it sets input and answer and builds the views that the
 * other methods use.
 */
package principle.suite.three.check.pallet;

import android.os.Build;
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

import principle.suite.three.APICalls.pallet.CancelPallet;
import principle.suite.three.APICalls.pallet.ManifestPallet;
import principle.suite.three.R;
import principle.suite.three.activity.BaseActivity;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.fragments.SimpleScannerFragment;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CancelPalletListener;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.ClosePalletPrintListener;
import principle.suite.three.interfaces.ManifestPalletListener;
import principle.suite.three.listners.PrinterListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;
import principle.suite.three.utils.printer.PalletPrinterConnectionDialog;

public class ClosePalletPrint implements CheckInterface, ClosePalletPrintListener, View.OnClickListener, PrinterListener, CancelPalletListener,ManifestPalletListener
{

	/**
	 * Cast to Activity throughout (runOnUiThread, fragment managers, unregistering), so the
	 * constructor must receive an Activity.
	 */
	private Context mContext;
	private Input input;
	Logger logger = LoggerFactory.getLogger(ClosePalletPrint.class);
	public static final String CLOSE_PALLET_PRINT = "close_pallet_print";
	public static final String CANCEL_CONSIGNMENT = "cancel_consignment";
	public static final String MANIFEST_PALLETS = "manifest_pallets";
	private Answer answer;
	private ArrayList<Answer> answers;
	private CommonViewHandler viewHandler;
	/**
	 * Set only by setLock. When true, the print button does nothing and scans from the receiver or
	 * the listener are dropped.
	 */
	private boolean isLock;
	private Activity activity;
	private TextView locationBarCodeTV;
	private Button print,removeParcelBtn,cancelConsignmentbtn;
	private CheckBox print_checkbox, associatedPtr_checkbox;
	private Button printData;
	private String zplCode;
	private String dmc;
	/**
	 * True from a successful label retrieval until the consignment is cancelled or manifested.
	 * While true, the remove button is ignored.
	 */
	private boolean labelRetrieved;
	/**
	 * Cleared while a label is out and set again by any cancel or manifest result. Callers read it
	 * through isAbortAllowed.
	 */
	private boolean allowAbort;
	/**
	 * Debounce flag for the print-label action. It is cleared by a delayed handler, not by the
	 * printer callback.
	 */
	private boolean printInProcess;
	private String marginTop;
	private String marginLeft;
	private String format;
	private String dimension;
	private String dpi;

	// barcode
	private ImageView barcode_btn;

	private static final String CHECKED = "Y";
	private static final String DIALOG_PRINTER_CONNECT_TAG = "printer_connect";
	private ProgressDialog progressDialog;
	/**
	 * Track the logical state of each checkbox apart from isChecked, because Android flips a
	 * checkbox before its click listener runs. The listeners use these flags to decide, then force
	 * the box to the state they want.
	 */
	private boolean aDCheckBoxToggle;
	private boolean ctScheckBoxToggle;

	private static final String NOT_CHECKED = "N";
	private ReaderManager mReaderManager;
	private IntentFilter mIntentFilter;
	private BarcodeManager mBarcodeManager;
	private Barcode mBarcode;
	private BarcodeListener mBarcodeListener;
	/**
	 * storeBC is the last scanned barcode, trimmed. storename is the name of the matching
	 * sub-location, or empty when nothing matched.
	 */
	private String storeBC, storename;


	/**
	 * Empty unless the remove button was pressed. It then holds REMOVE_PLET, which validate stores
	 * as the answer and uses to skip the mandatory-scan check.
	 */
	private String tAnswerValue;
	private static final String REMOVE_PLET="Pallet Remove";


	/**
	 * minimize runs first to drop any receiver, listener or EventBus registration left behind.
	 * Registration is guarded because EventBus throws when the same subscriber registers twice.
	 */
	public ClosePalletPrint(Context context){

		mContext=context;

		answers = new ArrayList<>();
		viewHandler = new CommonViewHandler();
		tAnswerValue="";
		labelRetrieved=false;
		allowAbort=true;
		printInProcess=false;
		minimize();

		if (!EventBus.getDefault().isRegistered(this)) {

			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void minimize() {
		// Hands Bluetooth timeout handling back to AppUtil and detaches every scan source. A
		// failure in either step is only printed.
		AppUtil.handleBluetoothTimeout((Activity) mContext);
		try {
			unregisterReceiver();
			unregisterEventBus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView() {


		activity= (Activity) (mContext=mContext);

		// close_pallet_print layout
		View view = LayoutInflater.from(mContext).inflate(R.layout.close_pallet_print, null);

		Utils.hideKeyboard(activity, view);
		viewHandler.onGetView(view);

		locationBarCodeTV = (TextView) view.findViewById(R.id.location_barcode_tv);

		printData = (Button) view.findViewById(R.id.print_data);
		removeParcelBtn = (Button) view.findViewById(R.id.remove_prcl_btn);
		cancelConsignmentbtn = (Button) view.findViewById(R.id.cncl_consignment_btn);
		print_checkbox = (CheckBox) view.findViewById(R.id.print_checkBox);
		associatedPtr_checkbox = (CheckBox) view.findViewById(R.id.asso_print_checkBox);

		locationBarCodeTV.setMovementMethod(new ScrollingMovementMethod());

		barcode_btn = (ImageView) view.findViewById(R.id.barcode_btn);


		// Starts the toggle flags from the state the layout inflates with.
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
		// If a printer is associated, a confirmation dialog opens. Yes unchecks the box and opens
		// printer selection, whose result comes back through associationComplete. If no printer is
		// associated, the box simply becomes checked.
		associatedPtr_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (aDCheckBoxToggle) {

					new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.disassociated_printer)).setTitle("").setCancelable(true)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {

										associatedPtr_checkbox.setChecked(false);
										aDCheckBoxToggle = false;
										showSearchPrintersScreen();


									} catch (Exception e) {
									}

								}
							}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.show();

					// show() does not block, so this runs at once and keeps the box checked until
					// the user confirms.
					associatedPtr_checkbox.setChecked(true);
				} else {
					associatedPtr_checkbox.setChecked(true);
					aDCheckBoxToggle = true;

				}
			}
		});
		print_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checking the box first needs a shipment confirmation. Once confirmed with a
				// label already retrieved, the caption becomes create manifest, so the next print
				// click builds a manifest.
				if (!ctScheckBoxToggle) {



					new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.confirm_pallet_shipment)).setTitle("").setCancelable(true)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {

										print_checkbox.setChecked(true);
										ctScheckBoxToggle = true;
										if (labelRetrieved) {
											printData.setText(mContext.getString(R.string.create_manifest));
										}

									} catch (Exception e) {
									}

								}
							}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.show();

					// Undoes Android's automatic check until the user says yes in the dialog.
					print_checkbox.setChecked(false);
				} else {
					print_checkbox.setChecked(false);
					ctScheckBoxToggle = false;
					// Unchecking restores whichever caption fits the label state, for example
					// print label when labelRetrieved is true.
					printData.setText(mContext.getString(labelRetrieved ? R.string.print_label : R.string.retrieve_label));

				}
			}
		});

		// Shows the stored printer identifier on a second caption line when one was saved by
		// associationComplete.
		String pref = Utils.getStringFromPref(mContext, "CP_LABEL_PRINTER_ID");

		if (!pref.isEmpty()) {
			associatedPtr_checkbox.setText("Associated Printer" + "\n" + Utils.getStringFromPref(mContext, "CP_LABEL_PRINTER_ID"));
		} else {
			associatedPtr_checkbox.setText("Associated Printer");
		}
		barcode_btn.setOnClickListener(this);
		printData.setOnClickListener(this);
		removeParcelBtn.setOnClickListener(this);
		cancelConsignmentbtn.setOnClickListener(this);
		// Relies on execute having set input and called setLock before getView.
		initViews(input);

		// The matching handleBluetoothTimeout calls are in minimize and validate, when the step
		// leaves the screen.
		AppUtil.cancelBluetoothTimeout();
		enableBT(view);


		try {

			// Asks for fine location, with request code 1, only when neither fine nor coarse
			// location is granted.
			if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return view;
	}

	/**
	 * Looks the dialog up by tag and creates it only when none is showing, so repeated taps do not
	 * stack dialogs. printerSelectionOnly opens it for choosing a printer without printing.
	 */
	private void showSearchPrintersScreen() {

		try {
			FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
			PalletPrinterConnectionDialog closePalletPrnCFrag = (PalletPrinterConnectionDialog) activity.getFragmentManager()
					.findFragmentByTag(DIALOG_PRINTER_CONNECT_TAG);

			if (closePalletPrnCFrag == null) {

				closePalletPrnCFrag = new PalletPrinterConnectionDialog();
				closePalletPrnCFrag.setContext(mContext);
				closePalletPrnCFrag.setPrinterListener(ClosePalletPrint.this);
				closePalletPrnCFrag.printerSelectionOnly();
				closePalletPrnCFrag.show(fragmentTransaction, DIALOG_PRINTER_CONNECT_TAG);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Asks the user to turn Bluetooth on when it is off.
	 */
	public void enableBT(View v) {
		try
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// getDefaultAdapter returns null on hardware without Bluetooth. The resulting
			// exception is caught and printed.
			if (mBluetoothAdapter.isEnabled()) {

			} else {
				// The result of this request, code 1, is not handled here. Printing starts again
				// only on a later click.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setLock(Input input) {
		if (input.isFixed() && !answer.getAnswerValue().equals("")) {
			isLock = true;
		} else if (input.isSignaturePerformed()) {
			isLock = true;
		}
	}


	public void setAnswer() {
		// Restores the print checkbox from a stored CHECKED ("Y") answer. Any other value leaves
		// it as inflated.
		if (answer.getAnswerValue().equals(CHECKED)) {
			print_checkbox.setChecked(true);
		}
	}

	public void initViews(Input input) {
		try {
			viewHandler.iniViews(input, isLock);

			// If answer is already set then set it
			input.getMetaData();

			// Both branches restore the stored answer. They differ only in whether print is
			// enabled.
			if (isLock) {
				setAnswer();
				print.setEnabled(false);
			} else {
				setAnswer();
				print.setEnabled(true);
			}
		} catch (Exception e) {
			Log.e("YesNo", "Exception: " + e.getMessage());
		}
	}

	@Override
	public boolean validate() {

		// The check fails only when the input is mandatory, no location is shown and the pallet
		// was not removed. For example, with no scan but after pressing remove, the check passes.
		if(input.isMandatory()&&(locationBarCodeTV.getText().toString().equalsIgnoreCase("")
				&& !tAnswerValue.equalsIgnoreCase(REMOVE_PLET))) {

			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", mContext.getString(R.string.scan_barcode_mn), mContext, 0);
			return false;
		}



		// A removal stores "Pallet Remove" as the value. Otherwise the value is "Y" or "N" from
		// the print checkbox.
		if(tAnswerValue.equalsIgnoreCase(REMOVE_PLET))
		{
			answer.setAnswerValue(tAnswerValue);
			answers.add(answer);
			input.setAnswer(answers);
		}
		else
		{
			answer.setAnswerValue(print_checkbox.isChecked() ? CHECKED : NOT_CHECKED);
			answers.add(answer);
			input.setAnswer(answers);
		}






				// A successful validation means the step is being left, so scan sources and the
				// Bluetooth timeout are handed back here.
				unregisterReceiver();
				EventBus.getDefault().unregister(this);
				AppUtil.handleBluetoothTimeout((Activity) mContext);

			return true;

	}

	@Override
	public void execute(Input input, LinearLayout parentLayout) {

		this.input = input;
		// Reuses the first stored answer so that a reopened step keeps its value. Otherwise it
		// starts from a blank Answer.
		if (input.getAnswer() != null && input.getAnswer().size() > 0) {
			answer =  input.getAnswer().get(0);
		} else {
			answer = new Answer();
		}

		viewHandler.setAnswer(answer);
		// Must come before getView, because initViews and the click handlers read isLock.
		setLock(input);
		parentLayout.addView(getView());
		setupBarcodeReader();

		try {
			// A non-empty CP_DMC means a label was retrieved earlier and not closed. The stored
			// barcode is replayed and onSuccess is called with the saved values, which restores
			// the caption and flags and opens the print dialog again.
			if (!Utils.getStringFromPref(mContext, "CP_DMC").isEmpty()) {
				getLocBarcode(Utils.getStringFromPref(mContext, "CP_LOCATION_BARCODE"));
				onSuccess(true, Utils.getStringFromPref(mContext, "CP_ZPL_CODE"), Utils.getStringFromPref(mContext, "CP_DMC"), Utils.getStringFromPref(mContext, "CP_MARGIN_TOP"), Utils.getStringFromPref(mContext, "CP_MARGIN_LEFT"), Utils.getStringFromPref(mContext, "CP_FORMAT"), Utils.getStringFromPref(mContext, "CP_DIMENSION"), Utils.getStringFromPref(mContext, "CP_DPI"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		// Reads input.getAnswer().get(0), so the answer list must already be filled, as validate
		// does. When the box is checked, the dmc value is included among the stamped fields.
		if (print_checkbox.isChecked()) {
			((Answer) input.getAnswer().get(0)).setAnswer(AppUtil.getCurrentDate(), "1", dmc, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
		} else {
			((Answer) input.getAnswer().get(0)).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
		}

		return input.getAnswer();
	}

	@Override
	public void onSuccess(boolean success, String zplCode, String dmc, String marginTop, String marginLeft, String format, String dimension, String dpi) {

		if (success) {

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, mContext.getString(R.string.label_retrieved), Toast.LENGTH_LONG).show();
					printData.setText(mContext.getString(R.string.print_label));
				}
			});

			this.zplCode = zplCode;
			this.dmc = dmc;
			this.marginTop = marginTop;
			this.marginLeft = marginLeft;

			labelRetrieved=true;
			// The open consignment has to be cancelled or manifested before allowAbort is set
			// again.
			allowAbort=false;

			// Greys the remove button to show that removal is now ignored, because labelRetrieved
			// is true.
			removeParcelBtn.setBackgroundColor(Color.GRAY);

			try {
				Utils.insertStringInPref(mContext, "CP_LOCATION_BARCODE", storeBC);
				Utils.insertStringInPref(mContext, "CP_DMC", dmc);
				Utils.insertStringInPref(mContext, "CP_ZPL_CODE", zplCode);
				Utils.insertStringInPref(mContext, "CP_MARGIN_TOP", marginTop);
				Utils.insertStringInPref(mContext, "CP_MARGIN_LEFT", marginLeft);
				Utils.insertStringInPref(mContext, "CP_FORMAT", format);
				Utils.insertStringInPref(mContext, "CP_DIMENSION", dimension);
				Utils.insertStringInPref(mContext, "CP_DPI", dpi);

			} catch (Exception e) {

				e.printStackTrace();
			}

			startPrinting();

		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.label_retrieval_failed));
				}
			});
		}
	}

	@Override
	public void onSuccess(String status, String apiKey, boolean success) {

		if (apiKey.equalsIgnoreCase(CANCEL_CONSIGNMENT)) {
			if (success) {


				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, mContext.getString(R.string.cancelled_consignment), Toast.LENGTH_LONG).show();
						printData.setText(mContext.getString(R.string.retrieve_label));
					}
				});

				// Clearing dmc and labelRetrieved, together with the retrieve label caption,
				// returns the step to its pre-retrieval state.
				dmc="";

				labelRetrieved=false;
				allowAbort=true;
				clearCTPrefData();
				AppUtil.proceedWithAutoAdvanceAllTimes();
			} else {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.cancel_consignment_failed));
					}
				});

				// On a failed cancel, labelRetrieved stays true while the saved data is cleared.
				allowAbort=true;
				clearCTPrefData();
			}

		}
		else if(apiKey.equalsIgnoreCase(MANIFEST_PALLETS))
		{
			if(success)
			{
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, mContext.getString(R.string.shipment_created), Toast.LENGTH_LONG).show();
					}
				});

				// A manifest success leaves dmc and the caption unchanged. The step advances
				// straight away.
				labelRetrieved=false;
				allowAbort=true;
				clearCTPrefData();
				AppUtil.proceedWithAutoAdvanceAllTimes();
			}
			else
			{
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppUtil.showErrorDialog(mContext, "", mContext.getString(R.string.creating_menifest_fail));
					}
				});

				allowAbort=true;
				clearCTPrefData();
			}
		}
	}

	@Override
	public void onFail(String apiKey) {

		// A failed label retrieval only shows a toast. allowAbort is still true from before the
		// request.
		if (apiKey.equalsIgnoreCase(CLOSE_PALLET_PRINT)) {
			Toast.makeText(mContext, mContext.getString(R.string.label_retrieval_failed), Toast.LENGTH_LONG).show();
		} else if (apiKey.equalsIgnoreCase(CANCEL_CONSIGNMENT)) {
			Toast.makeText(mContext, mContext.getString(R.string.cancel_consignment_failed), Toast.LENGTH_LONG).show();
			allowAbort=true;
		}
		else if (apiKey.equalsIgnoreCase(MANIFEST_PALLETS)) {
			Toast.makeText(mContext, mContext.getString(R.string.creating_menifest_fail), Toast.LENGTH_LONG).show();
			allowAbort=true;
		}

	}

	@Override
	public void onNull() {

	}

	@Override
	public void onTimeOut() {

	}

	@Override
	public void printingComplete() {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				print_checkbox.setEnabled(true);
				Toast.makeText(mContext, "Printing completed", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void associationComplete(String macAddress) {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Persists the chosen printer under CP_LABEL_PRINTER_ID, the key getView reads for
				// the caption.
				Utils.insertStringInPref(mContext, "CP_LABEL_PRINTER_ID", macAddress);
				associatedPtr_checkbox.setText(mContext.getString(R.string.assis_print) + "\n" + macAddress);
				associatedPtr_checkbox.setChecked(true);
				aDCheckBoxToggle = true;

			}
		});
	}


	private void getLocBarcode(final String barcode) {

		// Once the caption reads print label, the location is frozen and scans are refused.
		if(printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.print_label)))
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext,"Can't scan after label retrieved", Toast.LENGTH_SHORT).show();

				}
			});
			return;
		}


		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				storeBC = barcode;
				// Example: " A12 " is stored as "A12".
				storeBC=storeBC.trim();

				storename = "";

				try {


					// Linear, case-insensitive search for the first sub-location whose barcode
					// matches. An exception, for instance from a missing matrix, leaves storename
					// empty.
					for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {

						if (((SubLocation) AppUtil.systemMatrix.getSubLocations().get(i)).getBarcode().equalsIgnoreCase(storeBC)) {
							storename = ((SubLocation) AppUtil.systemMatrix.getSubLocations().get(i)).getSubLocationName();

							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}


				// With no match an error dialog appears and the shown location stays as it was,
				// even though storeBC now holds the new scan.
				if (storename.equalsIgnoreCase("")) {

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AppUtil.showErrorDialog(mContext, mContext.getString(R.string.subloc_notfound_title), mContext.getString(R.string.subloc_notfound));

						}
					});


				} else {
					// For example, "A12" matched to a sub-location named "Bay 1" shows "A12" on
					// the first line and "Bay 1" on the second.
					locationBarCodeTV.setText(storeBC + "\n" + storename);


				}


			}
		});


	}


	@Override
	public void onClick(View view) {


		// The barcode button triggers the hardware scanner on the matched device models. On others
		// it opens the camera scanner fragment, whose result returns through onEvent.
		switch (view.getId()) {
			case R.id.barcode_btn:

					if(android.os.Build.MODEL.equalsIgnoreCase("CipherLab RS30")||android.os.Build.MODEL.contains("RS50"))
					{
						mReaderManager.SoftScanTrigger();
					}
					else if(android.os.Build.MODEL.equals("M3SM10"))
					{
						mBarcode.scanStart();
					}
					else
					{
                        callScannerFragment();
					}


				break;

			case R.id.barcode_scan_check:
				// Hide Keyboard
				Utils.hideKeyboard(mContext, view);
				break;

			case R.id.cncl_consignment_btn:

				// Cancelling needs a retrieved label and a non-empty dmc. After the dialog is
				// confirmed, it also needs a network and an active broker.
				if(printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.retrieve_label)))
				{
					Toast.makeText(mContext, mContext.getString(R.string.retrieve_label_first), Toast.LENGTH_SHORT).show();
					return;
				}

				if(dmc == null || dmc.equalsIgnoreCase("")) {

					Toast.makeText(mContext, mContext.getString(R.string.dmc_not_available), Toast.LENGTH_SHORT).show();
					return;
				}


				new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.cancel_consignment_confirm)).setTitle("").setCancelable(true)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();

									if (AppUtil.isNetworkAvailable(mContext)) {
										try {
											if (AppUtil.isBrokerActive) {

												// Passes this class as the listener, so the outcome
												// returns through onSuccess(status, apiKey, success)
												// or onFail.
												new CancelPallet(mContext, ClosePalletPrint.this,true,dmc).execute();

											} else {

												brokerInactive();
											}

										} catch (Exception e) {

											e.printStackTrace();
										}
									} else {
										Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}

							}
						}).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.show();

				break;


			case R.id.print_data:

				if (isLock) {

				} else {
					// The caption decides which action runs. onSuccess changes it to "print
					// label", the print checkbox then switches it to "create manifest" and back, and a
					// cancelled consignment sets it back to "retrieve label".
					if (printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.retrieve_label))) {

						// Both the shown text and storeBC must be non-empty. The text is checked
						// first, so storeBC is not read before a scan has set it.
						if (!locationBarCodeTV.getText().toString().trim().equalsIgnoreCase("") &&!storeBC.equalsIgnoreCase("")) {
							if (AppUtil.isNetworkAvailable(mContext)) {
								try {
									if (AppUtil.isBrokerActive) {
										// Written with its full name because the API call class
										// has the same simple name as this class. This class is
										// passed as its listener for the label result.
										new principle.suite.three.APICalls.pallet.ClosePalletPrint(mContext, ClosePalletPrint.this, true,storeBC,storename).execute();
									} else {

										brokerInactive();
									}

								} catch (Exception e) {

									e.printStackTrace();
								}
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(mContext, mContext.getString(R.string.scan_location_barcode), Toast.LENGTH_SHORT).show();
							return;
						}


					}
					else if(printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.print_label))) {


						if(!printInProcess)
						{
							// block repeated print requests for two seconds
							printInProcess=true;
							startPrinting();

							// The flag is cleared after 2000 ms on the main looper, whether or not
							// printing has finished by then.
							Handler handler = new Handler(Looper.getMainLooper());

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									printInProcess=false;


								}
							}, 2000 );


						}
					}
					else if(printData.getText().toString().equalsIgnoreCase(mContext.getString(R.string.create_manifest)))
					{

						// A manifest is built from the dmc of the retrieved label, so it is
						// refused without one.
						if(dmc == null || dmc.equalsIgnoreCase(""))
						{
							Toast.makeText(mContext, mContext.getString(R.string.dmc_not_available), Toast.LENGTH_SHORT).show();
							return;
						}


						if (AppUtil.isNetworkAvailable(mContext)) {
							try {
								if (AppUtil.isBrokerActive) {

									new ManifestPallet(mContext, ClosePalletPrint.this, true, dmc).execute();
								} else {

									brokerInactive();
								}

							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
					}

				}

				break;

			case R.id.remove_prcl_btn:

				// Removal is refused once a label exists, so a consignment is never abandoned
				// without a cancel or manifest.
				if (labelRetrieved) {
					return;
				}

				tAnswerValue=REMOVE_PLET;

				// clear pref shipping data
				clearCTPrefData();
				// Saved label data is cleared before auto-advancing, so execute does not restore
				// it later.
				AppUtil.proceedWithAutoAdvanceAllTimes();

				break;

		}

	}


	private void startPrinting() {
		// With Bluetooth off, the user is only asked to enable it and nothing prints. The user has
		// to tap print label again.
		if (!AppUtil.isBluetoothEnabled()) {
			enableBT(null);
		} else {
			try {
				FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
				PalletPrinterConnectionDialog closePalletPrnCFrag = (PalletPrinterConnectionDialog) activity.getFragmentManager()
						.findFragmentByTag(DIALOG_PRINTER_CONNECT_TAG);

				// As in showSearchPrintersScreen, an already open dialog is reused. Here it runs
				// in manual print mode with the ZPL code, the associated-printer choice and the
				// margins, and reports back through printingComplete.
				if (closePalletPrnCFrag == null) {

					closePalletPrnCFrag = new PalletPrinterConnectionDialog();
					closePalletPrnCFrag.setContext(mContext);
					closePalletPrnCFrag.setPrinterListener(ClosePalletPrint.this);
					closePalletPrnCFrag.setPrintTextAndSetting(zplCode, associatedPtr_checkbox.isChecked());
					closePalletPrnCFrag.setMargins(marginTop, marginLeft);
					closePalletPrnCFrag.manualPrint();
					closePalletPrnCFrag.show(fragmentTransaction, DIALOG_PRINTER_CONNECT_TAG);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// call Scanner fragment
	private void callScannerFragment() {
		// Requires mContext to be a BaseActivity. The fragment replaces R.id.container and goes on
		// the back stack, so Back returns to the step.
		androidx.fragment.app.FragmentTransaction fragmentTransaction = ((BaseActivity) mContext).getSupportFragmentManager().beginTransaction();

		Fragment simpleScannerFragment = Fragment.instantiate(mContext, SimpleScannerFragment.TAG);

		fragmentTransaction.replace(R.id.container, simpleScannerFragment, SimpleScannerFragment.TAG).addToBackStack(SimpleScannerFragment.TAG).commit();
	}


	@Subscribe
	public void onEvent(final BarCodeCheck check) {
		// Needs activity, which getView sets. Null barcodes are ignored.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (check.getBarCode() != null) {
					getLocBarcode(check.getBarCode());
				}
			}
		});
	}

	private final BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Locked steps ignore every broadcast, including the service-connected setup.
			if(isLock)
			{
				return;
			}
			// When the scanner service connects, the current output configuration is read, the
			// auto-appended enter character is turned off and the configuration is written back.
			if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
				if (mReaderManager != null) {
					ReaderOutputConfiguration outConfig = new ReaderOutputConfiguration();
					mReaderManager.Get_ReaderOutputConfiguration(outConfig);
					outConfig.autoEnterChar = OutputEnterChar.None;
					mReaderManager.Set_ReaderOutputConfiguration(outConfig);
				}
			} else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") ||
					intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
				try {
					String scanData = intent.getStringExtra("Decoder_Data");
					getLocBarcode(scanData);

				} catch (Exception ex) {
					Toast.makeText(mContext, "infrared listener exception" + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (intent.getAction().equals(mContext.getResources().getString(R.string.activity_intent_filter_action))) {
				String result = "";
				try {
					// Both the action and the extra key come from string resources. The value is
					// trimmed before lookup.
					result = intent.getStringExtra(mContext.getResources().getString(R.string.datawedge_intent_key_data)).trim();

					getLocBarcode(result);


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};


	public void unregisterReceiver() {
		try {
			if (barcodeReceiver != null) {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException. That case is caught and logged, which lets this run
				// safely from minimize before any setup.
				mContext.unregisterReceiver(barcodeReceiver);
			}
		} catch (Exception e) {
			logger.error("unregisterReceiver(): error to unregister");
		}
		// Also detaches the scanner-library listener when one was created.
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

	public void setupBarcodeReader()
	{
		try
		{
			// Chooses one of three scan sources by Build.MODEL. From Android 13 (TIRAMISU),
			// registerReceiver needs an export flag to receive broadcasts from another app.
			if(android.os.Build.MODEL.equalsIgnoreCase("CipherLab RS30")||android.os.Build.MODEL.contains("RS50"))
			{
				mReaderManager = ReaderManager.InitInstance(mContext);
				mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
				mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mContext.registerReceiver(barcodeReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
				} else {
					mContext.registerReceiver(barcodeReceiver, mIntentFilter);
				}
			}
			else if(android.os.Build.MODEL.equals("M3SM10"))
			{
				mBarcode = new Barcode(mContext);
				mBarcodeManager = new BarcodeManager(mContext);
				mBarcode.setScanner(true);

				mBarcodeListener = new BarcodeListener() {
					public void onGetSymbology(int type, int length) {
					}

					public void onBarcode(final String barcode) {
						if (isLock) {
							return;
						}

						// Removes every literal "null" from the text. For example, "nullA12"
						// becomes "A12".
						String mBarcText = barcode.replace("null", "");
						getLocBarcode(mBarcText);

					}
				};

				mBarcodeManager.addListener(mBarcodeListener);
			}
			else
			{

				// Unregisters first so that calling setup again does not register the same
				// receiver twice.
				unregisterReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				filter.addAction(mContext.getResources().getString(R.string.activity_intent_filter_action));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mContext.registerReceiver(barcodeReceiver, filter, Context.RECEIVER_EXPORTED);
				} else {
					mContext.registerReceiver(barcodeReceiver, filter);
				}
				// Configures the scanner's intent output through AppUtil so that its broadcasts
				// reach the receiver.
				AppUtil.setIntentOutputPluginConfiguration(mContext);
			}
		}
		catch (Exception io)
		{
			Toast.makeText(mContext, "initializing exception", Toast.LENGTH_LONG).show();
		}

	}

	private void brokerInactive() {

		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext.getString(R.string.order_timeout));

			}
		});
	}


	public boolean islabelRetrived()
	{
		return labelRetrieved;
	}


	public boolean isAbortAllowed()
	{
		return allowAbort;
	}


	/**
	 * Blanks every CP_ label key. This makes execute's CP_DMC test fail, so nothing is restored.
	 * CP_LABEL_PRINTER_ID is kept, so the associated printer survives.
	 */
	private void clearCTPrefData() {
		try {
			Utils.insertStringInPref(mContext, "CP_DMC", "");
			Utils.insertStringInPref(mContext, "CP_ZPL_CODE", "");
			Utils.insertStringInPref(mContext, "CP_MARGIN_TOP", "");
			Utils.insertStringInPref(mContext, "CP_MARGIN_LEFT", "");
			Utils.insertStringInPref(mContext, "CP_LOCATION_BARCODE", "");
			Utils.insertStringInPref(mContext, "CP_FORMAT", "");
			Utils.insertStringInPref(mContext, "CP_DIMENSION", "");
			Utils.insertStringInPref(mContext, "CP_DIMENSION", "");
			Utils.insertStringInPref(mContext, "CP_DPI", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



}
