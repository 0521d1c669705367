package principle.suite.three.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.fragments.StartSchedulesFragment;

/**
 * Hosts StartSchedulesFragment, where a schedule is started for a product, sub-location or fixed
 * item, and forwards ping and bell-status events to the toolbar.
 */
public class StartScheduleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setupToolbar(getString(R.string.start_schedules));
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(StartSchedulesFragment.TAG);
        if (fragment == null)
            fragment = Fragment.instantiate(this, StartSchedulesFragment.TAG, getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, StartSchedulesFragment.TAG).commit();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onRefreshPing(RefreshPingImage refreshPingImage) {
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
        onUserInteraction();
    }

    @Subscribe
    public void onStatusChanged(final RefreshBellIcon refreshBellIcon) {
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
