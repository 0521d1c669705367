/*
 * Stand-in for the CipherLab barcode SDK's com.cipherlab.barcode.decoder.KeyboardEmulationType (a
 * device SDK that no registry serves): whether reads are also typed as keys; the app sets None.
 */
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType {
    None
}
