/*
 * Requests a manifest for the pallet identified by a DMC. doInBackground posts the DMC and the
 * active user's numeric id to Pallet_Manifest via Volley. The callbacks dismiss the optional
 * progress dialog and report to ManifestPalletListener. Success and failure both carry the tag
 * "manifest_pallets", letting a listener shared with other calls route the answer. The request
 * completes after doInBackground returns, so the null result and empty onPostExecute carry
 * nothing.
 */
package principle.suite.three.APICalls.pallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import principle.suite.three.R;
import principle.suite.three.interfaces.ManifestPalletListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ManifestPallet extends AsyncTask<String, String, String> {
    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private ManifestPalletListener listener;
    private String dmc;

    public ManifestPallet(Context context, ManifestPalletListener listener, boolean isShowDialog, String dmc) {
        this.context = context;
        this.listener = listener;
        this.dmc = dmc;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog){
                progressDialog = ProgressDialog.show(context, "",
                        context.getString(R.string.creating_menifest_loading), true);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: cancel consignment call");

        String loginURL = AppUtil.getMiniBrokerBaseURLForPallet()+"Pallet_Manifest";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dmc",dmc);
            // A non-numeric user id throws NumberFormatException here, which the JSONException
            // catch does not handle.
            jsonObject.put("qcuserid",Integer.parseInt(AppUtil.activeUser.getId()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, loginURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is null when isShowDialog was false or show threw in
                    // onPreExecute.
                    if (progressDialog!=null && isShowDialog && progressDialog.isShowing())
                        progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Shadows the dmc field with the DMC the server echoes back, or an empty string if
                // it is absent.
                String dmc = "";
                boolean isSuccess=false;
                // IsSuccess and DMC are parsed independently, so a reply missing one still
                // delivers the other. onSuccess fires for every parsed reply, including ones where
                // IsSuccess is false.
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
                listener.onSuccess(dmc, "manifest_pallets", isSuccess);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                try {
                    if (progressDialog!=null && isShowDialog && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached on timeouts after the single retry as well as on HTTP error responses.
                listener.onFail("manifest_pallets");
            }
        });
        // With backoff multiplier 1.0 the single retry waits twice the configured timeout, for
        // example 20000 ms and then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),1, 1.0f));
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }


}
