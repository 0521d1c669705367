/*
 * Asks the SOAP broker to lock one specific order with a given status, user and tray flag, then
 * reports plain success or failure to a listener. The constructor stores all request values.
 * doInBackground sends them as a LockOrder request and keeps the reply text in resp. onPostExecute
 * dismisses the optional progress dialog and calls onSuccess only when that text equals "Order
 * Locked", ignoring case. Every exception in the background is printed and leaves resp null, which
 * ends in onFail.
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
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.interfaces.LockOrderListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class LockOrder extends AsyncTask<String, String, String> {
    private String resp = null;
    private String callResult;
    private Serializer serializer;
    private Reader reader;
    private LockOrderListener listener;
    private OrderMatrix orderMatrix;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    /**
     * All values arrive as strings and are sent as written; ClearTray is passed through without
     * being interpreted here.
     */
    private String orderId, orderStatusNumber, orderStatusDescription, userId, clearTray;

    public LockOrder(Context context, LockOrderListener listener, boolean isShowConfirmation, String orderId, String orderStatusNumber,
                                  String orderStatusDescription, String userId, String clearTray) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowConfirmation;
        this.orderId = orderId;
        this.orderStatusNumber = orderStatusNumber;
        this.orderStatusDescription = orderStatusDescription;
        this.userId = userId;
        this.clearTray = clearTray;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                // The dialog text comes from the order_locking string resource. Any exception
                // while showing it is only printed, so the lock request still runs.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.order_locking), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: pick an order");

        callResult = "";
        try {
            SoapObject request = null;

            final String NAMESPACE = "http://appdadatabroker/";
            final String METHOD_NAME = "LockOrder";
            // Concatenation gives the same namespace-plus-method form as the literal SOAP actions
            // in the other tasks.
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Property names are sent exactly as written. Note the casing: UserId here, but UserID
            // in the tick and printing requests.
            request.addProperty("OrderId", orderId);
            request.addProperty("OrderStatusNumber", orderStatusNumber);
            request.addProperty("OrderStatusDescription", orderStatusDescription);
            request.addProperty("UserId", userId);
            request.addProperty("ClearTray", clearTray);

            SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

            // Fixed 30000 ms timeout, independent of configObj.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, 30000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                final SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                resp = response.toString();
            } catch (SocketTimeoutException e) {
                // resp stays null, and onPostExecute reports the failure on the UI thread.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null on every exception path; otherwise the broker's reply text unchanged.
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The dialog is closed before the listener runs, whatever the outcome.
            if (progressDialog != null && isShowDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.v("", " Result: " + result);
            // The test reads the resp field rather than the result argument; both hold the same
            // value because doInBackground returns resp. For example, "order locked" succeeds,
            // while "Order already locked" or null goes to onFail(false).
            if (resp != null && resp.equalsIgnoreCase("Order Locked")) {
                // Both callbacks receive constant booleans: true on success and false on failure.
                listener.onSuccess(true);
            } else {
                listener.onFail(false);
            }
        } catch (Exception e) {
            // Listener exceptions are logged here so they do not escape the UI-thread callback.
            Log.e("", "LockOrder onPostExecute(): " + e.getMessage());
        }
    }
}
