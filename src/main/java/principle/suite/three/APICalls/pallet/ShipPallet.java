/*
 * Asks the pallet service to ship the pallet identified by a DMC value and passes the reply to a
 * ShipPalletListener. When requested, a progress dialog is shown in onPreExecute and later closed
 * by whichever Volley callback fires. doInBackground only builds the body with dmc and qcuserid,
 * sets a retry policy and queues a POST. The reply arrives later on the main thread. Missing reply
 * fields fall back to defaults, so every parsed reply reaches onSuccess.
 */
package principle.suite.three.APICalls.pallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import principle.suite.three.R;
import principle.suite.three.interfaces.ShipPalletListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ShipPallet extends AsyncTask<String, String, String> {


    private String resp = null;
    /**
     * When false, no dialog is created and both callbacks skip dismissal.
     */
    private boolean isShowDialog = false;
    private Context context;
    private ProgressDialog progressDialog;
    private ShipPalletListener listener;
    /**
     * The identifier sent to the server. The response handler declares a local dmc that shadows
     * this field.
     */
    private String dmc;

    public ShipPallet(Context context, ShipPalletListener listener, boolean isShowDialog, String dmc) {
        this.context = context;
        this.listener = listener;
        this.dmc = dmc;
        this.isShowDialog = isShowDialog ;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Runs on the UI thread before doInBackground. A failure here is only logged and
            // leaves progressDialog null.
            if (this.isShowDialog)
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.shipping_pallet), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: cancel consignment call");
        // The endpoint name is appended directly to the pallet base URL.
        String URL = AppUtil.getMiniBrokerBaseURLForPallet() + "Pallet_Ship" ;

        JSONObject requestData = new JSONObject();

        try {
            requestData.put("dmc", this.dmc);
            // A non-numeric user id makes Integer.parseInt throw NumberFormatException, which this
            // catch does not handle.
            requestData.put("qcuserid", Integer.parseInt(AppUtil.activeUser.getId()));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, requestData,

                response -> {
                    try {
                        // Both the dialog check and the dismissal are guarded, so a dialog that
                        // was never shown or is already closed is left alone.
                        if ((progressDialog != null) && (this.isShowDialog)) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // A reply without IsSuccess reports false. One without DMC reports an empty
                    // string, e.g. {"IsSuccess":true} gives onSuccess("", true).
                    boolean isSuccess = false;

                    try {
                        isSuccess = response.getBoolean("IsSuccess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This local hides the field, so the listener receives the DMC from the reply,
                    // not the one that was sent.
                    String dmc = "";

                    try {
                        dmc = response.getString("DMC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The arguments are passed as DMC first and then the flag.
                    listener.onSuccess(dmc, isSuccess);
                }, error -> {
            error.printStackTrace();

            try {
                if ((progressDialog != null) && (isShowDialog)) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Network errors, and timeouts left after retries, end here with no details passed on.
            listener.onFail();
        });

        // The configured high timeout is used for the first attempt. The default retry count and
        // backoff multiplier double it for the retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one request queue takes the call.
        RequestQueue requestQueue = AppUtil.getRequestQueue(context);
        requestQueue.add(jsObjRequest);

        // Control returns once the request is queued, before any reply, so onPostExecute carries
        // no server result.
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }

}
