/*
 * Posts a parcel to the mini-broker's AddParcel endpoint and reports the outcome through an
 * AddParcelListener. The constructor captures the scanned store code, session UID and answer XML,
 * and onPreExecute may show a progress dialog. doInBackground matches the store code against the
 * sub-locations in AppUtil.systemMatrix, builds a JSON body and queues a Volley POST. The reply
 * arrives later on Volley's callbacks, which dismiss the dialog and call onSuccess or onFail, so
 * the task's own result carries nothing.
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
import principle.suite.three.interfaces.AddParcelListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class AddParcel extends AsyncTask<String, String, String> {

	private String resp = null;
	private ProgressDialog progressDialog;
	/**
	 * Both showing and dismissing the dialog check this flag, so with false no dialog is ever
	 * created or touched.
	 */
	private boolean isShowDialog = false;
	private Context context;
	private AddParcelListener listener;
	private String storeBarCode;
	private String taskSessionUID;
	private String answerXML;

	public AddParcel(Context context, AddParcelListener listener, boolean showDialog, String storeBarCode,
					 String taskSessionUID, String answerXML) {
		super();
		this.context = context;
		this.listener = listener;
		this.storeBarCode = storeBarCode;
		this.isShowDialog = showDialog;
		this.taskSessionUID = taskSessionUID;
		this.answerXML = answerXML;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (isShowDialog) {
				// ProgressDialog.show needs a Context that can host a window. Any failure here is
				// caught and printed, and the request still goes ahead without a dialog.
				progressDialog = ProgressDialog.show(context, "", context.getString(R.string.add_parcel_please), true);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		publishProgress("Loading contents...");
		Utils.print("doInBackground: zpl code call");
		String barCode = "";
		String name = "";
		String id = "";

		String tempValue = storeBarCode;

		// Only the part before the first "~" is used as the store code: "1234~A" gives "1234". A
		// code with no "~" is used whole.
		String[] separated = tempValue.split("~");

		tempValue = separated[0];

		// Look up the sub-location whose barcode matches the scanned store code
		for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {
			// The match ignores case and the first match wins; when nothing matches, barCode and
			// id stay empty strings.
			if (AppUtil.systemMatrix.getSubLocations().get(i).getBarcode().equalsIgnoreCase(tempValue)) {
				barCode = AppUtil.systemMatrix.getSubLocations().get(i).getSubLocationName();
				id = AppUtil.systemMatrix.getSubLocations().get(i).getId();
				break;
			}
		}

		final String baseURL = AppUtil.getMiniBrokerBaseURL() + "AddParcel";

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("StoreBarCode", tempValue);
			jsonObject.put("StoreNumber", tempValue);
			jsonObject.put("StoreName", barCode);
			// The sub-location and user ids are sent as JSON numbers, so their string forms are
			// parsed to int first.
			jsonObject.put("qcsublocationid", Integer.parseInt(id));
			jsonObject.put("SessionUID", taskSessionUID);
			jsonObject.put("qcuserid", Integer.parseInt(AppUtil.activeUser.getId()));

			jsonObject.put("AnswerXML", answerXML);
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

						boolean resp = false;
						boolean isWeightExceeded = false;

						try {
							resp = response.getBoolean("IsSuccess");
							isWeightExceeded = response.getBoolean("WeightExceeded");
							// The listener is called only when IsSuccess and WeightExceeded are
							// both present as booleans; if either is missing, the JSONException is
							// printed and the listener gets no call at all.
							listener.onSuccess(resp, isWeightExceeded);
						} catch (JSONException e) {
							e.printStackTrace();
						}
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

						listener.onFail();

					}
				});

		// The timeout comes from the configured high timeout in milliseconds, with Volley's
		// default retry count and backoff multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(AppUtil.configObj.getHighTimeOutAsMs(),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestQueue requestQueue = AppUtil.getRequestQueue(context);
		requestQueue.add(jsObjRequest);

		// resp is never assigned in this class, so this returns null; the real outcome reaches the
		// caller only through the listener.
		return resp;

	}

	@Override
	protected void onPostExecute(String result) {
	}
}
