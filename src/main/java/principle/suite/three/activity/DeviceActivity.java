/*
 * Shows and edits the device identity (a read-only UID, a description and a serial number) held in
 * the shared AppUtil.configObj, and saves it to the config XML file. onCreate fills the fields
 * from configObj and uses AppUtil.getUID() when no UUID is stored. If READ_PHONE_STATE is granted,
 * onCreate then replaces the serial with a platform identifier. save() validates the fields,
 * copies them into configObj, sets Constants.addSiteIsActive and writes the file before finishing.
 * The hardware back key opens a CustomDialog whose yes choice reuses save().
 */
package principle.suite.three.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.dialogs.CustomDialog;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

public class DeviceActivity extends AppCompatActivity {

    /**
     * Form fields; the UID field takes no typing, and the serial field may be overwritten from the
     * platform at the end of onCreate.
     */
    private EditText deviceUIDEditText, deviceDesEditText, deviceSerialNoEditText;
    private Button saveButton;
    private Context context;
    /**
     * The back-key prompt in onKeyDown appears only while this is false.
     */
    private boolean isSaved = false;
    public Logger logger = LoggerFactory.getLogger(DeviceActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info("In DeviceActivity-->onCreate method");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        context = this;
        setupToolbar();

        logger.debug("**********************************************************************************");
        logger.debug("********************************* Device Activity ********************************");
        logger.debug("**********************************************************************************");
        deviceUIDEditText = (EditText) findViewById(R.id.deviceUIDEditText);
        deviceDesEditText = (EditText) findViewById(R.id.deviceDesEditText);
        deviceSerialNoEditText = (EditText) findViewById(R.id.deviceSerialNoEditText);
        saveButton = (Button) findViewById(R.id.saveButton);
        // TYPE_NULL gives the field no soft-keyboard input, so the UID is displayed but not typed
        // in.
        deviceUIDEditText.setInputType(InputType.TYPE_NULL);

        // A stored UUID takes precedence; otherwise the value from AppUtil.getUID() is shown, and
        // it is stored only if the user saves.
        if (AppUtil.configObj != null && AppUtil.configObj.getDeviceUUID() != null) {
            deviceUIDEditText.setText(AppUtil.configObj.getDeviceUUID());
        } else {
            final String uniqueID = AppUtil.getUID();
            deviceUIDEditText.setText(uniqueID);
        }

        if (AppUtil.configObj != null) {
            try {
                if (AppUtil.configObj.getDescription() != null) {
                    deviceDesEditText.setText(AppUtil.configObj.getDescription());

                }
                // A stored serial number means the device is already configured, so the button
                // gets the update label instead of the first-save label.
                if (AppUtil.configObj.getSerialNumber() != null) {
                    deviceSerialNoEditText.setText(AppUtil.configObj.getSerialNumber());
                    saveButton.setText(getString(R.string.device_act_update));
                }
            } catch (Exception e) {
                logger.error("Load data " + e);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        logger.info("End DeviceActivity-->onCreate method");

        TelephonyManager mPhoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method stops here and keeps the serial loaded from
        // configObj; with it, the platform value below replaces whatever was loaded.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A failure while reading the identifier is only printed, so the serial keeps its loaded
        // value.
        try {
            // From Android 10 on the device id is not available, so the Android ID is used instead
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                String deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                deviceSerialNoEditText.setText(deviceId);
            }
            else {
                deviceSerialNoEditText.setText(mPhoneMgr.getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order: description present, description at most 64 characters, then
     * serial present. Only the first failing check shows its toast. For example, a 65-character
     * description gives the max-length toast even when the serial is empty. When all checks pass,
     * the fields go into configObj with device type fixed at 10 and are written. The activity
     * finishes only after a successful write.
     */
    public void save() {
        logger.info("In DeviceActivity-->save method");
        String des = deviceDesEditText.getText().toString();
        String serialNo = deviceSerialNoEditText.getText().toString();
        // configObj is created before validation, so a rejected save still leaves a new settings
        // object in AppUtil.
        if (AppUtil.configObj == null) {
            AppUtil.configObj = new principle.suite.three.models.Settings();
        }
        try {
            if (!des.equals("")) {
                if (des.length() > 64) {
                    Toast.makeText(context, getString(R.string.device_act_max), Toast.LENGTH_LONG).show();
                } else {
                    if (!serialNo.equals("")) {
                        AppUtil.configObj.setDeviceUUID(deviceUIDEditText.getText().toString());
                        AppUtil.configObj.setDeviceType(10);
                        AppUtil.configObj.setDescription(des);
                        AppUtil.configObj.setSerialNumber(serialNo);
                        // configObj and this flag change before the write, so if
                        // writeXMLtoAAPDAFile throws they keep the new values while the catch
                        // shows the failure toast.
                        Constants.addSiteIsActive = true;
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                        Toast.makeText(context, getString(R.string.device_act_saved), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(context, getString(R.string.device_act_serial), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(context, getString(R.string.device_act_desc), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.device_act_appd), Toast.LENGTH_LONG).show();
            logger.info("in save(): Exception while writing xml to APPDAConfig.txt \n" + e);
        }
        logger.info("End DeviceActivity-->save method");
    }

    //Setup Toolbar
    private void setupToolbar() {
        // Installs the layout's app_bar as the action bar and shows its up arrow, which
        // onOptionsItemSelected maps to onBackPressed.
        logger.info("In DeviceActivity-->setupToolbar method");
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logger.info("End DeviceActivity-->setupToolbar method");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.info("In DeviceActivity-->onCreateOptionsMenu method");
        getMenuInflater().inflate(R.menu.menu_device, menu);
        logger.info("End DeviceActivity-->onCreateOptionsMenu method");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.info("In DeviceActivity-->onOptionsItemSelected method");
        int id = item.getItemId();
        // The up arrow calls onBackPressed directly, so it leaves without the save prompt that the
        // hardware back key raises.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        logger.info("End DeviceActivity-->onOptionsItemSelected method");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks every key as handled, so the framework's default back handling
        // never runs here. A back press only opens the dialog, and the dialog's choices decide
        // whether the activity closes.
        logger.info("In DeviceActivity-->onKeyDown method");
        logger.debug("keyCode: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSaved) {
                showCustomDialog();
            }
        }
        logger.info("End DeviceActivity-->onKeyDown method");
        return true;
    }

    public void showCustomDialog() {
        logger.info("In DeviceActivity-->showCustomDialog method");
        // No finishes without saving. Yes calls save(), which finishes only if validation and the
        // write succeed; otherwise the user stays on the form and sees a toast.
        CustomDialog cdd = new CustomDialog(context, new CustomListener() {
            @Override
            public void onNo() {
                finish();
            }

            @Override
            public void onYes() {
                try {
                    isSaved = false;
                    save();
                } catch (Exception e) {
                    logger.error("An error occurred in AddSiteActivity-->showCustomDialog() method, " + e.getMessage(), e);
                }

            }
        }, getString(R.string.device_act_device), getString(R.string.device_act_dsave));
        // A touch outside must not dismiss the dialog, because that would close it with neither
        // choice taken.
        cdd.setCanceledOnTouchOutside(false);
        cdd.show();
        logger.info("End DeviceActivity-->showCustomDialog method");
    }
}
