/*
 * An activity styled as a dialog that shows a title and message from its intent and vibrates, like
 * DialogActivity, and also records a group flag. Pressing OK clears MainActivity's static
 * isDialogueShowing flag and then finishes.
 */
package principle.suite.three.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import principle.suite.three.R;
import principle.suite.three.activity.MainActivity;
import principle.suite.three.utils.VibratorUtils;

public class SuspendDialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The key values match DialogActivity's, so both activities read the same extras.
     */
    public static final String KEY_MESSAGE = "msg1s";
    public static final String KEY_TITLE = "tit1s";
    public static final String KEY_FROM = "msg56s";
    public static final String KEY_IS_GROUP = "isGroup56s";

    private boolean isFromGroup = false;
    private TextView msg, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature is requested before super.onCreate and setContentView, which the window
        // requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        msg = findViewById(R.id.msg);
        title = findViewById(R.id.title);
        findViewById(R.id.ok).setOnClickListener(this);
        setKeyMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent arriving at a running instance refills the views and vibrates again.
        setKeyMessage(intent);

    }

    private void setKeyMessage(Intent intent) {
        title.setText(intent.getStringExtra(KEY_TITLE));
        msg.setText(intent.getStringExtra(KEY_MESSAGE));
        isFromGroup = intent.getBooleanExtra(KEY_IS_GROUP, false);

        VibratorUtils.vibrate(this);

    }


    @Override
    public void onClick(View v) {
        // The shared static flag is reset before finishing.
        MainActivity.isDialogueShowing = false;
        finish();
    }
}
