/*
 * Shows a title-less suspension confirmation from a fixed layout with no, cancel and confirm
 * buttons. No calls onNo, cancel only closes the dialog, and confirm always reports an empty
 * resume date and an empty state.
 */
package principle.suite.three.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import principle.suite.three.R;
import principle.suite.three.interfaces.SuspendedListener;

public class SuspendedDialogNew extends Dialog {

    public SuspendedDialogNew(Context ctx, final SuspendedListener listener) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suspension_alertnew);

        RelativeLayout noBtn = findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog is dismissed.
                listener.onNo();
                dismiss();
            }
        });

        RelativeLayout cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });


        RelativeLayout yesBtn = findViewById(R.id.confirmBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has no time choice, so the resume date is always empty.
                String resumeDate = "";
                Log.e("Resume Time", "" + resumeDate);
                listener.onConfirm("" + resumeDate, "");
                dismiss();
            }
        });

    }

}
