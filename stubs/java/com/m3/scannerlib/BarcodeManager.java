/*
 * Stand-in for the M3 Mobile scanner SDK's com.m3.scannerlib.BarcodeManager (a device SDK that no
 * registry serves): holds the app's BarcodeListeners. BarcodeManager.scan(code) is the hook for a try
 * or test: a read by the hardware trigger, which reaches every listener on the main thread while the
 * scanner is on, as the device delivers it.
 */
package com.m3.scannerlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {

    private static final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();

    public BarcodeManager(Context context) {
    }

    public void addListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public static void scan(final String code) {
        if (!Barcode.scannerOn) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BarcodeListener listener : listeners) {
                    listener.onBarcode(code);
                }
            }
        });
    }
}
