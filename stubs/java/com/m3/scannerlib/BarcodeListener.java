/*
 * Stand-in for the M3 Mobile scanner SDK's com.m3.scannerlib.BarcodeListener (a device SDK that no
 * registry serves): what the app registers with BarcodeManager to receive reads.
 */
package com.m3.scannerlib;

public interface BarcodeListener {

    void onBarcode(String barcode);

    void onGetSymbology(int symbology, int quality);
}
