/*
 * An activity styled as a dialog that shows a title and message taken from its launching intent,
 * vibrates the device, and finishes when OK is pressed. Every intent, whether it starts the
 * activity or arrives later at a running instance, goes through the same method that refills the
 * text views.
 */
package principle.suite.three.dialogs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import principle.suite.three.R;
import principle.suite.three.utils.VibratorUtils;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The extra keys have the same values as those in SuspendDialogActivity, so one intent can
     * feed either activity.
     */
    public static final String KEY_MESSAGE = "msg1s";
    public static final String KEY_TITLE = "tit1s";
    public static final String KEY_FROM = "msg56s";


    private boolean isFromSuspend = false;
    private TextView msg, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {// lock portrait below Android O
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        msg = findViewById(R.id.msg);
        title = findViewById(R.id.title);
        findViewById(R.id.ok).setOnClickListener(this);
        setKeyMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the shown text and vibrates again, without creating a second
        // activity.
        setKeyMessage(intent);

    }

    private void setKeyMessage(Intent intent) {
        isFromSuspend = intent.getBooleanExtra(KEY_FROM, false);
        // The window has no title bar, so the title goes in the layout's title view.
        title.setText(intent.getStringExtra(KEY_TITLE));
        msg.setText(intent.getStringExtra(KEY_MESSAGE));

        // Vibrates on every message shown, including each new intent.
        VibratorUtils.vibrate(this);

    }


    @Override
    public void onClick(View v) {
        finish();
    }

}
