/*
 * Stand-in for the CipherLab barcode SDK's com.cipherlab.barcode.decoder.OutputEnterChar (a device SDK
 * that no registry serves): the character the reader appends to a read; the app sets None.
 */
package com.cipherlab.barcode.decoder;

public enum OutputEnterChar {
    None
}
