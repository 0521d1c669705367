/*
 * Uploads a finished task session's XML to the server with a SOAP SaveTaskSessionXml call keyed by
 * its GUID, reports the outcome to a ServerListener, and after a confirmed save removes the local
 * session data. doInBackground makes the call and notes any exception in the failed flag.
 * onPostExecute runs on the UI thread, closes the progress dialog shown when the global
 * Constants.IS_SYNCH_SERVER flag was set, and maps the reply to onSuccess, onFail or onNull. The
 * global flag is cleared once the dialog is dismissed, so later runs show no dialog unless it is
 * set again.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

/**
 * Class to send the data entered in active Task session
 * Method to call Save TaskSessionXML through SOAP
 */
public class SynchronizeManager extends AsyncTask<String, String, String> {

    private Context context;
    private ProgressDialog progress;

    private String guid;
    /**
     * The session XML sent as the SessionXML property.
     */
    private String resultXml;

    private String resp = null;
    /**
     * The local session folder to delete after a successful save. When it is null or missing, a
     * path is built from the site name and guid instead.
     */
    private File file = null;
    /**
     * Separates an exception from a plain null reply, which decides between onFail and onNull.
     */
    private boolean failed = false;

    Logger log = LoggerFactory.getLogger(SynchronizeManager.class);

    public Handler handler;
    private SharedPreferences pref;

    private SharedPreferences.Editor edit;

    ServerListener listener;

    public SynchronizeManager(Context context, String guid, String resultXml, File file, ServerListener listener) {
        this.context = context;

        pref = context.getSharedPreferences("applied_principles",
                Context.MODE_PRIVATE);
        edit = pref.edit();

        this.guid = guid;
        this.resultXml = resultXml;
        this.file = file;
        this.listener = listener;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (Constants.IS_SYNCH_SERVER)
            progress = ProgressDialog.show(context, "", context.getString(R.string.sending_sync), true);
    }

    @Override
    protected String doInBackground(String... arg0) {
        publishProgress("Loading contents...");

        try {
            SoapObject request = new SoapObject("http://appdadatabroker/", "SaveTaskSessionXml");

            // Concatenating with an empty string sends the text "null" when guid is null.
            request.addProperty("GUID", "" + guid);
            request.addProperty("SessionXML", resultXml);

            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

            // No timeout is set here, so the transport's default applies.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL);


            try {
                androidHttpTransport.call("http://appdadatabroker/SaveTaskSessionXml", envelope);
                resp = ((SoapPrimitive) envelope.getResponse()).toString();

            } catch (IOException e) {
                // The failure is reported once from onPostExecute on the UI thread,
                // since resp stays null.
                failed = true;
                Log.e("SynchronizeManager", "Exception: " + e.getMessage());
            } catch (XmlPullParserException e1) {
                failed = true;
                Log.e("SynchronizeManager", "Exception: " + e1.getMessage());
            }

        } catch (Exception e) {
            failed = true;
            Log.e("SynchronizeManager", "Exception: " + e.getMessage());
        }

        return resp;
    }

    protected void onProgressUpdate(String... progressBarStatus) {
    }

    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try {
            if (progress != null) {
                if (Constants.IS_SYNCH_SERVER) {
                    Constants.IS_SYNCH_SERVER = false;
                    progress.dismiss();
                }
            }

            Log.v("Offline", "Save Session XML Call Result: " + result);
            if (result == null) {
                Log.e("SynchronizeManager", "Result null");
                if (failed) {
                    listener.onFail();
                } else {
                    listener.onNull();
                }
            } else if (result.equalsIgnoreCase("False")) {
                Log.e("SynchronizeManager", "Result False");
                listener.onFail();
            } else if (result.equalsIgnoreCase("True")) {
                Log.e("SynchronizeManager", "Sent Successfully!");
                // The listener is told of success before the local files are deleted.
                listener.onSuccess();
                if (file != null && file.exists()) {
                    deleteFile(file);
                } else {
                    // Example: for site name S and guid G, the folder is the parent directory
                    // followed by /S/TaskSessions/Current/Tasks/G.
                    String path = AppUtil.getParentDirectory() + "/" + AppUtil.getActiveSite().getSiteName() + "/TaskSessions/Current/Tasks/" + guid;
                    file = new File(path);
                    if (file != null && file.exists()) {
                        deleteFile(file);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("SynchronizeManager", "onPostExecute Exception: " + e.getMessage());
        }
    }

    /**
     * Deletes Session_temp.txt inside the given folder and only tries to remove the folder if that
     * delete succeeds. The folder removal works only if the folder is then empty, and when the
     * temp file is absent nothing is deleted.
     */
    public void deleteFile(File file) {
        if (file != null && file.exists()) {
            File data = new File(file, "Session_temp.txt");
            if (data.exists()) {
                Log.e("TaskUtil", "readXmlElement: Delete File: " + file);
                if (data.delete()) {
                    file.delete();
                }
            }
        }
    }

}
