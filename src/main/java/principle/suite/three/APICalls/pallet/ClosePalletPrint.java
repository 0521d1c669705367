/*
 * Closes the open pallet for a store and fetches its label. doInBackground posts the store number,
 * store name and active user's id to Pallet_Close. The response callback collects the ZPL label
 * text, DMC, margins and print settings for ClosePalletPrintListener. A progress dialog may be
 * shown in onPreExecute, and either Volley callback dismisses it before the listener hears back.
 * Failures report the tag "close_pallet_print", and the task's own return value is always null.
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
import principle.suite.three.interfaces.ClosePalletPrintListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ClosePalletPrint extends AsyncTask<String, String, String> {
    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private ClosePalletPrintListener listener;
    /**
     * Sent as storenumber and storename without any lookup here, so callers pass them already
     * resolved.
     */
    private String storeBarCode,storeName;

    public ClosePalletPrint(Context context, ClosePalletPrintListener listener,
                            boolean isShowDialog, String storeBarCode,  String storeName) {
        this.context = context;
        this.listener = listener;
        this.storeBarCode = storeBarCode;
        this.isShowDialog = isShowDialog;
        this.storeName = storeName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog){
                progressDialog = ProgressDialog.show(context, "",
                        context.getString(R.string.closetote_loading), true);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: zpl code call");

        String loginURL = AppUtil.getMiniBrokerBaseURLForPallet()+"Pallet_Close";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storenumber",storeBarCode);
            // The active user's id must parse as an int, or NumberFormatException escapes this
            // catch and no request is queued.
            jsonObject.put("qcuserid",Integer.parseInt(AppUtil.activeUser.getId()));
            jsonObject.put("storename",storeName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, loginURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // These are the defaults used when a key is missing or has the wrong type. Each
                // read below has its own try block, so one bad field does not discard the others.
                String labelString = "";
                String dmc = "";
                String format = "";
                String dimension = "";
                String dpi = "";
                int marginTop = 0;
                int marginLeft = 0;

                boolean isSuccess=false;


              // Any exception while dismissing is only printed, so parsing and the listener call
              // still happen.
              try {  if (progressDialog!=null && isShowDialog && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

                try {
                    isSuccess = response.getBoolean("IsSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    labelString = response.getString("LabelZPL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    dmc = response.getString("DMC");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getInt also accepts a numeric string such as "12"; a missing MarginTop leaves 0.
                try {
                    marginTop = response.getInt("MarginTop");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    marginLeft = response.getInt("MarginLeft");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    format = response.getString("Format");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    dimension = response.getString("Dimension");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    dpi = response.getString("DPI");
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Margins go out as strings, so a reply with MarginTop 12 and no MarginLeft yields
                // "12" and "0". onSuccess is called for every reply that arrives, whatever
                // IsSuccess holds.
                listener.onSuccess(isSuccess, labelString, dmc, String.valueOf(marginTop),
                        String.valueOf(marginLeft), format, dimension, dpi);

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
                listener.onFail("close_pallet_print");
            }
        });
        // One retry, and with multiplier 1.0 the retry waits twice the configured timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),1, 1.0f));
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }


}
