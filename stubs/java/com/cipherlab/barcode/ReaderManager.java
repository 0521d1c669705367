/*
 * Stand-in for the CipherLab barcode SDK's com.cipherlab.barcode.ReaderManager (a device SDK that no
 * registry serves). Like the device's reader service it talks to the app by broadcasts only: on
 * InitInstance it sends SERVICE_CONNECTED; a read by the hardware trigger comes as PASS_DATA_2_APP and
 * one by SoftScanTrigger() as SOFTTRIGGER_DATA, the code in the String extra "Decoder_Data".
 * Hooks for a try or test: ReaderManager.scan(code) is a hardware-trigger read, and codeInView is the
 * code that SoftScanTrigger() reads (null reads nothing). No keys are typed.
 */
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

public class ReaderManager {

    public static final String ACTION_SERVICE_CONNECTED = "com.cipherlab.barcodebaseapi.SERVICE_CONNECTED";
    public static final String ACTION_PASS_DATA_2_APP = "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP";
    public static final String ACTION_SOFTTRIGGER_DATA = "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA";
    public static final String EXTRA_DECODER_DATA = "Decoder_Data";

    /** The code in front of the reader, read by SoftScanTrigger(). */
    public static String codeInView;

    private static ReaderManager instance;

    private final Context context;
    private final ReaderOutputConfiguration configuration = new ReaderOutputConfiguration();

    private ReaderManager(Context context) {
        this.context = context;
    }

    public static ReaderManager InitInstance(Context context) {
        if (instance == null) {
            instance = new ReaderManager(context.getApplicationContext());
            instance.send(ACTION_SERVICE_CONNECTED, null);
        }
        return instance;
    }

    public void Release() {
        if (instance == this) {
            instance = null;
        }
    }

    public void Get_ReaderOutputConfiguration(ReaderOutputConfiguration out) {
        out.autoEnterChar = configuration.autoEnterChar;
        out.enableKeyboardEmulation = configuration.enableKeyboardEmulation;
    }

    public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration in) {
        configuration.autoEnterChar = in.autoEnterChar;
        configuration.enableKeyboardEmulation = in.enableKeyboardEmulation;
    }

    public void SoftScanTrigger() {
        if (codeInView != null) {
            send(ACTION_SOFTTRIGGER_DATA, codeInView);
        }
    }

    public static void scan(String code) {
        if (instance != null) {
            instance.send(ACTION_PASS_DATA_2_APP, code);
        }
    }

    /** Sent from the main looper, after the caller's current step, as the service answers later. */
    private void send(String action, String code) {
        final Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (code != null) {
            intent.putExtra(EXTRA_DECODER_DATA, code);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
