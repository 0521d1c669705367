package principle.suite.three.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import principle.suite.three.R;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * Base of the app's screens: the toolbar with its ping image (connection and registration state)
 * and scheduling bell, the site and scheduling menu items, the login-screen flag and the
 * inactivity timeout, which every user interaction restarts.
 */
public class BaseActivity extends AppCompatActivity {

    private ImageView pingView;
    private MenuItem bellItem;
    private int pingDrawable = R.drawable.no_connection;
    // The bell's last state, which a newly opened screen shows.
    private static int scheduleStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login screen sets the flag again after this; any other screen in front clears it.
        setIsLoginActivity(false);
        refreshPingImage();
    }

    public void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean isLoginActivity() {
        return Constants.IS_LOGIN_ACTIVITY;
    }

    public void setIsLoginActivity(boolean isLoginActivity) {
        Constants.IS_LOGIN_ACTIVITY = isLoginActivity;
    }

    /**
     * Green when the site answers the ping and the device is registered, the fail icon when it
     * answers but the device is not registered, the no-connection icon otherwise.
     */
    public void refreshPingImage() {
        if (!AppUtil.isConnected || !AppUtil.isBrokerActive) {
            setPingView(R.drawable.no_connection);
        } else if (!Constants.IS_REGISTERED) {
            setPingView(R.drawable.fail_icon);
        } else {
            setPingView(R.drawable.ic_ping_success);
        }
    }

    public void setPingView(int drawableRes) {
        pingDrawable = drawableRes;
        if (pingView != null)
            pingView.setImageResource(drawableRes);
    }

    /**
     * @param status 0 no scheduled task, 1 a new one, 2 an overdue one
     */
    public void onScheduleStatusChanged(int status) {
        scheduleStatus = status;
        if (bellItem != null)
            bellItem.setIcon(status == 2 ? R.drawable.bell_overdue : status == 1 ? R.drawable.bell_new : R.drawable.bell_none);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        pingView = (ImageView) menu.findItem(R.id.action_ping).getActionView();
        AppUtil.pingImageView = pingView;
        bellItem = menu.findItem(R.id.action_scheduling);
        // Sites are managed from the login screen only.
        menu.findItem(R.id.action_site).setVisible(isLoginActivity());
        setPingView(pingDrawable);
        onScheduleStatusChanged(scheduleStatus);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_scheduling) {
            ActivityUtils.startScheduleTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AppUtil.handleSessionExpiry(this);
    }
}
