/*
 * Checks the device clock against the active site's task matrix UID and warns the user with a
 * dialog when DateUtils reports the time as earlier.
 */
package principle.suite.three.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import principle.suite.three.R;

public class CheckCurrentDateTime {

    /**
     * check time errors
     *
     * @param context
     */
    public static boolean hasTimeError(Context context) {
        // Any exception, such as having no active site, is printed and the method reports no
        // error.
        try {
            if (DateUtils.isBeforeDateTime(AppUtil.getActiveSite()
                    .getTaskMatrixUID())) {
                showDialog(context);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a warning about a wrong device time.
     *
     * @param context
     */
    public static void showDialog(Context context) {

        // A finishing Activity can no longer host a dialog window, so the warning is skipped
        // there.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // Cancelable, so back also closes it; the positive button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.error_time))
                .setTitle(context.getString(R.string.warning))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();

    }

}
