/*
 * Uploads tick data for a tick type to the SOAP broker in the background. doInBackground sends a
 * SaveTickData request carrying the user ID, the tick type, the device UID and the caller's data
 * string. It returns the broker's reply as text, or null if any exception is thrown. onPostExecute
 * does nothing with that result, so this task gives the caller no callback.
 */
package principle.suite.three.APICalls;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.interfaces.GreenTickSaveListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class GreenTickSave extends AsyncTask<String, Void, String> {
    private String resp = null;
    private Serializer serializer;
    private Context context;
    private Reader reader;
    private GreenTickSaveListener listener;
    /**
     * Sent unchanged as the TickData property.
     */
    private String saveData;
    private int tickType;

    public GreenTickSave(Context context, String saveData, int tickType) {
        this.saveData = saveData;
        this.tickType = tickType;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            SoapObject request = null;

            Utils.print("doInBackground: GreenTickSync");
            final String SOAP_ACTION = "http://appdadatabroker/SaveTickData";
            final String METHOD_NAME = "SaveTickData";
            final String NAMESPACE = "http://appdadatabroker/";
            request = new SoapObject(NAMESPACE, METHOD_NAME);

            // activeUser is read only when IS_LOGGED_IN is true, so a logged-out save does not
            // touch it.
            request.addProperty("UserID", Constants.IS_LOGGED_IN ? AppUtil.activeUser.getId() : 0); // If user not logged in then 0
            request.addProperty("TickType", tickType);
            // configObj is read here without a null check. If it is null, the NullPointerException
            // reaches the outer catch and the task returns null.
            request.addProperty("DeviceUID", AppUtil.configObj.getDeviceUUID());
            request.addProperty("TickData", saveData);

            SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

            // The timeout falls back to 20000 ms when configObj is null, although the line above
            // has already read it.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                final SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                // The reply is kept as plain text; no XML parsing happens on the save path.
                resp = response.toString();
            } catch (IOException e) {
                Log.e("", "Exception 1: " + e.getMessage());
                return null;
            } catch (XmlPullParserException e) {
                Log.e("", "Exception 2: " + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            Log.e("", "Exception 3: " + e.getMessage());
            return null;
        }
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only the superclass call runs here, so the saved reply is not passed on.
        super.onPostExecute(result);
    }
}
