/*
 * Checks whether a broker at a given URL answers by calling its Ping SOAP operation. It records
 * the answer in AppUtil.isBrokerActive and then tells a ServerListener. A progress dialog is shown
 * when the caller asks for one or when Constants.IS_TESTING is set, and in either case the timeout
 * is fixed at 20 seconds. Otherwise the configured low timeout is used once a configuration is
 * loaded. Only the exact reply "true" counts as success, and dismissing a showing dialog also
 * resets the shared IS_TESTING flag.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * @description Web service call to fetch data
 */

public class PingManager extends AsyncTask<String, String, String> {

    private ProgressDialog progressDialog;
    private String resp = null;
    /**
     * Endpoint for this ping only, passed straight to HttpTransportSE in place of
     * Constants.SERVER_URL.
     */
    private String URL;
    private boolean isShowDialog = false;
    private Context context;
    private ServerListener listener;
    /**
     * Set only by the outer catch; timeouts and I/O or XML errors handled in the inner block leave
     * it false, so they end in onNull rather than onFail.
     */
    private boolean isFailed = false;

    public PingManager(Context context, String URL, ServerListener listener, boolean isShowDialog) {
        this.URL = URL;
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if(Constants.IS_TESTING || isShowDialog) {
                // The dialog appears for test pings even when isShowDialog is false, and the
                // matching condition in onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.testing_wait_new), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        publishProgress("Loading contents...");
        Utils.print("doInBackground: ping");

        try {

            String METHOD_NAME = "Ping";

            SoapObject request = new SoapObject("http://appdadatabroker/", METHOD_NAME);

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            HttpTransportSE androidHttpTransport;
            // Example: with configObj loaded, IS_TESTING false and no dialog, the timeout is
            // getLowTimeOutAsMs(); an interactive or test ping, or one made before configObj
            // exists, waits 20000 ms.
            if (AppUtil.configObj != null && !Constants.IS_TESTING && !isShowDialog) {
                androidHttpTransport = new HttpTransportSE(URL, AppUtil.configObj.getLowTimeOutAsMs());
            } else {
                androidHttpTransport = new HttpTransportSE(URL, 20000);
            }

            try {

                androidHttpTransport.call("http://appdadatabroker/" + METHOD_NAME, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                // resp stays null whenever one of the inner catches fires, and doInBackground
                // returns that null.
                resp = response.toString();
            }  catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Other exceptions, such as a null response, are reported as onFail from
            // onPostExecute.
            isFailed = true;
            e.printStackTrace();
        }

        return resp;

    }

    @Override
    protected void onPostExecute(String result) {

        try {
            if (progressDialog != null && (Constants.IS_TESTING || isShowDialog)) {
                if (progressDialog.isShowing()) {
                    // IS_TESTING is cleared only when a dialog was actually showing; if it was
                    // never shown, the flag keeps its value.
                    Constants.IS_TESTING = false;
                    progressDialog.dismiss();
                }
            }

            Log.v("", "Ping Manager Result: "+result);

            // Outcome mapping: null with no unexpected exception gives onNull, the string "true"
            // gives onSuccess, and anything else, such as "false" or a null after an unexpected
            // exception, gives onFail; isBrokerActive becomes true only on success.
            if (result == null && !isFailed) {
                AppUtil.isBrokerActive = false;
                listener.onNull();
            }
            else if ("true".equals(result)) {
                AppUtil.isBrokerActive = true;
                listener.onSuccess();
            }
            else {
                listener.onFail();
                // The flag is set after onFail here, so the listener still sees the old value
                // during its callback, and an exception thrown by onFail skips this update.
                AppUtil.isBrokerActive = false;
            }

        } catch (Exception e) {
            // Dialog dismissal and the listener share this try, so an exception while dismissing
            // skips both the callback and the isBrokerActive update.
            Log.e("", "AddSiteActivity TestTaskRunner onPostExecute(): " + e.getMessage());
        }

    }

}
