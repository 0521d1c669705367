/*
 * Lists Bluetooth devices handed in one at a time by updateList, skipping any address already
 * listed, and on a tap passes the chosen device's address to TempProbeListener.probeSelected and
 * closes itself. setContext must be called before the view is created, because the title and the
 * adapter both use that context. devices and labels are appended together, so a list position
 * indexes both. When probeSetting is true and the stored TEMPERATURE_PROBE_ID is non-empty, the
 * title also names that stored device.
 */
package principle.suite.three.utils.temperatureProbe;

import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.listners.TempProbeListener;
import principle.suite.three.utils.Utils;

/**
 * Lists the temperature probes that the running scan finds; picking one hands its address to the
 * listener, which connects to it.
 */
public class TemperatureProbeConnectionDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private Context context;
    private TempProbeListener probeListener;
    private boolean probeSetting;
    /**
     * Kept parallel to labels: entry i of each describes the same device.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProbeListener(TempProbeListener probeListener) {
        this.probeListener = probeListener;
    }

    /**
     * True while the probe associated with this device is in use: the dialog then names it.
     */
    public void setProbeSetting(boolean probeSetting) {
        this.probeSetting = probeSetting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_temperature_probe, container, false);
        TextView title = view.findViewById(R.id.probe_title);
        String associated = Utils.getStringFromPref(context, "TEMPERATURE_PROBE_ID");
        if (probeSetting && !associated.isEmpty()) {
            title.setText(context.getString(R.string.associated_devices) + "\n" + associated);
        }
        // The adapter wraps labels itself, so devices added later appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels);
        ListView list = view.findViewById(R.id.probe_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * Adds a device that the scan found, once.
     */
    public void updateList(BluetoothDevice device) {
        // A repeated scan result for an address already listed returns early, so each device gets
        // one row.
        for (BluetoothDevice listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        labels.add(device.getName() + "\n" + device.getAddress());
        // Before onCreateView there is no adapter yet; devices still go into the lists and appear
        // once the adapter is built over them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (probeListener != null) {
            // Without a listener the choice is dropped, but the dialog still closes.
            probeListener.probeSelected(devices.get(position).getAddress());
        }
        dismiss();
    }
}
