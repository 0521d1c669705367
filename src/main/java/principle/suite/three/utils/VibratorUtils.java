/*
 * Does nothing on a device without a vibrator; otherwise gives one half-second buzz, VIBRATE_MS
 * being in milliseconds.
 */
package principle.suite.three.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device once, for the alert dialogs.
 */
public class VibratorUtils {

    private static final long VIBRATE_MS = 500;

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}
