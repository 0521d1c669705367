/*
 * Shows a title-less exit confirmation dialog whose fixed text comes from its layout. Each of its
 * two buttons calls the matching listener method and then dismisses the dialog.
 */
package principle.suite.three.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import principle.suite.three.R;
import principle.suite.three.interfaces.CustomListener;

public class ExitDialog extends Dialog {
    private TextView titleTV, messageTV;

    public ExitDialog(Context ctx, final CustomListener listener) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);

        RelativeLayout noBtn = findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null; it is notified before the dialog closes.
                listener.onNo();
                dismiss();
            }
        });


        RelativeLayout yesBtn = findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYes();
                dismiss();
            }
        });
    }
}
