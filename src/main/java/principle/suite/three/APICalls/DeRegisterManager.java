/*
 * Deregisters this device from a site over SOAP and reports the result through a
 * DeRegisterListener. The caller supplies the service URL and the site device id. doInBackground
 * adds the device UUID and MAC address from the config, calls DeRegisterDevice and keeps the reply
 * as a string. onPostExecute then closes the progress dialog and maps the reply to one of three
 * listener calls.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.interfaces.DeRegisterListener;
import principle.suite.three.utils.AppUtil;

public class DeRegisterManager extends AsyncTask<String, String, String> {

	private String resp = null, URL;
	private ProgressDialog progressDialog;
	private Context context;
	private DeRegisterListener listener;
	private int siteDeviceID;

	public DeRegisterManager(Context context, String URL, int sideDeviceID,
			DeRegisterListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.URL = URL;
		this.siteDeviceID = sideDeviceID;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is shown on every run, with no flag to turn it off, so the context must be
		// able to host a dialog.
		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.deregis_loading), true);

	}

	@Override
	protected String doInBackground(String... params) {

		publishProgress("Loading contents...");

		try {
			SoapObject request = new SoapObject("http://appdadatabroker/",
					"DeRegisterDevice");

			request.addProperty("SiteDeviceID", siteDeviceID);
			request.addProperty("UniqueID", AppUtil.configObj.getDeviceUUID());
			request.addProperty("MACAddress", AppUtil.configObj.getMacAddress());

			SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

			// Create and call the transport
			HttpTransportSE transport = new HttpTransportSE(URL);

			try {
				transport.call("http://appdadatabroker/DeRegisterDevice",
						envelope);
				// Any failure before this line leaves resp null, which onPostExecute reports as
				// onNull rather than onFail.
				resp = ((SoapPrimitive) envelope.getResponse()).toString();
			} catch (IOException e) {
				Log.e("",
						"Exception 1: "
								+ e.getMessage());
			} catch (XmlPullParserException e) {
				Log.e("",
						"Exception 2: "
								+ e.getMessage());
			}

		} catch (Exception e) {
			Log.e("",
                    "Exception 3: "+e.getMessage());
		}

		return resp;

	}

	@Override
	protected void onPostExecute(String result) {
		try {
			Log.v("", "DeRegister Call Result: " + result);
			progressDialog.dismiss();
			// A null result means no reply or an error, the exact string "true" means success, and
			// any other reply, such as "false", goes to onFail.
			if (result == null) {
				listener.onNull();
			} else if (result.equals("true")) {
				listener.onSuccess();
			} else {
				listener.onFail();
			}

		} catch (Exception e) {
			// Exceptions from dismissing the dialog or from the listener are only logged. If
			// dismiss throws, the listener is not called at all.
			Log.e("",
					"AddSiteActivity DeRegisterTaskRunner onPostExecute(): "
							+ e.getMessage());
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {

	}
}
