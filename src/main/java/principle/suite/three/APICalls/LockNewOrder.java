/*
 * Asks the SOAP broker to lock the next order and returns that order parsed as an OrderMatrix.
 * onPreExecute may show a progress dialog. doInBackground sends a LockNewOrder request with no
 * properties and parses the reply only if it passes Utils.validateXML. onPostExecute dismisses the
 * dialog and picks one of the listener callbacks. The isFailed flag is shared state between the
 * two phases: any exception caught in the background sets it, and it takes priority over the
 * returned value.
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

public class LockNewOrder extends AsyncTask<String, String, OrderMatrix> {
    private String resp = null;
    private Serializer serializer;
    private Reader reader;
    private OrderMatrixListener listener;
    private OrderMatrix orderMatrix;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set from the constructor's isShowConfirmation argument; it gates both showing and dismissing
     * the dialog.
     */
    private boolean isShowDialog = false;
    private boolean isFailed = false;

    public LockNewOrder(Context context, OrderMatrixListener listener, boolean isShowConfirmation) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowConfirmation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                // The dialog is indeterminate with an empty title. Any exception while showing it
                // is only printed, so the request still goes out.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.order_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OrderMatrix doInBackground(String... strings) {
        // This class does not override onProgressUpdate, so nothing in it displays the published
        // message.
        publishProgress("Loading contents...");

        Utils.print("doInBackground: pick an order");
        try {
            SoapObject request = null;

            final String SOAP_ACTION = "http://appdadatabroker/LockNewOrder";
            final String METHOD_NAME = "LockNewOrder";
            final String NAMESPACE = "http://appdadatabroker/";

            request = new SoapObject(NAMESPACE, METHOD_NAME);

            SoapSerializationEnvelope soapEnvelope = AppUtil.getSoapSerializationEnvelope(request);

            // Fixed 30000 ms timeout, unlike the configObj-based timeouts used by the tick tasks.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, 30000);

            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                final SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                resp = response.toString();

                // A reply that fails validateXML leaves orderMatrix null without setting isFailed,
                // so onPostExecute reports it as onNull rather than onFail.
                if (resp != null && Utils.validateXML(resp)) {
                    reader = new StringReader(resp);
                    // Format(0, prolog) sets no indentation and an explicit UTF-8 XML prolog for
                    // this Persister.
                    serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
                    // Non-strict read, so content that OrderMatrix does not map is tolerated.
                    orderMatrix = serializer.read(OrderMatrix.class, reader, false);
                    Utils.print("doInBackground: pick an order");
                }
            } catch (SocketTimeoutException e) {
                // Failures are recorded here and reported once from onPostExecute on the UI
                // thread, so the listener receives onFail instead of onNull.
                isFailed = true;
                e.printStackTrace();
            } catch (IOException e) {
                isFailed = true;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                isFailed = true;
                e.printStackTrace();
            }
        } catch (Exception e) {
            isFailed = true;
            e.printStackTrace();
        }

        // Holds the parsed matrix on success, or null after a failure or an invalid or empty
        // reply.
        return orderMatrix;
    }

    @Override
    protected void onPostExecute(OrderMatrix result) {
        try {
            // isShowDialog is checked again because the dialog field stays null when the dialog
            // was turned off or when showing it threw.
            if (progressDialog != null && isShowDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.v("", " Result: " + result);
            // A null result without a recorded failure means no order was returned.
            if (isFailed) {
                listener.onFail();
            } else if (result == null) {
                listener.onNull();
            } else if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }
        } catch (Exception e) {
            // Exceptions from listener callbacks are caught and logged so they do not escape this
            // UI-thread callback.
            Log.e("", "LockNewOrder onPostExecute(): " + e.getMessage());
        }
    }

}
