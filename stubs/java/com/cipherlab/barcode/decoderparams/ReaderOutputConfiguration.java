/*
 * Stand-in for the CipherLab barcode SDK's com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration
 * (a device SDK that no registry serves): the reader's output settings that the app reads and writes
 * through ReaderManager. Null is the reader's own default.
 */
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;

public class ReaderOutputConfiguration {

    public OutputEnterChar autoEnterChar;
    public KeyboardEmulationType enableKeyboardEmulation;
}
