/*
 * Looks up a scanned code on the pallet service. doInBackground posts it as ScanCode to the Search
 * endpoint, and the response callback fills a PalletSearch model with the DMC, carrier,
 * consignment, parcel and customer details for SearchPalletListener. That model's DMC is what
 * AddPallet later sends as its scancode. The optional progress dialog is created in onPreExecute
 * and dismissed in either callback, and both callbacks report the tag "searching_pallet". The task
 * returns null, since results travel only through the listener.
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
import principle.suite.three.interfaces.SearchPalletListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class PalletSearch extends AsyncTask<String, String, String> {
    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private SearchPalletListener listener;
    /**
     * Sent unchanged; no trimming or validation happens here.
     */
    private String scanCode;

    public PalletSearch(Context context, SearchPalletListener listener, boolean isShowDialog, String scanCode) {
        this.context = context;
        this.listener = listener;
        this.scanCode = scanCode;
        this.isShowDialog = isShowDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (isShowDialog){
                progressDialog = ProgressDialog.show(context, "",
                        context.getString(R.string.searching_pallet), true);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: searching pallet call");

        String loginURL = AppUtil.getMiniBrokerBaseURLForPallet()+"Search";

        JSONObject jsonObject = new JSONObject();
        try {
            // Only the scan code is sent; unlike the other pallet calls, no user id is included.
            jsonObject.put("ScanCode",scanCode);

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

                // Fully qualified because this AsyncTask is itself named PalletSearch, which the
                // bare name would resolve to.
                principle.suite.three.models.PalletSearch palletSearch;

                boolean isSuccess=false;
                // dmc has no initializer, so Java requires its catch block to assign it. The other
                // strings start empty, and their catches reset them to the same value.
                String dmc, parcelCode="", carrierConsignmentCode="", carrierName="", carrierCode="", customerName="";
                int parcelID=0;

                try {
                    isSuccess = response.getBoolean("IsSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each field is read separately, so a reply that holds only IsSuccess and DMC
                // still yields a model, with empty strings and parcelID 0 for the rest.
                try {
                    dmc = response.getString("DMC");
                } catch (JSONException e) {
                    dmc = "";
                    e.printStackTrace();
                }

                try {
                    carrierConsignmentCode = response.getString("CarrierConsignmentCode");
                } catch (JSONException e) {
                    carrierConsignmentCode = "";
                    e.printStackTrace();
                }

                try {
                    parcelCode = response.getString("ParcelCode");
                } catch (JSONException e) {
                    parcelCode = "";
                    e.printStackTrace();
                }

                try {
                    carrierName = response.getString("CarrierName");
                } catch (JSONException e) {
                    carrierName = "";
                    e.printStackTrace();
                }

                try {
                    carrierCode = response.getString("CarrierCode");
                } catch (JSONException e) {
                    carrierCode = "";
                    e.printStackTrace();
                }

                try {
                    customerName = response.getString("CustomerName");
                } catch (JSONException e) {
                    customerName = "";
                    e.printStackTrace();
                }

                try {
                    parcelID = response.getInt("ParcelID");
                } catch (JSONException e) {
                    parcelID = 0;
                    e.printStackTrace();
                }

                // The model constructor takes parcelID before customerName, the reverse of the
                // order they are read above.
                palletSearch = new principle.suite.three.models.PalletSearch(dmc, isSuccess, carrierConsignmentCode, parcelCode,
                        carrierCode, carrierName, parcelID,customerName);


                // isSuccess is passed both inside the model and as its own argument. onSuccess
                // runs for every parsed reply, including those where IsSuccess is false.
                listener.onSuccess(palletSearch, "searching_pallet", isSuccess);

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
                // Only network, timeout and HTTP errors reach here; a reply that parsed but
                // reported failure goes through onSuccess.
                listener.onFail("searching_pallet");
            }
        });
        // One retry; with multiplier 1.0 its timeout is double the configured value.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),1, 1.0f));
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }


}
