/*
 * Fetches the order assigned to the active user from the SOAP broker in the background and hands
 * it to an OrderMatrixListener. onPreExecute may show a blocking progress spinner. doInBackground
 * calls the PickAnOrder operation with a 30-second timeout and parses the XML reply into an
 * OrderMatrix. onPostExecute, back on the UI thread, closes the spinner and fires one callback.
 * The worker thread records its outcome in isTimeOut and isFail, which onPostExecute reads once
 * doInBackground has returned; the varargs given to execute aren't read.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.interfaces.OrderMatrixListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * @description Web service call to fetch data
 */

public class PickAnOrder extends AsyncTask<String, String, OrderMatrix> {

    /**
     * Created only when isShowDialog is true and stays null otherwise, which onPostExecute checks
     * before dismissing.
     */
    private ProgressDialog progressDialog;
    private String resp = null;
    private Serializer serializer;
    private OrderMatrix orderMatrix;
    private Reader reader;
    private boolean isShowDialog = false;
    private Context context;
    private OrderMatrixListener listener;
    /**
     * isTimeOut and isFail are written only on the worker thread, and onPostExecute checks them
     * ahead of the result itself to choose the callback.
     */
    private boolean isTimeOut = false;
    private boolean isFail = false;


    public PickAnOrder(Context context, OrderMatrixListener listener, boolean isShowDialog) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if(isShowDialog) {
                // The final true makes the dialog indeterminate, a spinner with no percentage; if
                // the dialog can't be shown, the exception is printed and the request still runs
                // without one.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.pick_order_loading), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected OrderMatrix doInBackground(String... params) {

        publishProgress("Loading contents...");
        Utils.print("doInBackground: pick an order");

        // Clearing both fields first means a failed or invalid response returns null.
        // onPostExecute then reports an invalid response through onNull.
        orderMatrix = null;
        AppUtil.orderMatrix = null;

        try {

            String METHOD_NAME = "PickAnOrder";

            SoapObject request = new SoapObject("http://appdadatabroker/",
                    METHOD_NAME);
            // The id comes from AppUtil.activeUser, so a user must be set before execute; a null
            // activeUser throws a NullPointerException that the outer catch turns into onFail.
            request.addProperty("UserId", AppUtil.activeUser.getId());

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // The 30000 ms timeout (30 seconds) is what raises the SocketTimeoutException handled
            // below.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, 30000);

            try {

                androidHttpTransport.call("http://appdadatabroker/" + METHOD_NAME, envelope);
                // The cast expects a single primitive reply; any other response type throws
                // ClassCastException, which reaches the outer catch and sets isFail.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                resp = response.toString();

                if (resp != null) {

                    // A reply that fails Utils.validateXML leaves orderMatrix null, so the caller
                    // gets onNull rather than onFail.
                    if (Utils.validateXML(resp)) {
                        reader = new StringReader(resp);
                        serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
                        // With strict set to false, Simple skips elements and attributes that
                        // OrderMatrix doesn't map instead of throwing; a mapping error still
                        // throws and sets isFail through the outer catch.
                        orderMatrix = serializer.read(OrderMatrix.class, reader, false);
                        Utils.print("doInBackground: pick an order");
                    }
                }
            }  catch (SocketTimeoutException e) {
                // Only the outcome is recorded here; onPostExecute calls the listener on the UI
                // thread with onTimeOut or onFail instead of onNull.
                isTimeOut = true;
                e.printStackTrace();
            } catch (IOException e) {
                // SocketTimeoutException is a subclass of IOException, which is why it must be
                // caught first; every other I/O error lands here and is reported as onFail.
                isFail = true;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                isFail = true;
                e.printStackTrace();
            }
        } catch (Exception e) {
            isFail = true;
            e.printStackTrace();
        }

        return orderMatrix;

    }

    @Override
    protected void onPostExecute(OrderMatrix result) {

        try {
            // Dismissal has its own try so that a dialog that can't be dismissed still lets the
            // listener be called below.
            if (progressDialog != null && isShowDialog) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            Log.v("", " Result: "+result);

            // Exactly one callback runs, checked in this order: timeout, failure, empty or invalid
            // reply through onNull, then onSuccess with the parsed OrderMatrix.
            if (isTimeOut) {
                listener.onTimeOut();
            }
            else if (isFail) {
                listener.onFail();
            }
            else if (result == null) {
                listener.onNull();
            }
            else if (result != null) {
                listener.onSuccess(result);
            }
            else {
                listener.onFail();
            }

        } catch (Exception e) {
            // An exception thrown from a listener callback is only logged and doesn't propagate
            // out of onPostExecute.
            Log.e("", "PickAnOrder onPostExecute(): " + e.getMessage());
        }

    }

}
