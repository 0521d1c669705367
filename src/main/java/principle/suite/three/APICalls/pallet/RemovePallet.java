/*
 * Posts a pallet removal for one scanned code to the pallet service and reports the outcome to a
 * RemovePalletListener. onPreExecute can show a blocking progress dialog. doInBackground builds
 * the JSON body and hands a Volley POST to the shared queue. The Volley callbacks then close that
 * dialog and notify the listener. The dialog field is the only state shared between the setup on
 * the UI thread and those callbacks.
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
import principle.suite.three.interfaces.RemovePalletListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class RemovePallet extends AsyncTask<String, String, String> {

    private String resp = null;
    private String qrCode;
    /**
     * Controls both whether onPreExecute creates the dialog and whether the callbacks try to
     * dismiss it.
     */
    private boolean isShowDialog = false;
    private Context context;
    private ProgressDialog progressDialog;
    private RemovePalletListener listener;

    public RemovePallet(Context context, RemovePalletListener listener, boolean isShowDialog, String qrCode) {
        this.context = context;
        this.listener = listener;
        this.qrCode = qrCode;
        this.isShowDialog = isShowDialog ;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // If showing the dialog throws, the error is only logged and progressDialog stays
            // null, so the callbacks skip dismissal.
            if (this.isShowDialog)
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.remove_pallet_loading), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: zpl code call");
        // The endpoint name is appended to the pallet base URL as is, with no separator added
        // here.
        String URL = AppUtil.getMiniBrokerBaseURLForPallet() + "Pallet_Remove";

        JSONObject requestData = new JSONObject();

        try {
            requestData.put("scancode", this.qrCode);
            // Integer.parseInt throws NumberFormatException for a non-numeric user id, and this
            // catch only covers JSONException.
            requestData.put("qcuserid", Integer.parseInt(AppUtil.activeUser.getId()));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, requestData,

                response -> {
                    try {
                        // Volley delivers this callback on the main thread, after doInBackground
                        // has already returned.
                        if ((progressDialog != null) && (this.isShowDialog)) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    try {
                        // If either key is missing, JSONException skips the call below, so the
                        // listener receives neither onSuccess nor onFail.
                        boolean isSuccess = response.getBoolean("IsSuccess");
                        String dmcValue = response.getString("DMC");

                        listener.onSuccess(isSuccess, dmcValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

            // Network errors, and timeouts left after the retry policy below, reach the caller
            // only through this call.
            listener.onFail();
        });

        // With the default backoff multiplier of 1 the timeout doubles per retry, e.g. a 30000 ms
        // setting gives a retry that waits 60000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one request queue takes the call.
        RequestQueue requestQueue = AppUtil.getRequestQueue(context);
        requestQueue.add(jsObjRequest);

        // Control returns here as soon as the request is queued, so onPostExecute runs before the
        // server answers and results arrive only through the listener.
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }

}
