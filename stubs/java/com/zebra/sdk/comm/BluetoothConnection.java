/*
 * Stand-in for Zebra Link-OS SDK's com.zebra.sdk.comm.BluetoothConnection (a Bluetooth label printer
 * link; a printer SDK that no registry serves). There is no printer: what is written to an open
 * connection is appended to the file printedFile(mac), "zebra-<MAC without colons>.prn" in
 * java.io.tmpdir (on Android the app's cache dir), so a try can read the printed labels (ZPL).
 */
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothConnection {

    private final String macAddress;
    private FileOutputStream printer;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public static File printedFile(String macAddress) {
        return new File(System.getProperty("java.io.tmpdir"), "zebra-" + macAddress.replace(":", "") + ".prn");
    }

    public void open() throws ConnectionException {
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            throw new ConnectionException("Not a Bluetooth address: " + macAddress);
        }
        try {
            printer = new FileOutputStream(printedFile(macAddress), true);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    public boolean isConnected() {
        return printer != null;
    }

    public void write(byte[] data) throws ConnectionException {
        if (printer == null) {
            throw new ConnectionException("Connection is not open");
        }
        try {
            printer.write(data);
            printer.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    public void close() throws ConnectionException {
        if (printer != null) {
            try {
                printer.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                printer = null;
            }
        }
    }
}
