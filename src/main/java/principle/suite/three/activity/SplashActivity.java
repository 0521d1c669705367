package principle.suite.three.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.models.Site;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * The launcher: reads the configuration file, takes the registration state and the server URL
 * from the active site, and opens the site list when there is no active site, else the login.
 */
public class SplashActivity extends AppCompatActivity {

    private Logger logger = LoggerFactory.getLogger(SplashActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppUtil(getApplicationContext());
        try {
            String config = AppUtil.readXMLFromFile(AppUtil.getParentDirectory(), Constants.CONFIG_FILE_NAME);
            if (!config.isEmpty())
                AppUtil.getSettingsFromString(config);
        } catch (Exception e) {
            logger.error("SplashActivity: the configuration could not be read, " + e.getMessage(), e);
        }
        // Logging out clears the matrices; the login screen reads them into these objects.
        if (AppUtil.userMatrix == null)
            AppUtil.userMatrix = new UserMatrix();
        if (AppUtil.systemMatrix == null)
            AppUtil.systemMatrix = new SystemMatrix();

        Site activeSite = AppUtil.getActiveSite();
        Constants.IS_REGISTERED = activeSite != null && activeSite.isRegister();
        if (activeSite == null) {
            ActivityUtils.startSiteActivity(this, false);
        } else {
            Constants.SERVER_URL = activeSite.getSiteUrl();
            ActivityUtils.startLoginActivity(this);
        }
        finish();
    }
}
