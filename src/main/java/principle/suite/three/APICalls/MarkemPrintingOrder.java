/*
 * Triggers print integration for one order on the SOAP broker and reports the broker's boolean
 * reply to a listener. doInBackground sends the order number, order UID and user ID in a
 * MarkemPrintingIntegration request and stores the reply text in resp. onPostExecute dismisses the
 * optional progress dialog and maps that text to onSuccess(true) or onFail(false). Every exception
 * in the background is printed and leaves resp null.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.interfaces.MarkemPrintingListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class MarkemPrintingOrder extends AsyncTask<String, String, String> {
    private String resp = null;
    private String callResult;
    private Serializer serializer;
    private Reader reader;
    private MarkemPrintingListener listener;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    /**
     * Sent unchanged as the OrderNumber, OrderUID and UserID request properties.
     */
    private String orderNumber, orderUId, userId;

    public MarkemPrintingOrder(Context context, MarkemPrintingListener listener, boolean isShowConfirmation, String orderNumber, String orderUId, String userId) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowConfirmation;
        this.orderNumber = orderNumber;
        this.orderUId = orderUId;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                // The dialog text comes from the mp_loading string resource. Any exception while
                // showing it is only printed, so the print request still runs.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.mp_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: printing order");

        callResult = "";
        try {
            SoapObject request = null;

            final String NAMESPACE = "http://appdadatabroker/";
            final String METHOD_NAME = "MarkemPrintingIntegration";
            // The SOAP action is the namespace followed by the method name.
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("OrderNumber", orderNumber);
            request.addProperty("OrderUID", orderUId);
            request.addProperty("UserID", userId);

            SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

            // Fixed 30000 ms timeout, independent of configObj.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, 30000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                final SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                resp = response.toString();
            } catch (SocketTimeoutException e) {
                // On these paths resp stays null, and onPostExecute reports the failure
                // on the main thread.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null on every exception path; otherwise the raw reply text.
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The dialog is closed before any listener callback, whatever the reply.
            if (progressDialog != null && isShowDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.v("", " Result: " + result);
            // The comparison ignores case, so "TRUE" and "True" both call onSuccess(true). The
            // resp field is read; it holds the same value as result.
            if (resp != null && resp.equalsIgnoreCase("true")) {
                listener.onSuccess(true);
            } else {
                // Any reply other than "true" or "false" produces no listener callback at all;
                // a null reply means the call failed.
                if (resp == null || resp.equalsIgnoreCase("false")) {
                    listener.onFail(false);
                }
            }
        } catch (Exception e) {
            // Listener exceptions are logged so they do not escape the UI-thread callback.
            Log.e("", "PrintingOrder onPostExecute(): " + e.getMessage());
        }
    }
}
