/*
 * Cancels a pallet by its DMC code. onPreExecute may show a progress dialog, and doInBackground
 * posts the DMC and the active user's numeric id to Pallet_Cancel through Volley. The response or
 * error callback dismisses the dialog and reports to CancelPalletListener. Both outcomes pass the
 * tag "cancel_consignment", so one listener shared across operations can tell which call answered.
 * The task returns null, and the result arrives only through the listener.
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
import principle.suite.three.interfaces.CancelPalletListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class CancelPallet extends AsyncTask<String, String, String> {
    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private CancelPalletListener listener;
    private String dmc;

    public CancelPallet(Context context, CancelPalletListener listener, boolean isShowDialog, String dmc) {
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
                        context.getString(R.string.cancel_consignment), true);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: cancel consignment call");

        String loginURL = AppUtil.getMiniBrokerBaseURLForPallet()+"Pallet_Cancel";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dmc",dmc);
            // AppUtil.activeUser.getId() must hold a decimal integer; otherwise parseInt throws
            // NumberFormatException, which escapes this catch.
            jsonObject.put("qcuserid",Integer.parseInt(AppUtil.activeUser.getId()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, loginURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (progressDialog!=null && isShowDialog && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Shadows the dmc field, so the value passed on is the one echoed in the reply,
                // not the one sent.
                String dmc = "";

                // Each key is read in its own try block with a default. A reply without IsSuccess
                // still reports false along with the DMC, and a reply without DMC reports an empty
                // string. onSuccess is called for every parsed reply, even when IsSuccess is
                // false.
                boolean isSuccess=false;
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
                listener.onSuccess(dmc, "cancel_consignment", isSuccess);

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
                listener.onFail("cancel_consignment");
            }
        });
        // One retry; with the 1.0 backoff multiplier the retry's timeout is twice the configured
        // one.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),1, 1.0f));
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
