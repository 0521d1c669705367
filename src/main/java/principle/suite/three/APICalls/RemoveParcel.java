/*
 * Posts a JSON request that removes a parcel, identified by its scanned code, for the active user,
 * and reports the outcome through a listener. The constructor stores the context, listener, code
 * and dialog choice. onPreExecute may show a blocking progress dialog. doInBackground builds the
 * body, hands the request to the shared Volley queue and returns at once. The dialog is closed and
 * the listener is called from Volley's response or error callback, not from onPostExecute, because
 * the request is still in flight when doInBackground ends.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import principle.suite.three.R;
import principle.suite.three.interfaces.RemoveParcelLintener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class RemoveParcel extends AsyncTask<String, String, String> {


    private Context context;
    private RemoveParcelLintener listener;
    private ProgressDialog progressDialog;

    private String resp = null;
    /**
     * When false, no dialog is created, and both Volley callbacks skip the dismiss because
     * progressDialog stays null.
     */
    private boolean isShowDialog = false;

    private String qrCode;

    public RemoveParcel(Context context, RemoveParcelLintener listener, boolean isShowDialog, String qrCode) {
        this.context = context;
        this.listener = listener;
        this.qrCode = qrCode;

        this.isShowDialog = isShowDialog;

    }


    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.remove_parcel_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... arg0) {
        publishProgress("Loading contents...");

        Utils.print("doInBackground: zpl code call");

        // The endpoint is the mini broker base URL with RemoveParcel appended.
        String url = AppUtil.getMiniBrokerBaseURL() + "RemoveParcel";

        JSONObject params = new JSONObject();
        try {
            params.put("ParcelCode", qrCode);
            // The user id is held as a string but is sent as a JSON number, so it must parse as an
            // int.
            params.put("qcuserid", Integer.parseInt(AppUtil.activeUser.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                /** Stop the dialog */
                try {
                    if (progressDialog != null && isShowDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onSuccess is passed true without reading the response body, so any reply Volley
                // accepts counts as a removal.
                listener.onSuccess(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                /** Stop the dialog */
                try {
                    if (progressDialog != null && isShowDialog) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFail();
            }
        });
        // The config's high timeout sets the first attempt's socket timeout; Volley grows it by
        // the backoff multiplier on each retry, up to the default retry count.
        int socketTimeout = AppUtil.configObj.getHighTimeOutAsMs();
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);

        // The app's one request queue takes the call.
        RequestQueue requestQueue = AppUtil.getRequestQueue(context);
        requestQueue.add(jsonRequest);

        // resp is not assigned anywhere, so the task result is null and callers learn the outcome
        // only from the listener.
        return resp;
    }

    @Override
    protected void onPostExecute(String resultData) {

    }
}
