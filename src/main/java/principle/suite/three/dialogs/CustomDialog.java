/*
 * Shows a title-less yes/no confirmation dialog with a title and an HTML message. Each button
 * calls its listener method first and then dismisses the dialog.
 */
package principle.suite.three.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import principle.suite.three.R;
import principle.suite.three.interfaces.CustomListener;

public class CustomDialog extends Dialog {
    private TextView titleTV, messageTV;

    public CustomDialog(Context ctx, final CustomListener listener,String title, String message) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleTV =  findViewById(R.id.title);
        // Title and message must both be non-null; an empty string keeps whatever text the layout
        // already defines.
        if(!title.equalsIgnoreCase("")){
            titleTV.setText(title);
        }
        messageTV =  findViewById(R.id.message);
        if(!message.equalsIgnoreCase("")){
            messageTV.setText(Html.fromHtml(message));
        }


        RelativeLayout noBtn = findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the listener still sees the dialog as
                // showing.
                listener.onNo();
                dismiss();
            }
        });


        RelativeLayout yesBtn = findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the no button: notify, then dismiss.
                listener.onYes();
                dismiss();
            }
        });
    }
}
