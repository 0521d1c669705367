/*
 * Shows ScheduleDetailFragment inside the base layout and passes it the launching intent's extras.
 * It subscribes to EventBus for ping-image and bell-status events and hands each one to
 * BaseActivity helpers on the main thread. The subscription made in onCreate ends in onDestroy.
 */
package principle.suite.three.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.fragments.ScheduleDetailFragment;

public class ScheduleDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setupToolbar(getString(R.string.schedules));
        // Reuses a fragment the manager already holds under this tag, for example after the
        // activity is recreated, so no duplicate is built.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScheduleDetailFragment.TAG);
        if(fragment == null){
            fragment = Fragment.instantiate(this, ScheduleDetailFragment.TAG, getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, ScheduleDetailFragment.TAG)
                .commit();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshPing(RefreshPingImage refreshPingImage){
        // EventBus may deliver on a background thread, so the toolbar refresh runs on the UI
        // thread.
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
                // Passes the event's status on to BaseActivity, which updates the schedule state
                // shown.
                onScheduleStatusChanged(refreshBellIcon.getStatus());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
