package principle.suite.three.activity;

import android.view.animation.AnimationUtils;

import principle.suite.three.R;
import principle.suite.three.utils.AppUtil;

/**
 * Holds the blink of the toolbar's ping icon that a successful ping shows.
 */
public class SearchItemActivity extends BaseActivity {

    /**
     * Safe from any thread and with no screen open: the blink runs on the icon's own thread.
     */
    public static void blinkPingImage() {
        if (AppUtil.pingImageView != null) {
            AppUtil.pingImageView.post(() -> AppUtil.pingImageView.startAnimation(
                    AnimationUtils.loadAnimation(AppUtil.pingImageView.getContext(), R.anim.blink)));
        }
    }
}
