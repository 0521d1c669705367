/*
 * Posts a manifest request for a DMC value to a JSON broker through Volley and reports the outcome
 * to a listener. doInBackground only builds and queues the request and then returns null straight
 * away, so AsyncTask's post-execute step takes no part in the result. Volley's response and error
 * listeners dismiss the optional progress dialog and call the listener themselves. As a result,
 * the progressDialog field is shared between onPreExecute and those callbacks.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import principle.suite.three.R;
import principle.suite.three.interfaces.ManifestParcelsListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ManifestParcels extends AsyncTask<String, String, String> {
    private String resp = null;
    private ManifestParcelsListener listener;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    /**
     * Sent as the request's DMC field.
     */
    private String dmc;

    public ManifestParcels(Context context, ManifestParcelsListener listener, boolean isShowConfirmation, String dmc) {
        this.context = context;
        this.listener = listener;
        this.dmc = dmc;
        this.isShowDialog = isShowConfirmation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.creating_menifest_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: cancel consignment call");

        String method_name = "Manifest";
        // The method name is appended directly to the base URL, with no separator added here.
        String url = AppUtil.getMiniBrokerBaseURL() + method_name;

        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("DMC", dmc);
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were added. A non-numeric user ID makes parseInt throw NumberFormatException, which
            // this catch does not handle, so doInBackground throws.
            jsonobject.put("qcUserID", Integer.parseInt(AppUtil.activeUser.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonobject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The dialog is dismissed on both the success and error paths
                                    // before the listener is called.
                                    if (progressDialog != null && isShowDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Defaults to false when IsSuccess is missing or not a boolean, so
                                // such a reply still reaches onSuccess, with isSuccess false.
                                boolean isSuccess = false;
                                try {
                                    isSuccess = response.getBoolean("IsSuccess");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Likewise stays an empty string when the reply has no usable DMC
                                // value.
                                String DMC = "";

                                try {
                                    DMC = response.getString("DMC");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // onSuccess fires for every JSON response; the isSuccess flag, not
                                // the choice of callback, carries the broker's verdict.
                                listener.onSuccess(DMC, "manifest_parcels", isSuccess);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        try {
                            if (progressDialog != null && isShowDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Volley routes network failures, timeouts after retries and error HTTP
                        // statuses here.
                        listener.onFail("manifest_parcels");
                    }
                });
        // The timeout comes from configObj's high setting, with Volley's default retry count and
        // backoff multiplier. configObj is read here without a null check.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppUtil.configObj.getHighTimeOutAsMs(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);

        // resp is never assigned in this class, so this returns null; results arrive only through
        // the Volley callbacks above.
        return resp;
    }

    /**
     * Empty, because the queued Volley request finishes later and reports through its own
     * listeners.
     */
    @Override
    protected void onPostExecute(String result) {

    }
}
