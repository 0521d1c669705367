/*
 * Closes a tote for a store through a POST to the mini-broker's CloseTotePrint endpoint and
 * returns label data for printing to a CloseTotePrintListener. The constructor takes the store
 * barcode and name, onPreExecute may show a progress dialog, and doInBackground builds the JSON
 * body and queues a Volley request. The success callback reads IsSuccess, LabelZPL, DMC, MarginTop
 * and MarginLeft each in its own try block, so a missing field keeps its default, and passes the
 * margins to the listener as strings. Errors go to onFail with the tag "close_tote_print".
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
import principle.suite.three.interfaces.CloseTotePrintListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class CloseTotePrint extends AsyncTask<String, String, String> {

    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private CloseTotePrintListener listener;
    private String storeBarCode;
    /**
     * Sent as StoreName exactly as given; this class does no sub-location lookup.
     */
    private String storeName;

    public CloseTotePrint(Context context, CloseTotePrintListener listener, boolean showDialog,
                          String storeBarCode, String storeName) {
        super();
        this.context = context;
        this.listener = listener;
        this.storeBarCode = storeBarCode;
        this.isShowDialog = showDialog;
        this.storeName = storeName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog) {
                // A failure to show the dialog is caught and printed, leaving progressDialog null,
                // which the callbacks check before dismissing.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.closetote_loading), true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        publishProgress("Loading contents...");
        Utils.print("doInBackground: zpl code call");

        final String baseURL = AppUtil.getMiniBrokerBaseURL() + "CloseTotePrint";

        JSONObject jsonObject = new JSONObject();

        try {
            // The same barcode value fills both StoreBarCode and StoreNumber.
            jsonObject.put("StoreBarCode", storeBarCode);
            jsonObject.put("StoreNumber", storeBarCode);
            // qcUserID goes out as a JSON number, so the active user's id string is parsed to int
            // first.
            jsonObject.put("qcUserID", Integer.parseInt(AppUtil.activeUser.getId()));
            jsonObject.put("StoreName", storeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, baseURL, jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (progressDialog != null) {
                                // The dialog is dismissed before any field is read, so it closes
                                // even when reading the reply fails.
                                if (isShowDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean isSuccess = false;
                        String labelZPL = "";
                        String dmc = "";
                        // The margins default to 0, so a reply without them yields "0" for each
                        // margin string.
                        int marginTop = 0;
                        int marginLeft = 0;

                        try {
                            isSuccess = response.getBoolean("IsSuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            labelZPL = response.getString("LabelZPL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            dmc = response.getString("DMC");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // org.json's getInt also accepts a numeric string such as "12" and
                            // converts it; a non-numeric value throws and leaves the default of 0.
                            marginTop = response.getInt("MarginTop");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            marginLeft = response.getInt("MarginLeft");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Called for every reply that arrives, even when IsSuccess is false. For
                        // example, {"IsSuccess":true,"LabelZPL":"X","DMC":"D1","MarginTop":10}
                        // gives onSuccess(true, "X", "D1", "10", "0").
                        listener.onSuccess(isSuccess, labelZPL, dmc, String.valueOf(marginTop),
                                String.valueOf(marginLeft));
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

                        listener.onFail("close_tote_print");
                    }
                });

        // Uses the configured high timeout in milliseconds with Volley's default retry count and
        // backoff multiplier; AppUtil.configObj must already be set.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppUtil.configObj.getHighTimeOutAsMs(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = AppUtil.getRequestQueue(context);
        requestQueue.add(jsObjRequest);

        // resp is never assigned here, so this returns null; the label data reaches the caller
        // only through the listener.
        return resp;

    }

    @Override
    protected void onPostExecute(String result) {
    }
}
