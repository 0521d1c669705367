/*
 * Looks up an order by tray through the broker's ScanAnOrderTray SOAP operation and delivers the
 * parsed OrderTrayMatrix to an OrderTrayMatrixListener. The tray string given to the constructor
 * is the only request property, and the varargs passed to execute aren't read. onPreExecute may
 * show a progress spinner. doInBackground calls the server with a 30-second timeout, then
 * validates and parses the XML. onPostExecute dismisses the spinner and picks one callback from
 * the timedOut and failed flags and the result; AppUtil.orderMatrix is cleared at the start of
 * every run.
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
import principle.suite.three.input.parsing.order.OrderTrayMatrix;
import principle.suite.three.interfaces.OrderTrayMatrixListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class PickAnOrderTray extends AsyncTask<String, String, OrderTrayMatrix> {

    /**
     * Set once in the constructor and sent unchanged as the Tray property of the request.
     */
    private String tray;
    private ProgressDialog progressDialog;
    private String resp = null;
    private Serializer serializer;
    /**
     * Holds the parse result; it is reset to null at the start of doInBackground, so an empty or
     * non-XML reply returns null.
     */
    private OrderTrayMatrix orderMatrix;
    private Reader reader;
    private boolean isShowDialog = false;
    private Context context;
    private OrderTrayMatrixListener listener;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, where timedOut is
     * checked before failed and before the result.
     */
    private boolean timedOut = false;
    private boolean failed = false;

    public PickAnOrderTray(Context context, OrderTrayMatrixListener listener, boolean isShowDialog, String tray) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowDialog;
        this.tray = tray;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if(isShowDialog) {
                // The true argument makes the spinner indeterminate; if showing it throws, the
                // exception is printed and the lookup continues without a dialog.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.pick_order_loading), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected OrderTrayMatrix doInBackground(String... params) {

        publishProgress("Loading contents...");
        Utils.print("doInBackground: pick an order");

        // Both the local result and the shared AppUtil.orderMatrix are cleared, so no earlier
        // order remains after a failed or rejected call.
        orderMatrix = null;
        AppUtil.orderMatrix = null;

        try {

            String METHOD_NAME = "ScanAnOrderTray";

            SoapObject request = new SoapObject("http://appdadatabroker/",
                    METHOD_NAME);
            request.addProperty("Tray", tray);

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // The timeout is fixed at 30000 ms here and doesn't use any configured value.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, 30000);

            try {

                androidHttpTransport.call("http://appdadatabroker/" + METHOD_NAME, envelope);
                // A response that isn't a SoapPrimitive throws ClassCastException, and a null
                // response makes toString throw; both reach the outer catch and set failed.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                resp = response.toString();

                if (resp != null) {

                    // Text that fails Utils.validateXML leaves orderMatrix null, which
                    // onPostExecute reports as onNull.
                    if (Utils.validateXML(resp)) {
                        reader = new StringReader(resp);
                        serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
                        // Non-strict reading lets the reply carry XML that OrderTrayMatrix doesn't
                        // map; a real mapping error throws and becomes onFail.
                        orderMatrix = serializer.read(OrderTrayMatrix.class, reader, false);
                        Utils.print("doInBackground: pick an order");
                    }
                }
            }  catch (SocketTimeoutException e) {
                // This runs on the worker thread, so the outcome is recorded here and
                // onPostExecute delivers the single callback.
                timedOut = true;
                e.printStackTrace();
            } catch (IOException e) {
                // SocketTimeoutException extends IOException, so it has to be caught before this
                // clause to be reported as a timeout rather than a failure.
                failed = true;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                failed = true;
                e.printStackTrace();
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        }

        return orderMatrix;

    }

    @Override
    protected void onPostExecute(OrderTrayMatrix result) {

        try {
            // Kept in its own try so a dismissal error can't stop the listener from being called.
            if (progressDialog != null && isShowDialog) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            Log.v("", " Result: "+result);

            // The result is always either null or not null, so the final onFail branch below is
            // unreachable.
            if (timedOut) {
                // A timeout is reported ahead of everything else, and in that case the result
                // passed in is always null.
                listener.onTimeOut();
            }
            else if (failed) {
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
            // Exceptions thrown by the listener are only logged, so the caller gets no further
            // signal.
            Log.e("", "PickAnOrderTray onPostExecute(): " + e.getMessage());
        }

    }

}
