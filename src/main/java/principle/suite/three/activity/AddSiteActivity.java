/*
 * Screen for creating or editing one site entry in the shared AppUtil.configObj site list. The
 * server name and port fields are combined into the site URL text. The Test button pings that URL,
 * and the result comes back through this activity's ServerListener callbacks, which set isTested
 * and enable registration. The Register button runs either RegisterManager or DeRegisterManager,
 * depending on the current site's registration flag, and inner listeners write the outcome into
 * currSite. Saving copies the form into currSite, replaces or appends it in the list, writes the
 * config file and creates or renames the site's folder. Static fields in Constants (IS_TESTING,
 * IS_REGISTERING, IS_REGISTERED, SITE_URL_EP) are shared state read and written here.
 */
package principle.suite.three.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.DeRegisterManager;
import principle.suite.three.APICalls.PingManager;
import principle.suite.three.APICalls.RegisterManager;
import principle.suite.three.R;
import principle.suite.three.dialogs.CustomDialog;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.interfaces.DeRegisterListener;
import principle.suite.three.interfaces.RegisterListener;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.models.RegisterResponse;
import principle.suite.three.models.Site;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * Implements ServerListener so that PingManager can report the ping outcome straight to this
 * activity; each callback moves its UI work onto the main thread with runOnUiThread.
 */
public class AddSiteActivity extends AppCompatActivity implements ServerListener {

    /**
     * The site being edited: either the list entry at position from the intent, or a fresh Site.
     * Because List.get returns the same object, register and deregister callbacks change the
     * stored entry before any save.
     */
    private Site currSite;
    private ProgressDialog progressDialog;
    private Context context;
    private EditText siteNameEditText, siteUrlEditText, serverNameEditText, portNumberEditText;
    private Button addSiteInListButton;
    private Button showHideURLButton;
    private Button testButton;
    private Button registerButton;
    /**
     * Stays -1 for a new site; saveSite uses this to choose between replacing the entry at this
     * index and appending a new one.
     */
    private int position = -1;
    /**
     * The click handlers overwrite url with the URL field text before each ping or registration
     * request.
     */
    String name, url;
    private ImageView pingStatusIcon, registerStatusIcon;
    /**
     * Becomes true only when a ping succeeds. It is cleared whenever the URL text is about to
     * change and when the ping returns null. It gates registration and saving a site marked
     * active.
     */
    private boolean isTested = false;
    /**
     * Starts from the stored site's register flag and is copied into currSite by saveSite;
     * register and deregister success update it.
     */
    private boolean isRegistered = false;
    /**
     * While this is false, the Back key opens the save dialog instead of leaving the screen.
     */
    private boolean isSaved = false;
    private RelativeLayout siteURLLayout;
    private ToggleButton isActive;
    private Animation animationSlideUp;
    private Animation animationSlideDown;
    /**
     * Shared by both slide animations; onAnimationEnd tells them apart by object identity.
     * Visibility changes only when an animation ends, so the slide-up plays while the layout is
     * still visible.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // At the end of the slide-down the URL layout stays shown and the button offers
            // hiding; any other animation (the slide-up) hides the layout and restores the show
            // label.
            if(animation == animationSlideDown){
                siteURLLayout.setVisibility(View.VISIBLE);
                showHideURLButton.setText(getString(R.string.hideURL));
            }else {
                siteURLLayout.setVisibility(View.GONE);
                showHideURLButton.setText(getString(R.string.showURL));

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * A private preferences file; edit records the active site's name when an active site is
     * saved.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private String configXml;
    /**
     * The site's name at load time. On update, the folder is first created under this name and
     * then renamed with the new and old names.
     */
    private String oldSiteName;

