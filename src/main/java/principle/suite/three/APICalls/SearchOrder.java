/*
 * Looks up an order by number through a SOAP SearchOrder call, turns the XML reply into an
 * OrderMatrix, and reports one of four outcomes to an OrderMatrixListener: success, time-out,
 * failure or null. doInBackground does the network and parsing work and records errors in the
 * isTimeOut and isFailed flags. onPostExecute runs on the UI thread, closes the optional progress
 * dialog, and turns the result and flags into a single listener call. The shared
 * AppUtil.orderMatrix is cleared before each search.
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

public class SearchOrder extends AsyncTask<String, String, OrderMatrix> {

    private Context context;
    private ProgressDialog progressDialog;

    private OrderMatrixListener listener;

    private String orderNum;

    private String resp = null;
    private boolean isShowDialog = false;
    /**
     * Set only when the socket times out. It is checked before isFailed, so a time-out is reported
     * as onTimeOut.
     */
    private boolean isTimeOut = false;
    /**
     * Set for any other IO, XML pull or general exception. If neither flag is set and no matrix
     * was parsed, the listener gets onNull.
     */
    private boolean isFailed = false;

    private OrderMatrix orderMatrix;
    private Serializer serializer;
    private Reader reader;

    public SearchOrder(Context context, OrderMatrixListener listener, boolean isShowDialog, String orderNum) {
        this.context = context;
        this.listener = listener;
        this.isShowDialog = isShowDialog;

        this.orderNum = orderNum;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.pick_order_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected OrderMatrix doInBackground(String... arg0) {
        publishProgress("Loading contents...");

        Utils.print("doInBackground: pick an order");


        // The field is reset so that a failed search returns null, and the shared static copy is
        // cleared so no earlier order remains there.
        orderMatrix = null;
        AppUtil.orderMatrix = null;

        try {
            SoapObject request = new SoapObject("http://appdadatabroker/",
                    "SearchOrder");

            request.addProperty("OrderNum", orderNum);

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // The 30 * 1000 argument gives this call a 30-second timeout.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    Constants.SERVER_URL, 30 * 1000);

            try {
                androidHttpTransport
                        .call("http://appdadatabroker/SearchOrder", envelope);

                resp = ((SoapPrimitive) envelope.getResponse())
                        .toString();

                // A reply that fails validateXML leaves orderMatrix null without setting a flag,
                // so it ends as onNull rather than onFail.
                if (resp != null && Utils.validateXML(resp)) {


                    reader = new StringReader(resp);
                    serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));

                    // The false argument reads in non-strict mode, so elements or attributes that
                    // OrderMatrix does not map are skipped instead of failing the parse.
                    orderMatrix = serializer.read(OrderMatrix.class, reader, false);

                    Utils.print("doInBackground: pick an order");

                }

            } catch (SocketTimeoutException e) {
                // The outcome is recorded here and reported to the listener once, on the UI
                // thread, in onPostExecute.
                isTimeOut = true;
                e.printStackTrace();
            } catch (IOException e) {
                // SocketTimeoutException extends IOException, which is why its catch comes before
                // this one; otherwise time-outs would land here as failures.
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

        return orderMatrix;
    }

    @Override
    protected void onPostExecute(OrderMatrix result) {

        try {


            /** Stop the dialog */
            if (progressDialog != null && isShowDialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Log.v("", " Result: " + result);
            // Only null or non-null is possible, so the final onFail branch is never reached.
            if (result == null) {
                if (isTimeOut) {
                    listener.onTimeOut();
                } else if (isFailed) {
                    listener.onFail();
                } else {
                    listener.onNull();
                }
            } else if (result != null) {
                listener.onSuccess(result);
            } else {
                listener.onFail();
            }

        } catch (Exception e) {
            // An exception thrown by a listener method is logged and not rethrown, so it does not
            // escape onPostExecute.
            Log.e("", "SearchOrder onPostExecute(): " + e.getMessage());
        }

    }
}
