/*
 * Fetches tick data for the current user and a given tick type from the SOAP broker in the
 * background, then hands the parsed result to a listener. doInBackground builds a LoadTickData
 * request and sends it. It keeps the reply text in resp and deserializes it into a Tick held in
 * tickResult. onPostExecute runs on the UI thread and calls the listener only when the reply came
 * back non-null. Any transport, parse or other exception ends the task with null, so no callback
 * fires on failure.
 */
package principle.suite.three.APICalls;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.input.parsing.Tick;
import principle.suite.three.interfaces.GreenTickSyncListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class GreenTickLoad  extends AsyncTask<String, Void, String> {
    private String resp = null;
    private Serializer serializer;
    private Reader reader;
    /**
     * Carries the parsed reply from the background step to the listener call in onPostExecute.
     */
    private Tick tickResult;
    private GreenTickSyncListener listener;
    /**
     * Sent as the TickType request property and passed back to the listener together with the
     * result.
     */
    private int tickType;

    public GreenTickLoad(GreenTickSyncListener listener, int tickType) {
        this.listener = listener;
        this.tickType = tickType;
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
            final String SOAP_ACTION = "http://appdadatabroker/LoadTickData";
            final String METHOD_NAME = "LoadTickData";
            final String NAMESPACE = "http://appdadatabroker/";
            request = new SoapObject(NAMESPACE, METHOD_NAME);

            // activeUser is read only when IS_LOGGED_IN is true.
            request.addProperty("UserID", Constants.IS_LOGGED_IN ? AppUtil.activeUser.getId() : 0); // If user is not logged in
            request.addProperty("TickType", tickType);

            SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

            // The timeout falls back to 20000 ms when configObj has not been set.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                final SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                resp = response.toString();

                if (resp != null) {
                    serializer = new Persister();
                    reader = new StringReader(resp);
                    // Non-strict read (third argument false), so reply content that Tick does not
                    // map is tolerated rather than failing the parse.
                    tickResult = serializer.read(Tick.class, reader, false);
                }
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
        super.onPostExecute(result);
        // A non-null result also means the read into tickResult succeeded, because any parse
        // exception returns null earlier.
        if (result != null) {
            listener.onLoad(tickResult, tickType);
        }
    }
}
