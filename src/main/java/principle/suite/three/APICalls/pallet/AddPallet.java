/*
 * Adds a scanned item to a pallet on the pallet service. onPreExecute may show a progress dialog.
 * doInBackground then finds the store details for the given sub-location barcode, builds a
 * Pallet_Add JSON body and queues a Volley POST. The response callback turns the reply into a
 * PalletAdd for the listener. The request finishes after doInBackground has returned, so results
 * reach the caller only through AddPalletListener, and the progressDialog field set in
 * onPreExecute is what both callbacks dismiss.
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
import principle.suite.three.interfaces.AddPalletListener;
import principle.suite.three.models.PalletAdd;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class AddPallet extends AsyncTask<String, String, String> {
    /**
     * Never assigned, so doInBackground always returns null.
     */
    private String resp = null;
    private ProgressDialog progressDialog;
    private boolean isShowDialog = false;
    private Context context;
    private AddPalletListener listener;
    /**
     * Written in full because this package has an AsyncTask named PalletSearch, which a bare name
     * would resolve to; this model's getDmc() becomes the scancode sent below.
     */
    private principle.suite.three.models.PalletSearch palletSearch;
    private String taskSessionUID, slBarcode;

    public AddPallet(Context context, AddPalletListener listener, boolean isShowDialog,
                     principle.suite.three.models.PalletSearch palletSearch,String taskSessionUID,String slBarcode) {
        this.context = context;
        this.listener = listener;
        this.palletSearch = palletSearch;
        this.isShowDialog = isShowDialog;
        this.taskSessionUID = taskSessionUID;
        this.slBarcode = slBarcode;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            if (isShowDialog){
                // Stays null when isShowDialog is false or show throws; the callbacks check for
                // null before dismissing.
                progressDialog = ProgressDialog.show(context, "",
                        context.getString(R.string.add_parcel_please), true);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        publishProgress("Loading contents...");
        Utils.print("doInBackground: zpl code call");

        String storeName="",storeBarcode = "", sublocationId = "";

        // Takes the first sub-location whose barcode matches slBarcode ignoring case, and copies
        // the barcode from that entry, so its stored casing is what gets sent. If none matches,
        // all three values stay empty.
        for(int i=0; i<AppUtil.systemMatrix.getSubLocations().size(); i++) {
            if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(slBarcode)){
                storeBarcode = AppUtil.systemMatrix.getSubLocations().get(i).getBarcode();
                storeName = AppUtil.systemMatrix.getSubLocations().get(i).getSubLocationName();
                sublocationId = AppUtil.systemMatrix.getSubLocations().get(i).getId();

                break;
            }
        }

        String loginURL = AppUtil.getMiniBrokerBaseURLForPallet()+"Pallet_Add";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storenumber",storeBarcode);
            jsonObject.put("storename",storeName);
            // sublocationId must be a numeric string. With no matching sub-location it is empty,
            // and parseInt throws NumberFormatException, which the JSONException catch does not
            // handle, so no request is queued. The active user's id below must be numeric in the
            // same way.
            jsonObject.put("qcsublocationID",Integer.parseInt(sublocationId));
            jsonObject.put("sessionuid",taskSessionUID);
            jsonObject.put("qcuserid",Integer.parseInt(AppUtil.activeUser.getId()));
            jsonObject.put("scancode",palletSearch.getDmc());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, loginURL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismiss failures are only printed, so the reply is still processed.
                try {
                   if (progressDialog!=null && isShowDialog && progressDialog.isShowing()){
                       progressDialog.dismiss();
                   }

                }catch (Exception e){
                    e.printStackTrace();
                }


                // All eight fields are read in one try block, so a missing or mistyped key stops
                // at that read and the listener gets no call for this reply.
                try {
                    boolean isSuccess = response.getBoolean("IsSuccess");

                    String dmc = response.getString("DMC");
                    String carrierConsignmentCode = response.getString("CarrierConsignmentCode");
                    String parcelCode = response.getString("ParcelCode");
                    String carrierCode = response.getString("CarrierCode");
                    String carrierName = response.getString("CarrierName");
                    String customerName = response.getString("CustomerName");
                    int parcelID = response.getInt("ParcelID");

                    principle.suite.three.models.PalletAdd palletAdd = new principle.suite.three.models.PalletAdd(isSuccess,
                            dmc,carrierConsignmentCode,parcelCode,carrierCode,carrierName,customerName,parcelID);


                    listener.onSuccess(palletAdd);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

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
                // Timeouts and HTTP errors both come here, and the listener is told only after the
                // dialog is dismissed.
                listener.onFail();
            }
        });
        // One retry with backoff multiplier 1.0. Volley adds timeout × multiplier after a failure,
        // so with a configured 30000 ms the first attempt waits 30000 ms and the retry waits 60000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppUtil.configObj.getHighTimeOutAsMs(),1, 1.0f));
        AppUtil.getRequestQueue(context).add(jsonObjectRequest);
        return resp;
    }

    @Override
    protected void onPostExecute(String result) {

    }


}
