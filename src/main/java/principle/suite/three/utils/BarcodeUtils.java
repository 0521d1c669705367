/*
 * Decides barcode support from Build.MODEL alone: one name matched ignoring case, one exactly, and
 * any containing RS50.
 */
package principle.suite.three.utils;

import android.content.Context;
import android.os.Build;

public class BarcodeUtils {

    public static boolean isBarCodeDevice(Context context) {

        return (Build.MODEL.equalsIgnoreCase("CipherLab RS30") || Build.MODEL
                .equals("M3SM10") || Build.MODEL.contains("RS50"));
    }
}
