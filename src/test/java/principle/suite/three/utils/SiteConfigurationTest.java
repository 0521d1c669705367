/*
 * Round-trips a Settings object through the config file: two sites with the second active are
 * written by AppUtil, AppUtil.configObj is cleared, and the file is parsed back before the sites,
 * the device id and the active site are checked.
 */
package principle.suite.three.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;

/**
 * The device's configuration file, APPDAConfig.txt: written by AppUtil, read back at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteConfigurationTest {

    @Test
    public void configurationWithTwoSitesIsReadBackWithItsActiveSite() throws Exception {
        // The object is not kept; it is constructed only for its effect on AppUtil's static state.
        new AppUtil(RuntimeEnvironment.getApplication());
        // The parent directory must exist before the file is written into it.
        AppUtil.createFolder(AppUtil.getParentDirectory());
        Settings settings = new Settings();
        settings.setDeviceUUID("device-1");
        settings.getSites().add(site("Leeds", "http://leeds.example.invalid/dataservice.asmx", false));
        settings.getSites().add(site("York", "http://york.example.invalid/dataservice.asmx", true));
        AppUtil.configObj = settings;
        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());

        // Cleared so the assertions can only pass on what was read back from the file.
        AppUtil.configObj = null;
        AppUtil.getSettingsFromString(AppUtil.readXMLFromFile(AppUtil.getParentDirectory(), "APPDAConfig.txt"));

        assertEquals(2, AppUtil.configObj.getSites().size());
        assertEquals("device-1", AppUtil.configObj.getDeviceUUID());
        // The active site is the second one added, so a reader that simply took the first site
        // would fail here.
        assertEquals("York", AppUtil.getActiveSite().getSiteName());
        assertEquals("http://york.example.invalid/dataservice.asmx", AppUtil.getActiveSite().getSiteUrl());
    }

    private static Site site(String name, String url, boolean active) {
        Site site = new Site();
        site.setSiteName(name);
        site.setSiteUrl(url);
        site.setActive(active);
        return site;
    }
}
