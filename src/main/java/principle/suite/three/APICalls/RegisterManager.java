/*
 * Registers the device through the SOAP RegisterDevice call on a background thread and reports the
 * server's reply to a RegisterListener. If no settings object exists yet, it first creates one
 * with a generated UID, device type 10 and a serial number, then writes the settings to a file in
 * the parent directory. onPostExecute passes a null reply to onNull, the replies Fail, NoLicences
 * and Expired to their matching callbacks, and any other text to onSuccess.
 */
package principle.suite.three.APICalls;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.interfaces.RegisterListener;
import principle.suite.three.models.Settings;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

public class RegisterManager extends AsyncTask<String, String, String> {
    private Context context;
    private ProgressDialog progressDialog;
    private String resp = null;
    private RegisterListener listener;
    private String URL;
    /**
     * Its only effect is the code passed to onNull: 1 when true, 0 otherwise.
     */
    private boolean lastState;

    public RegisterManager(Context context, String URL, RegisterListener listener) {
        this.context = context;
        this.listener = listener;
        this.URL = URL;
    }



    public void setLastState(boolean lastState) {
        this.lastState = lastState;
    }

    public boolean isLastState() {
        return lastState;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only while the global registering flag is set. An exception while
        // showing it is swallowed, leaving progressDialog null.
        if (Constants.IS_REGISTERING) {
            try {

                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.reg_device), true);
            } catch (Exception e) {

            }
        }
    }

    protected String doInBackground(String... strings) {
        publishProgress("Loading contents...");

        try {
            SoapObject request = new SoapObject("http://appdadatabroker/", "RegisterDevice");
            // SiteDeviceID is always sent as 0.
            request.addProperty("SiteDeviceID", 0);

            if (AppUtil.configObj == null) {
                AppUtil.configObj = new Settings();
                String deviceId = "";
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without the READ_PHONE_STATE permission, or if reading the ID throws, deviceId
                // stays empty and an empty serial number is stored and sent. From Android Q on,
                // ANDROID_ID is used instead of the telephony device ID.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        } else {
                            deviceId = telephonyManager.getDeviceId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppUtil.configObj.setDeviceUUID(AppUtil.getUID());
                AppUtil.configObj.setDeviceType(10);
                AppUtil.configObj.setDescription("");
                AppUtil.configObj.setSerialNumber(deviceId);
                Constants.addSiteIsActive = true;
                AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
            }

            request.addProperty("MACAddress", "");
            request.addProperty("Description", AppUtil.configObj.getDescription());
            request.addProperty("SerialNumber", AppUtil.configObj.getSerialNumber());
            request.addProperty("DeviceType", AppUtil.configObj.getDeviceType());
            request.addProperty("UniqueID", AppUtil.configObj.getDeviceUUID());

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
            HttpTransportSE httpTransportSE;

            // This transport takes the URL given to the constructor and is built without a timeout
            // argument.
            httpTransportSE = new HttpTransportSE(URL);


            // IO and XML parsing errors leave resp null, which onPostExecute turns into onNull.
            try {
                httpTransportSE.call("http://appdadatabroker/RegisterDevice", envelope);
                SoapPrimitive resp = (SoapPrimitive) envelope.getResponse();
                this.resp = resp.toString();
            } catch (IOException e) {
                Log.e("Register", "Exception 1: " + e.getMessage());
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Register", "Exception 2: " + e.getMessage());
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("Register", "Exception 3: " + e.getMessage());
            e.printStackTrace();
        }

        return resp;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("", "Register Call Result: " + s);
        // The flag is cleared and the dialog dismissed only when a dialog was actually created, so
        // the flag stays set if showing the dialog failed.
        if (progressDialog != null && Constants.IS_REGISTERING) {
            Constants.IS_REGISTERING = false;
            progressDialog.dismiss();
        }
        // onNull is the only callback whose code depends on lastState. Fail, NoLicences and
        // Expired are always reported with 0.
        if (s == null) {
            listener.onNull(isLastState() ? 1 : 0);
        } else if (s.equals("Fail")) {
            listener.onFail(0);
        } else if (s.equals("NoLicences")) {
            listener.onNoLicences(0);
        } else if (s.equals("Expired")) {
            listener.onExpired(0);
        } else {
            listener.onSuccess(s);
        }
    }
}
