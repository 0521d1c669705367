/*
 * Stand-in for the M3 Mobile scanner SDK's com.m3.scannerlib.Barcode (a device SDK that no registry
 * serves): powers the scan engine and pulls the soft trigger. There is no engine: a try or test puts
 * the code in front of the scanner with codeInView, and scanStart() reads it and hands it to the
 * listeners through BarcodeManager.scan.
 */
package com.m3.scannerlib;

import android.content.Context;

public class Barcode {

    /** The code in front of the scanner, read by scanStart(); null reads nothing. */
    public static String codeInView;

    static boolean scannerOn;

    public Barcode(Context context) {
    }

    public void setScanner(boolean on) {
        scannerOn = on;
    }

    public void scanStart() {
        if (codeInView != null) {
            BarcodeManager.scan(codeInView);
        }
    }
}
