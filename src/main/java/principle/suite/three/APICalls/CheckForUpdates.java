/*
 * Pings the data broker with CheckForUpdatesv2, parses the reply into a PingResponse and, when a
 * user is logged in, passes the scheduled tasks to ScheduleManager. doInBackground sends the user
 * id and the device UUID, keeps the raw reply in resp and the parsed object in pingResponse.
 * onPostExecute then hands pingResponse to the CheckUpdateListener on the UI thread, but only when
 * a raw reply came back.
 */
package principle.suite.three.APICalls;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.interfaces.CheckUpdateListener;
import principle.suite.three.scheduling.ScheduleManager;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class CheckForUpdates extends AsyncTask<String, Void, String> {
    private Serializer serializer;
    private Reader reader;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute. AsyncTask runs
     * onPostExecute only after doInBackground has finished, so the two reads and writes never
     * overlap.
     */
    private PingResponse pingResponse;
    private String resp = null;
    Logger logger = LoggerFactory.getLogger(DownloadManager.class);
    private CheckUpdateListener listener;

    public CheckForUpdates(CheckUpdateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Utils.print("doInBackground: CheckForUpdates");
            SoapObject request = new SoapObject("http://appdadatabroker/", "CheckForUpdatesv2");
            // When no one is logged in the device sends 0 as UserID, so the ping can run before
            // login.
            request.addProperty("UserID", Constants.IS_LOGGED_IN ? AppUtil.activeUser.getId() : 0);
            request.addProperty("DeviceUID", AppUtil.configObj.getDeviceUUID());
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
            // Create and call the transport
            HttpTransportSE transport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);
            try {
                transport.call("http://appdadatabroker/CheckForUpdatesv2", envelope);
                resp = ((SoapPrimitive) envelope.getResponse()).toString();
                if (resp != null) {
                    Utils.print("checkv2:"+resp);
                    serializer = new Persister();
                    reader = new StringReader(resp);
                    logger.info("DownloadManager: before reading date matrix");
                    pingResponse = serializer
                            .read(PingResponse.class, reader, false);

                }
            } catch (IOException e) {
                Log.e("", "Exception 1: "
                        + e.getMessage());
                // Each failure path returns null, which makes onPostExecute skip the listener
                // entirely.
                return null;
            } catch (XmlPullParserException e) {
                Log.e("", "Exception 2: "
                        + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            Log.e("", "Exception 3: " + e.getMessage());
            return null;
        }

        // Task handling runs here on the background thread, before onPostExecute. setTaskList must
        // come before processTasks so that the newly received tasks are the ones processed.
        if ((pingResponse != null) && (Constants.IS_LOGGED_IN)) {
            Utils.print("ping respons: login:"+Constants.IS_LOGGED_IN);
            ScheduleManager.getInstance().setTaskList(pingResponse.getScheduledTasks());
            ScheduleManager.getInstance().processTasks();
        }


        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            listener.onResponse(pingResponse);
        }
    }
}
