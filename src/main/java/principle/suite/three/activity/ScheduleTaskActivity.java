/*
 * Shows ScheduleTaskFragment inside the base layout, with the launching intent's extras as its
 * arguments. It subscribes to EventBus and forwards ping-image and bell-status events to
 * BaseActivity helpers on the main thread. It also consumes the scheduling menu item. The EventBus
 * subscription made in onCreate ends in onDestroy.
 */
package principle.suite.three.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.fragments.ScheduleTaskFragment;

public class ScheduleTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setupToolbar(getString(R.string.select_tasks));
        // A fragment kept by the manager under this tag, as after recreation, is reused rather
        // than created again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScheduleTaskFragment.TAG);
        if(fragment == null){
            fragment = Fragment.instantiate(this, ScheduleTaskFragment.TAG, getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, ScheduleTaskFragment.TAG)
                .commit();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshPing(RefreshPingImage refreshPingImage){
        // Events may come from a non-UI thread, so the ping image is refreshed through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPingImage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.onUserInteraction();
    }

    @Subscribe
    public void onStatusChanged(final RefreshBellIcon refreshBellIcon){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwards the new status from the event to BaseActivity's handler on the main
                // thread.
                onScheduleStatusChanged(refreshBellIcon.getStatus());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_scheduling) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
    }
}
