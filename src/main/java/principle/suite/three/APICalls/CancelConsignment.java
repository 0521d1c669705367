/*
 * Cancels a consignment, identified by its DMC, through a POST to the mini-broker's Cancel
 * endpoint and reports the result to a CancelConsignmentListener. onPreExecute may show a progress
 * dialog. doInBackground builds a JSON body with the DMC and the active user's numeric id and
 * hands a Volley request to the shared queue. The Volley callbacks, not onPostExecute, dismiss the
 * dialog and notify the listener, and both listener calls carry the tag "cancel_consignment".
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import principle.suite.three.R;
import principle.suite.three.interfaces.CancelConsignmentListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class CancelConsignment extends AsyncTask<String, String, String> {

    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private CancelConsignmentListener listener;
    /**
     * Sent as the DMC of the request. The listener receives the DMC from the reply, not this
     * value.
     */
    private String dmc;

    public CancelConsignment(Context context, CancelConsignmentListener listener, boolean showDialog,
                             String dmc) {
        super();
        this.context = context;
        this.listener = listener;
        this.dmc = dmc;
        this.isShowDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                // Any exception while showing the dialog is printed and ignored, leaving
                // progressDialog null; the callbacks check for null before dismissing.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.cancel_consignment),
                        true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        publishProgress("Loading contents...");
        Utils.print("doInBackground: cancel consignment call");

        final String baseURL = AppUtil.getMiniBrokerBaseURL() + "Cancel";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DMC", dmc);
            // qcUserID goes out as a JSON number, so the active user's id string is parsed to int.
            jsonObject.put("qcUserID", Integer.parseInt(AppUtil.activeUser.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, baseURL, jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (progressDialog != null) {
                                if (isShowDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean isSuccess = false;
                        // Shadows the dmc field inside the callback. It starts empty, so the
                        // listener gets "" when the reply has no DMC.
                        String dmc = "";

                        // IsSuccess and DMC are read in separate try blocks, so a missing field
                        // falls back to its default (false or "") without stopping the other read
                        // or the listener call. For example, the reply {"IsSuccess":true} gives
                        // onSuccess("", "cancel_consignment", true).
                        try {
                            isSuccess = response.getBoolean("IsSuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            dmc = response.getString("DMC");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Called for every reply that arrives, even when IsSuccess is false; only
                        // a Volley error leads to onFail.
                        listener.onSuccess(dmc, "cancel_consignment", isSuccess);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();

                        try {
                            if (progressDialog != null) {
                                if (isShowDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        listener.onFail("cancel_consignment");
                    }
                });
        // Uses the configured high timeout in milliseconds with Volley's default retry count and
        // backoff, so AppUtil.configObj must already be set when this runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppUtil.configObj.getHighTimeOutAsMs(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one request queue takes the call.
        RequestQueue requestQueue = AppUtil.getRequestQueue(context);
        requestQueue.add(jsObjRequest);

        // Always null, because resp is never assigned; results reach the caller only through the
        // listener callbacks.
        return resp;

    }

    @Override
    protected void onPostExecute(String result) {
    }

}
