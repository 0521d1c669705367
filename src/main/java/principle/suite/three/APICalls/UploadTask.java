/*
 * Uploads one queued session file, a group or a task as UploadSession.isGroup selects. It reads
 * the XML from the matching queue folder, validates it, and sends it with a GUID taken from the
 * file name. The service answers "True" or "False". On "True" the session's resource folder and
 * queue file are removed and the listener gets true. No network, a missing or invalid file, an
 * exception, or "False" gives false.
 */
package principle.suite.three.APICalls;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import principle.suite.three.R;
import principle.suite.three.interfaces.ServiceResponse;
import principle.suite.three.output.parsing.upload.UploadSession;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * This class uploads the task to webservice
 */
public class UploadTask extends AsyncTask<UploadSession, Void, String> {

    private ServiceResponse serviceResponse;
    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
     * thread.
     */
    private UploadSession fileName;

    public UploadTask(Context context, ServiceResponse serviceResponse) {
        // Keeps only the application context, which is enough for the network check and the toast,
        // so the task holds no reference to the caller's Activity.
        this.context = context.getApplicationContext();
        this.serviceResponse = serviceResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(UploadSession... data) {
        String resp = null;

        if (AppUtil.isNetworkAvailable(context)) {

            try {
                this.fileName = data[0];
                // Group sessions are read from the Groups queue folder and tasks from the Tasks
                // folder, using the file name stored in the session.
                File file = fileName.isGroup() ? getGroupFile(this.fileName.getFileName()) : getTaskFile(this.fileName.getFileName());

                if (file.exists()) {

                    String guid = fileName.getFileName();
                    String taskXML = AppUtil.readXMLFromFile(file);
                    // Invalid XML is never sent; the file stays in the queue and the listener gets
                    // false.
                    boolean isValid = Utils.validateXML(taskXML);
                    if (taskXML != null && isValid) {
                        if (fileName.isGroup())
                            resp = uploadGroupSession(guid, taskXML);
                        else
                            resp = uploadTaskSession(guid, taskXML);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return resp;
    }

    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);
        // The comparisons ignore case, and any other response text triggers no callback.
        if (s == null) {
            serviceResponse.onResponse(false);
        } else if (s.equalsIgnoreCase("False")) {
            serviceResponse.onResponse(false);
        } else if (s.equalsIgnoreCase("True")) {
            Toast.makeText(context, context.getString(R.string.sent_success), Toast.LENGTH_SHORT).show();


            deleteResources(fileName.getFileName());
            AppUtil.updateIfSuspendItemExecuted(fileName.getFileName());
            AppUtil.deleteFile(AppUtil.getDirectoryInsideQueue(fileName.isGroup() ? "Groups" : "Tasks"), fileName.getFileName());
            serviceResponse.onResponse(true);
        }

    }

    /**
     * This method make API Call to upload task file to webservice
     */
    private String uploadTaskSession(String guid, String taskXML) throws Exception {
        SoapObject request = new SoapObject("http://appdadatabroker/", "SaveTaskSessionXml");
        // Drops ".txt", so the file "abc.txt" is sent as GUID "abc".
        request.addProperty("GUID", "" + guid.replace(".txt", ""));
        request.addProperty("SessionXML", taskXML);
        SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

        // Uses the high timeout. If configObj is null the call throws, doInBackground catches it,
        // and the listener gets false.
        HttpTransportSE androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getHighTimeOutAsMs());
        androidHTTPTransport.call("http://appdadatabroker/SaveTaskSessionXml", envelope);

        SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
        String resp = soapPrimitive.toString();

        return resp;
    }

    private String uploadGroupSession(String guid, String taskXML) throws Exception {
        SoapObject request = new SoapObject("http://appdadatabroker/", "SaveGroupSessionXml");
        request.addProperty("GUID", "" + guid.replace(".txt", ""));
        request.addProperty("SessionXML", taskXML);
        SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);

        HttpTransportSE androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getHighTimeOutAsMs());
        androidHTTPTransport.call("http://appdadatabroker/SaveGroupSessionXml", envelope);

        SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
        String resp = soapPrimitive.toString();

        return resp;
    }


    /**
     * removes the resource folder linked to the task uid
     */
    public static void deleteResources(String uid) {
        // Strips the name the same way as the upload GUID, so "abc.txt" removes the folder "abc"
        // under the current directory.
        File file = AppUtil.getDirectoryInsideCurrent(uid.replace(".txt", ""));
        AppUtil.deleteDirectory(file);
    }

    /**
     * This method returns single task file from queue folder by matching uuid
     */
    public File getTaskFile(String uuid) {
        // The uuid is the full file name, including any extension.
        File file = new File(AppUtil.getDirectoryInsideQueue("Tasks"), uuid);
        return file;
    }

    /**
     * This method returns single group file from queue folder by matching uuid
     */
    public File getGroupFile(String uuid) {
        File file = new File(AppUtil.getDirectoryInsideQueue("Groups"), uuid);
        return file;
    }
}
