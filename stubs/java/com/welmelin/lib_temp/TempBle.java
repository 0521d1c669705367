/*
 * Stand-in for the BLE thermometer SDK's com.welmelin.lib_temp.TempBle (a Bluetooth LE temperature
 * probe; a device SDK that no registry serves). Scanning is handed to Android's BLE scanner. There is
 * no probe: connectBle(mac) connects at once, and TempBle.measure(mode, celsius) is the hook for a try
 * or test, a reading the connected probe sends. It is framed as the probe's notification
 * (55 AA, length, command, mode, reading in hundredths of a degree little-endian, CRC-8) and read back
 * with the app's DataSendUtils.parseTemp, which calls the callback's onTempGet.
 */
package com.welmelin.lib_temp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import com.welmelin.lib_temp.utils.CRC8;
import com.welmelin.lib_temp.utils.DataSendUtils;

public class TempBle {

    private static final byte COMMAND_TEMPERATURE = 0x01;

    private static TempBle connected;

    private final BluetoothAdapter adapter;
    private final TempBleCallback callback;

    public TempBle(BluetoothAdapter adapter, TempBleCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    public void startScan(ScanCallback scanCallback) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan(ScanCallback scanCallback) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void connectBle(String mac) {
        callback.onConnecting();
        connected = this;
        callback.onConnectSuccess(mac, mac);
    }

    public void disconnect() {
        if (connected == this) {
            connected = null;
            callback.onDisconnect();
        }
    }

    /** A command that the app sends the probe after each reading; this stand-in probe takes no commands. */
    public void onOffUp() {
    }

    public static void measure(byte mode, double celsius) {
        if (connected == null) {
            return;
        }
        int hundredths = (int) Math.round(celsius * 100);
        byte[] frame = {0x55, (byte) 0xAA, 0x04, COMMAND_TEMPERATURE, mode,
                (byte) hundredths, (byte) (hundredths >> 8), 0};
        frame[7] = CRC8.calcCrc8(frame, 0, 7);
        String[] values = new String[frame.length];
        for (int i = 0; i < frame.length; i++) {
            values[i] = String.format("%02x", frame[i] & 0xFF);
        }
        new DataSendUtils().parseTemp(values, connected.callback);
    }
}
