/*
 * The dialog has two paths: a shortcut that prints to the remembered printer at once and shows
 * only its address, or a list that fills with paired devices and with any found while discovery
 * runs. Configure it with the setters before it is shown, since onCreateDialog reads them once.
 * Printing runs on a worker thread through the Zebra Bluetooth connection kept in
 * Constants.printerIns, then toasts the result and dismisses the dialog. Subclasses change only
 * the preference key and the label text in the title.
 */
package principle.suite.three.utils.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.listners.PrinterListener;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * Finds the Bluetooth label printers (the paired ones, then those that discovery finds) and lets
 * the user choose one, which is remembered under LABEL_PRINTER_ID. In print mode (the default, or
 * after manualPrint) the label text is sent to the chosen printer, or straight to the remembered
 * one when the associated printer is to be used, and the listener hears printingComplete. After
 * printerSelectionOnly the chosen printer's address only goes to associationComplete.
 */
public class PrinterConnectionDialog extends DialogFragment {

    /**
     * Falls back to the hosting activity; print casts it to Activity, so a context set from
     * outside must be one.
     */
    private Context mContext;
    private PrinterListener printerListener;
    private boolean selectionOnly;
    private boolean useAssociatedPrinter;
    private String printText = "";
    private String marginTop = "";
    private String marginLeft = "";
    /**
     * Row i of the printers adapter shows the device whose address is addresses.get(i); addPrinter
     * appends to both, so the two stay in step.
     */
    private final List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> printers;
    /**
     * True once the discovery receiver is registered, so onDestroy unregisters it only then.
     */
    private boolean discovering;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Discovery may report a device more than once, or one that is already paired;
            // addPrinter drops repeats by address.
            addPrinter((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPrinterListener(PrinterListener printerListener) {
        this.printerListener = printerListener;
    }

    public void printerSelectionOnly() {
        selectionOnly = true;
    }

    public void setPrintTextAndSetting(String text, boolean useAssociatedPrinter) {
        // Null becomes "" so that print can call replace on the text.
        printText = text == null ? "" : text;
        this.useAssociatedPrinter = useAssociatedPrinter;
    }

    public void setMargins(String top, String left) {
        marginTop = top == null ? "" : top;
        marginLeft = left == null ? "" : left;
    }

    public void manualPrint() {
        selectionOnly = false;
    }

    /** The preference that remembers the chosen printer. */
    protected String printerPreference() {
        return Constants.LABEL_PRINTER_ID;
    }

    /** What the title adds about the label. */
    protected String labelDetails() {
        return "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String saved = Utils.getStringFromPref(mContext, printerPreference());
        // The shortcut needs print mode, the associated-printer setting and a remembered address;
        // otherwise the list is shown, even with useAssociatedPrinter set.
        if (!selectionOnly && useAssociatedPrinter && !saved.isEmpty()) {
            builder.setTitle(getString(R.string.printing_label) + labelDetails()).setMessage(saved);
            // Printing starts before the dialog exists; the worker thread dismisses it when done.
            print(saved);
            return builder.create();
        }
        // The adapter must exist before the receiver is registered, since a found device is added
        // to it.
        printers = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        try {
            // A device without Bluetooth, or a missing permission, ends in the catch; the dialog
            // then shows whatever printers were added before the failure.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addPrinter(device);
            }
            IntentFilter found = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // RECEIVER_EXPORTED exists from API 33, so older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(discoveryReceiver, found, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(discoveryReceiver, found);
            }
            // Set right after registering, so a failing startDiscovery still leaves onDestroy to
            // unregister.
            discovering = true;
            bluetoothAdapter.startDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setTitle(getString(R.string.choose_printer) + labelDetails())
                .setAdapter(printers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String address = addresses.get(which);
                        // The choice is remembered before the print or callback, so it stays even
                        // if printing then fails.
                        Utils.insertStringInPref(mContext, printerPreference(), address);
                        if (selectionOnly) {
                            if (printerListener != null) {
                                printerListener.associationComplete(address);
                            }
                        } else {
                            print(address);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    private void addPrinter(BluetoothDevice device) {
        if (device != null && !addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            printers.add(device.getName() + "\n" + device.getAddress());
        }
    }

    /** Sends the label, with the margins as its label home, to the printer at this address. */
    private void print(final String address) {
        final Activity activity = (Activity) mContext;
        // Every ^XA label start gains a label-home command with left then top, an empty margin
        // counting as 0: top "10" and left "" give "^XA^LH0,10". With both margins empty the text
        // goes unchanged.
        final String label = marginTop.isEmpty() && marginLeft.isEmpty() ? printText
                : printText.replace("^XA", "^XA^LH" + (marginLeft.isEmpty() ? "0" : marginLeft) + "," + (marginTop.isEmpty() ? "0" : marginTop));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try {
                    // The connection stays in the shared static after closing, replacing any
                    // earlier one.
                    Constants.printerIns = new BluetoothConnection(address);
                    Constants.printerIns.open();
                    Constants.printerIns.write(label.getBytes());
                    Constants.printerIns.close();
                } catch (ConnectionException e) {
                    failure = e.getMessage();
                }
                final String message = failure == null ? activity.getString(R.string.printing_success)
                        : activity.getString(R.string.printing_fail) + ": " + failure;
                // printingComplete is called on the worker thread, and only when every step
                // succeeded.
                if (failure == null && printerListener != null) {
                    printerListener.printingComplete();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        // Allowing state loss lets the dialog close even if the activity has
                        // already saved its state.
                        dismissAllowingStateLoss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (discovering) {
            discovering = false;
            try {
                // Cancelling stops the adapter's scan, which would otherwise run on after the
                // dialog is gone until it ends by itself.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                mContext.unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
