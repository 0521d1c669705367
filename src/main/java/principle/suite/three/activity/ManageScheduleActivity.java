/*
 * Hosts ManageScheduleFragment under the shared base layout and toolbar, passing the intent extras
 * as its arguments. EventBus events for ping and bell status are applied on the UI thread while
 * the activity is registered, from onCreate to onDestroy.
 */
package principle.suite.three.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.fragments.ManageScheduleFragment;

/**
 * This class used for new activity for viewing scheduling data
 */
public class ManageScheduleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setupToolbar(getString(R.string.active_schedule));
        // After recreation, the fragment manager already holds the tagged fragment, so it is
        // reused instead of built again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ManageScheduleFragment.TAG);
        if(fragment == null)
            fragment = Fragment.instantiate(this, ManageScheduleFragment.TAG, getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, ManageScheduleFragment.TAG).commit();
        EventBus.getDefault().register(this);
    }

    /**
     * Refresh ping image event
     * @param refreshPingImage
     */
    @Subscribe
    public void onRefreshPing(RefreshPingImage refreshPingImage){
        // The event can arrive off the main thread, so the refresh is moved onto the UI thread.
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
        // Applies the base class's interaction handling each time the screen returns to the front.
        onUserInteraction();
    }

    /**
     * On schedule status change event
     * @param refreshBellIcon
     */
    @Subscribe
    public void onStatusChanged(RefreshBellIcon refreshBellIcon){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