    public Logger logger = LoggerFactory.getLogger(AddSiteActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info("In AddSiteActivity-->onCreate method");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_site);
        context = this;
        setupToolbar();
        logger.debug("**********************************************************************************");
        logger.debug("********************************* Add Site Activity ********************************");
        logger.debug("**********************************************************************************");
        // MODE_PRIVATE keeps this preferences file readable only by this app.
        pref = getSharedPreferences("applied_principles", MODE_PRIVATE);
        edit = pref.edit();
        siteNameEditText = (EditText) findViewById(R.id.siteNameEditText);
        siteUrlEditText = (EditText) findViewById(R.id.siteUrlEditText);
        serverNameEditText = (EditText) findViewById(R.id.serverNameEditText);
        portNumberEditText = (EditText) findViewById(R.id.portNumberEditText);
        addSiteInListButton = (Button) findViewById(R.id.addSiteInListButton);
        showHideURLButton = (Button) findViewById(R.id.showURLButton);
        pingStatusIcon = (ImageView) findViewById(R.id.pingStatusIcon);
        registerStatusIcon = (ImageView) findViewById(R.id.registerStatusIcon);
        testButton = (Button) findViewById(R.id.testButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        siteURLLayout = (RelativeLayout) findViewById(R.id.siteURLLayout);
        isActive = (ToggleButton) findViewById(R.id.isActive);
        // Both animations get the same listener, which is why onAnimationEnd compares against
        // these fields.
        animationSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.field_hide_down);
        animationSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.field_hide_up);
        animationSlideUp.setAnimationListener(animationListener);
        animationSlideDown.setAnimationListener(animationListener);

        addSiteInListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.trace("Add site button clicked.");
                saveSite();
            }
        });

        // Both watchers rebuild the URL text on every edit of the server or port field, so the URL
        // field always reflects those two fields plus Constants.SITE_URL_EP.
        showHideURLButton.setOnClickListener(showHideURLClickListener);
        serverNameEditText.addTextChangedListener(urlEditorTextWatcher);
        portNumberEditText.addTextChangedListener(urlEditorTextWatcher);

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.trace("Test site button clicked.");

                // Three outcomes before any network call: an empty URL shows a toast, an invalid
                // URL marks both status icons as no connection, and no network shows a toast. Only
                // a valid URL with network starts PingManager.
                url = siteUrlEditText.getText().toString();
                if (!url.equals("")) {
                    if (URLUtil.isValidUrl(url)) {
                        if (AppUtil.isNetworkAvailable(context)) {
                            // Set just before the ping starts, so whatever reads this global flag
                            // sees a test in progress.
                            Constants.IS_TESTING = true;
                            new PingManager(context, siteUrlEditText.getText().toString(), AddSiteActivity.this, false).execute();
                        } else {
                            final String networErrorMsg = getString(R.string.network_error);
                            logger.error(networErrorMsg);
                            Toast.makeText(context, networErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        pingStatusIcon.setBackgroundResource(R.drawable.no_connection);
                        registerStatusIcon.setBackgroundResource(R.drawable.no_connection);
                        Toast.makeText(context, getString(R.string.add_site_valid_url), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.add_site_url), Toast.LENGTH_SHORT).show();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.trace("Register site button clicked.");

                // Deregistration follows the site's register flag and does not require a prior
                // test; a new registration requires isTested from a successful ping.
                url = siteUrlEditText.getText().toString();
                if (url.equals("")) {
                    Toast.makeText(context, getString(R.string.add_site_url), Toast.LENGTH_SHORT).show();
                } else {
                    if (AppUtil.isNetworkAvailable(context)) {
                        if (currSite.isRegister()) {
                            new DeRegisterManager(context, url, currSite.getSiteDeviceID(), deRegisterListener).execute();
                        } else {
                            if (isTested) {
                                Constants.IS_REGISTERING = true;
                                new RegisterManager(context, url, registerListener).execute();
                            } else {
                                Toast.makeText(context, getString(R.string.add_site_url_first), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // beforeTextChanged fires on programmatic setText as well as typing. Because of that,
        // updateSiteUrlEditText and the loading code below also clear isTested, and a later ping
        // success sets it again.
        siteUrlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                logger.info("Setting isTested = false, because Site URL is changed.");
                isTested = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        logger.info("Setting values from previous screen.");
        // Any extras mean edit mode. Bundle.getInt returns 0 when "position" is missing, so the
        // first site would be opened.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            position = data.getInt("position");
            currSite = AppUtil.configObj.getSites().get(position);
            siteNameEditText.setText(currSite.getSiteName());
            siteUrlEditText.setText(currSite.getSiteUrl());
            addSiteInListButton.setText(getString(R.string.add_site_update));
            isActive.setChecked(currSite.isActive());
            oldSiteName = currSite.getSiteName();
            // An existing site with a valid URL is pinged as soon as the screen opens, so the
            // status icons and register button reflect it without pressing Test.
            if (URLUtil.isValidUrl(currSite.getSiteUrl())) {
                if (AppUtil.isNetworkAvailable(context)) {
                    Constants.IS_TESTING = true;
                    new PingManager(context, siteUrlEditText.getText().toString(), AddSiteActivity.this, false).execute();
                } else {
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
            // isRegistered is only raised here, never lowered, so it starts false for unregistered
            // sites from the field default.
            if (currSite.isRegister()) {
                isRegistered = true;
            }
        } else {
            currSite = new Site();
        }

        // A new site starts from the default endpoint; a stored URL keeps only its own path.
        Constants.SITE_URL_EP = currSite.getSiteUrl() == null ? Constants.DEFAULT_SITE_URL_EP : "";
        // Split URL into server and port
        if (currSite != null && currSite.getSiteUrl() != null) {
            String url = currSite.getSiteUrl().toLowerCase().replace(
                    "http://", "").toLowerCase()
                    .replace("https://", "");
            if (url.contains("/")) {
                Constants.SITE_URL_EP = url.substring(url.indexOf("/"), url.length());
                url = url.substring(0, url.indexOf("/"));
            }
            String[] serverPort = url.split(":");
            if (serverPort.length > 0) {
                serverNameEditText.setText(serverPort[0]);
            }
            if (serverPort.length > 1) {
                portNumberEditText.setText(serverPort[1]);
            }else{
                portNumberEditText.setText("");
            }
        } else {
            updateSiteUrlEditText();
        }
    }

    /**
     * On Click listener show/hide the site URL field
     */
    private View.OnClickListener showHideURLClickListener = new View.OnClickListener() {

        // With an empty server name, the layout can only be hidden; asking to show it gives a
        // toast. Otherwise the button's current label decides the direction.
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(serverNameEditText.getText().toString())) {
                if (siteURLLayout.getVisibility() == View.VISIBLE) {
                    siteURLLayout.startAnimation(animationSlideUp);
                } else {
                    Toast.makeText(context, getString(R.string.please_server_name), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (showHideURLButton.getText().toString().equals(getString(R.string.showURL))) {
                    // The layout is made visible before the slide-down so that the animation has a
                    // visible view to move. The button is hidden here, and the animation-end
                    // listener later sets its label to hide.
                    siteURLLayout.setVisibility(View.VISIBLE);
                    showHideURLButton.setVisibility(View.GONE);
                    siteURLLayout.startAnimation(animationSlideDown);
                } else {
                    siteURLLayout.startAnimation(animationSlideUp);
                }
            }
        }
    };

    private void updateSiteUrlEditText() {
        String portNumber = portNumberEditText.getText().toString();
        String ePort = "";
        if (!TextUtils.isEmpty(portNumber)) {
            ePort = ":" + portNumber;
        }
        String server = serverNameEditText.getText().toString();
        if (!server.toLowerCase().contains("http://") && !server.toLowerCase().contains("https://")) {
            server = "http://" + server;
        }

        String url = server.trim() + ePort + Constants.SITE_URL_EP;
        siteUrlEditText.setText(url);
    }

    /**
     * Uses onTextChanged, so the URL is rebuilt after each single-character edit.
     */
    private TextWatcher urlEditorTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSiteUrlEditText();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Checks the name first, then the URL, then, only when the active toggle is on, that a ping
     * has succeeded. Any failed check shows a toast and leaves the screen open.
     */
    public void saveSite() {
        logger.info("In AddSiteActivity-->saveSite method");
        try {
            String name = siteNameEditText.getText().toString();
            String url = siteUrlEditText.getText().toString();
            if (!name.equals("")) {
                if (!url.equals("")) {
                    if (isActive.isChecked()) {
                        if (isTested) {
                            // Clears the active flag on every listed site before this one is
                            // marked active. Saving an active site therefore leaves it the only
                            // active entry.
                            resetActiveSite();
                        } else {
                            Toast.makeText(context, getString(R.string.add_site_test), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    currSite.setSiteName(name);
                    currSite.setSiteUrl(url);
                    currSite.setTested(isTested);
                    currSite.setRegister(isRegistered);
                    currSite.setSiteName(name);
                    currSite.setActive(isActive.isChecked());
                    if (currSite.isActive()) {
                        // commit writes synchronously, so the active name is stored before the
                        // activity finishes.
                        edit.putString(Constants.ACTIVE_SITE_NAME, currSite.getSiteName());
                        edit.commit();
                    }
                    // Update path: the entry is replaced at its index, then the folder is created
                    // under the old name so that the rename has a source. The config file is
                    // written, and the folder is renamed with the new and old names.
                    if (position != -1) {
                        logger.info("saveSite(): updatingSite");
                        AppUtil.configObj.getSites().set(position, currSite);
                        position = 0;
                        AppUtil.createFolder(AppUtil.getParentDirectory(), oldSiteName);
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                        AppUtil.renameFolder(AppUtil.getParentDirectory(), currSite.getSiteName(), oldSiteName);
                        logger.info("saveSite(): Site Updated");
                        Toast.makeText(context, getString(R.string.add_site_success), Toast.LENGTH_SHORT).show();

                        try {
                            // Only an active site raises AppUtil.siteChanged.
                            if (currSite.isActive()) {
                                AppUtil.siteChanged = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        isSaved = false;
                        finish();

                    } else {
                        // The list may be null before the first site is ever added, so it is
                        // created here before appending.
                        if (AppUtil.configObj.getSites() == null) {
                            AppUtil.configObj.setSites(new ArrayList<Site>());
                        }
                        logger.info("adding site in AppUtil.configObj: " + currSite.toString());
                        AppUtil.configObj.getSites().add(currSite);
                        // The config file is written before the new site's folder is created.
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                        AppUtil.createFolder(AppUtil.getParentDirectory(), currSite.getSiteName());
                        Toast.makeText(context, getString(R.string.add_site_added), Toast.LENGTH_SHORT).show();
                        logger.info("Site Added successfully");
                        isSaved = false;
                        finish();
                    }
                } else {
                    logger.debug("Website URL missing.");
                    Toast.makeText(context, getString(R.string.add_site_url), Toast.LENGTH_SHORT).show();
                }
            } else {
                logger.debug("Site name missing.");
                Toast.makeText(context, getString(R.string.add_site_name), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception thrown during validation, list update or file writing ends here: an
            // error toast is shown and the screen closes without retrying.
            Toast.makeText(this, getString(R.string.add_site_error), Toast.LENGTH_SHORT).show();
            logger.info("AddSiteActivity-->saveSite(): Exception while writing xml to APPDAConfig.txt \n" + e);
            finish();
        }
        logger.info("End AddSiteActivity-->saveSite method");
    }

    /**
     * Exceptions here are only logged, so a missing toolbar or action bar does not stop onCreate.
     */
    private void setupToolbar() {

        logger.info("In AddSiteActivity-->setupToolbar method");
        try {
            logger.info("", "AddSiteActivity setupToolbar(): ");
            Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            logger.error("", "AddSiteActivity setupToolbar(): " + e.getMessage());
        }
        logger.info("End AddSiteActivity-->setupToolbar method");
    }

    // ServerListener callbacks for the ping result
    @Override
    public void onSuccess() {
        logger.info("In AddSiteActivity-->onSuccess method");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    logger.info("", "AddSiteActivity onSuccess(): ");
                    isTested = true;
                    pingStatusIcon.setBackgroundResource(R.drawable.active);
                    registerButton.setEnabled(true);
                    if (currSite.getRegistrationCode() == null) {
                        registerButton.setText(getString(R.string.register));
                        registerStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                    } else if (currSite.getRegistrationCode().contains("   ") || currSite.getRegistrationCode().equals("")
                            || currSite.getRegistrationCode().equals("null")) {
                        registerStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                        registerButton.setText(getString(R.string.register));
                    } else {
                        registerStatusIcon.setBackgroundResource(R.drawable.active);
                        registerButton.setText(getString(R.string.de_register));
                    }
                } catch (Exception e) {
                    logger.error("AddSiteActivity", "onSuccess() Ping Manger Response: "
                            + e.getMessage());
                }
            }
        });
        logger.info("End AddSiteActivity-->onSuccess method");
    }

    @Override
    public void onFail() {
        logger.info("In AddSiteActivity-->onFail method");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    pingStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                    registerButton.setEnabled(false);
                    registerStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                    registerButton.setText(getString(R.string.register));
                } catch (Exception e) {
                    logger.error("AddSiteActivity", "onFail() Ping Manger Response: "
                            + e.getMessage());
                }
            }
        });
        logger.info("End AddSiteActivity-->onFail method");
    }

    @Override
    public void onNull() {
        logger.info("In AddSiteActivity-->onNull method");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AppUtil.showAlertBox(context, getString(R.string.add_site_serrror)
                            , getString(R.string.add_site_check));
                    isTested = false;
                    pingStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                    registerStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                } catch (Exception e) {
                    logger.error("AddSiteActivity", "onNull() Ping Manger Response: "
                            + e.getMessage());
                }
            }
        });
        logger.info("End AddSiteActivity-->onNull method");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.info("In AddSiteActivity-->onCreateOptionsMenu method");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device, menu);
        logger.info("End AddSiteActivity-->onCreateOptionsMenu method");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.info("In AddSiteActivity-->onOptionsItemSelected method");
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                logger.info("End AddSiteActivity-->onOptionsItemSelected method");
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each failure callback clears the global IS_REGISTERED flag and shows an alert, with a title
     * that differs only for the null case. The site's own register flag is left unchanged.
     */
    RegisterListener registerListener = new RegisterListener() {
        public Logger logger = LoggerFactory.getLogger(RegisterListener.class);
        @Override
        public void onNull(int licensesResponse) {
            String errMsg = getString(R.string.add_site_check);
            logger.info("Displaying alert: " + errMsg);
            Constants.IS_REGISTERED = false;
            AppUtil.showAlertBox(context, getString(R.string.add_site_serrror), errMsg);
        }

        @Override
        public void onNoLicences(int licensesResponse) {
            String errMsg = context.getString(R.string.noLicenses_msg);
            logger.info("Displaying alert: " + errMsg);
            Constants.IS_REGISTERED = false;
            AppUtil.showAlertBox(context, getString(R.string.add_site_registration), errMsg);
        }

        @Override
        public void onExpired(int licensesResponse) {
            String errMsg = context.getString(R.string.expired_msg);
            logger.info("Displaying alert: " + errMsg);
            Constants.IS_REGISTERED = false;
            AppUtil.showAlertBox(context, getString(R.string.add_site_registration), errMsg);
        }

        @Override
        public void onFail(int licensesResponse) {
            String errMsg = context.getString(R.string.fail_msg);
            logger.info("Displaying alert: " + errMsg);
            Constants.IS_REGISTERED = false;
            AppUtil.showAlertBox(context, getString(R.string.add_site_registration), errMsg);
        }

        @Override
        public void onSuccess(String response) {
            logger.info("In RegisterListener-->onSuccess method");
            // The register flags are set before the response is parsed. If the device id is not
            // numeric, Integer.parseInt throws after the flags are already true and before the
            // code is stored.
            isRegistered = true;
            Constants.IS_REGISTERED = true;
            currSite.setRegister(true);
            RegisterResponse regResponse = RegisterResponse.loadXml(response);
            logger.debug("Response: " + regResponse);
            logger.debug("Setting current site details:: device id: " + regResponse.getSiteDeviceID()
                    + ", registration code: " + regResponse.getRegistrationCode());
            currSite.setSiteDeviceID(Integer.parseInt(regResponse.getSiteDeviceID()));
            currSite.setRegistrationCode(regResponse.getRegistrationCode());
            // Only the button and icon updates are posted to the UI thread; the site fields are
            // changed on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("Setting text: " + getString(R.string.de_register));
                    registerButton.setText(getString(R.string.de_register));
                    registerStatusIcon.setBackgroundResource(R.drawable.active);
                }
            });
            logger.info("End RegisterListener-->onSuccess method");
        }
    };


    /**
     * Every callback runs its work through runOnUiThread. onNull and onFail show the same alert
     * and leave the site unchanged.
     */
    DeRegisterListener deRegisterListener = new DeRegisterListener() {
        public Logger logger = LoggerFactory.getLogger(DeRegisterListener.class);
        @Override
        public void onNull() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.info("In DeRegisterListener-->onNull method");
                    String errMsg = getString(R.string.add_site_unable);
                    logger.debug("Displaying alert " + errMsg);
                    AppUtil.showAlertBox(context, getString(R.string.add_site_serrror), errMsg);
                    logger.info("End DeRegisterListener-->onNull method");
                }
            });
        }

        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.info("In DeRegisterListener-->onSuccess method");
                    // Clears both register flags, sets the registration code to null and the
                    // device id to 0. A later ping success then sees the null code and shows
                    // Register again.
                    isRegistered = false;
                    Constants.IS_REGISTERED = false;
                    currSite.setRegister(false);
                    registerButton.setText(getString(R.string.register));
                    registerStatusIcon.setBackgroundResource(R.drawable.fail_icon);
                    currSite.setRegistrationCode(null);
                    currSite.setSiteDeviceID(0);
                    logger.debug("Clearing the current site object.");
                    Log.v("", "Result xml" + configXml);
                    logger.debug("Config XML: " + configXml);
                    logger.info("End DeRegisterListener-->onSuccess method");
                }
            });

        }

        @Override
        public void onFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.info("In DeRegisterListener-->onFail method");
                    String errMsg = getString(R.string.add_site_unable);
                    logger.debug("Displaying alert: " + errMsg);
                    AppUtil.showAlertBox(context, getString(R.string.add_site_serrror), errMsg);
                    logger.info("End DeRegisterListener-->onFail method");
                }
            });

        }
    };

    /**
     * Only logs; leaves all sites unchanged.
     */
    public void deActiveAllSites() {
        logger.info("In AddSiteActivity-->deActiveAllSites method, empty method");

    }

    /**
     * Sets each active site to inactive in place. set writes back the same object. An exception,
     * such as from a null site list, is logged and saveSite continues.
     */
    public void resetActiveSite() {
        logger.info("In AddSiteActivity-->resetActiveSite method");
        try {
            for (int i = 0; i < AppUtil.configObj.getSites().size(); i++) {
                Site site = AppUtil.configObj.getSites().get(i);
                if (site.isActive()) {
                    site.setActive(false);
                    AppUtil.configObj.getSites().set(i, site);
                }
            }
        } catch (Exception e) {
            logger.error("An error occurred in AddSiteActivity-->resetActiveSite() " + e.getMessage(), e);
        }
        logger.info("End AddSiteActivity-->resetActiveSite method");
    }

    /**
     * Handle hardware Back button
     * Press
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.info("In AddSiteActivity-->onKeyDown method");
        logger.debug("keyCode: " + keyCode);
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            logger.info("Back key press, showing custom dialog");
            if (!isSaved) {
                showCustomDialog();
            }
        }
        logger.info("End AddSiteActivity-->onKeyDown method");
        return true;
    }

    /**
     * Shows a custom dialog asking whether to save the site.
     * <p>
     * Yes saves the site, no simply closes the screen.
     */
    public void showCustomDialog() {
        logger.info("In AddSiteActivity-->showCustomDialog method. Confirmation just before delete.");

        CustomDialog cdd = new CustomDialog(context, new CustomListener() {

            @Override
            public void onYes() {
                try {
                    isSaved = false;
                    saveSite();
                } catch (Exception e) {
                    logger.error("An error occurred in AddSiteActivity-->showCustomDialog() " + e.getMessage(), e);
                }
            }

            @Override
            public void onNo() {
                finish();
            }
        }, getString(R.string.add_site_delete), getString(R.string.add_site_save));

        cdd.setCanceledOnTouchOutside(false);
        cdd.show();

        logger.info("End AddSiteActivity-->showCustomDialog method.");
    }

}
