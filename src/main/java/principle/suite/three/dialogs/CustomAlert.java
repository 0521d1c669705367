/*
 * Shows a title-less, single-button alert built from an inflated custom layout, with an optional
 * logo, a title and an HTML message. Pressing the button notifies the listener and then closes the
 * dialog.
 */
package principle.suite.three.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import principle.suite.three.R;
import principle.suite.three.listners.CustomAlertListener;

public class CustomAlert extends Dialog {

    private TextView titleTV, messageTV;
    private ImageView logo;
    private View v;


    public CustomAlert(Context ctx, final CustomAlertListener listener,String title, String message, int logoRes) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent so the view can be both set as content and returned by
        // getView.
        v = LayoutInflater.from(ctx).inflate(R.layout.custom_alert, null);
        setContentView(v);

        logo = findViewById(R.id.logo);
        // A zero resource id leaves the layout's own logo background unchanged.
        if(logoRes != 0) logo.setBackgroundResource(logoRes);


        titleTV = findViewById(R.id.title);
        if(title!=null){
            titleTV.setText(title);
        }else{
            titleTV.setText("");
        }
        messageTV = findViewById(R.id.message);
        // The message must be non-null; an empty message leaves the layout's text in place.
        if(!message.equalsIgnoreCase("")){
            messageTV.setText(Html.fromHtml(message));
        }


        TextView positive = findViewById(R.id.positiveBtn);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null; it runs before dismiss.
                listener.onOk();
                dismiss();
            }
        });
    }

    public View getView(){
        return v;
    }
}
