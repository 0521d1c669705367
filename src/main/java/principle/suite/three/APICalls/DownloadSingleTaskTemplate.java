/*
 * Downloads one task template from the SOAP service on a background thread, stores it in the
 * site's TaskTemplates folder and then reports the outcome to a listener. doInBackground skips the
 * network call when a file named Task<id>b<build>.txt already exists. Otherwise
 * downloadAndWriteTask fetches the XML, checks it and keeps it in taskMap. onPostExecute passes
 * the result to onResponse, which on success starts a second AsyncTask that parses each taskMap
 * entry into a TaskTemplate and writes it to disk. isResponseOK and taskMap carry state between
 * these stages, and sendResultToDownloadManager closes the dialog and calls the listener last.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.exception_handling.XMLParsingException;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.interfaces.ServiceResponse;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class DownloadSingleTaskTemplate extends AsyncTask<String, Integer, String> implements ServiceResponse {

    private ProgressDialog progressDialog;
    private String resp = null;
    /**
     * Holds downloaded XML keyed by file stem, e.g. task 12 build 3 gives key "Task12b3". It is
     * filled in the background download and read by the parse-and-write stage, and it has at most
     * one entry because each instance downloads a single task.
     */
    Map<String, String> taskMap = new HashMap<>();
    /**
     * Starts true and is cleared by any failed download or caught exception; doInBackground turns
     * it into a non-null or null result.
     */
    private boolean isResponseOK = true;
    Logger logger = LoggerFactory.getLogger(DownloadManager.class);
    private DownloadSingleTaskListener listener;
    private TaskList taskToDownload;
    private Context context;
    private boolean showDialogBox;
    /**
     * Set only by the second constructor and handed back to the listener unchanged; otherwise it
     * stays null.
     */
    ScheduleTask scheduledTask = null;

    /**
     * context must be able to show dialogs when showDialogBox is true, because onPreExecute and
     * the parse stage build ProgressDialogs from it.
     */
    public DownloadSingleTaskTemplate(Context context, TaskList taskToDownload,
                                      DownloadSingleTaskListener listener, boolean showDialogBox) {
        this.context = context;
        this.showDialogBox = showDialogBox;
        this.taskToDownload = taskToDownload;
        this.listener = listener;
    }

    public DownloadSingleTaskTemplate(Context context, TaskList taskToDownload, ScheduleTask scheduledTask,
                                      DownloadSingleTaskListener listener, boolean showDialogBox) {
        this.context = context;
        this.showDialogBox = showDialogBox;
        this.taskToDownload = taskToDownload;
        this.listener = listener;
        this.scheduledTask = scheduledTask;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only when requested, and sendResultToDownloadManager checks the
        // same flag before touching it.
        if (showDialogBox) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.download_task_loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // A null task gives a null result without any network call, which onPostExecute reports as
        // failure.
        if (taskToDownload != null) {
            try {
                Log.e("Task Tempelate:", " Start downloading updated task matrix for task id: " + taskToDownload.getId());
                logger.info("going to download task templates if not already available in downloaded folder");
                if (!isResponseOK) return null;
                File taskTemplatesFolder = AppUtil.getDirectoryInsideSite("TaskTemplates");
                // An existing file for the same id and build counts as already downloaded. taskMap
                // then stays empty, the parse stage writes nothing and the listener still receives
                // the task.
                if (!AppUtil.doFileExists(taskTemplatesFolder, "Task" + taskToDownload.getId() + "b" + taskToDownload.getBuildNo() + ".txt")) {
                    downloadAndWriteTask(taskToDownload);
                }
                if (showDialogBox) {
                    publishProgress(0);
                }
                Log.e("Task Tempelates:", " Task" + taskToDownload.getId() + "b" + taskToDownload.getBuildNo());
                logger.info("", "Downloading Task Templates");
            } catch (Exception e) {
                isResponseOK = false;
                logger.error("error while downloading task template" + e);
            }
            // resp was reused by downloadAndWriteTask to hold the XML. Here it is replaced by an
            // empty string on success or null on failure, because onPostExecute only looks at
            // nullness.
            if (isResponseOK) {
                resp = "";
            } else {
                resp = null;
            }
        } else {
            resp = null;
        }
        return resp;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        onResponse(response != null);
    }

    /**
     * Failures inside the try are caught here and only clear isResponseOK. The caller's catch
     * therefore sees only exceptions raised before the try, such as while building the request.
     */
    private void downloadAndWriteTask(TaskList taskList) throws Exception {
        logger.info("downloadTask: downloading task starting ");
        String URL = Constants.SERVER_URL;
        String NAMESPACE = "http://appdadatabroker/";
        String METHOD_NAME = "GetTaskXml";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("TaskID", taskList.getId());
        request.addProperty("Build", taskList.getBuildNo());
        SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
        // Uses the loaded config's medium timeout, or 20000 ms when no config object is loaded.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);
        try {
            logger.info("downloadTask: going to downloading task");
            httpTransport.call(SOAP_ACTION, envelope);
            resp = ((SoapPrimitive) envelope.getResponse()).toString();
            // Strips whitespace between tags before validation and storage, e.g. "<a>\n  <b>"
            // becomes "<a><b>".
            resp = resp.replaceAll(">\\s*<", "><");
            // check valid xml or not
            if (!Utils.validateXML(resp)) {
                // The exception lands in the catch below, so an invalid response is treated like a
                // network failure and nothing is stored.
                throw new Exception("Downloaded task is incomplete");
            }
            if (resp != null) {
                taskMap.put("Task" + taskList.getId() + "b"
                        + taskList.getBuildNo(), resp);
            }
        } catch (Exception e) {
            logger.error("downloadTask: error downloading task" + e);
            isResponseOK = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(boolean isResponseOK) {
        // Parsing and writing run on the shared thread pool instead of the default serial
        // executor, so they do not wait behind other AsyncTasks.
        if (isResponseOK) {
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (showDialogBox) {
                        dialog = new ProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setMessage(context.getString(R.string.download_task_wait));
                        dialog.show();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... disableScenario) {
                    Log.e("Task Tempelates:", " parsing updated task matrix for : " + taskToDownload.getId());
                    boolean allWritten = true;
                    for (Iterator<Map.Entry<String, String>> it = taskMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        StringReader sr = new StringReader(entry.getValue());
                        // Format with indent 0 and this prolog makes the written file start with
                        // the XML declaration and carry no indentation.
                        Serializer serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
                        try {
                            // The non-strict read ignores elements not mapped on TaskTemplate
                            // instead of failing. The file then receives the re-serialized model,
                            // not the raw downloaded text.
                            TaskTemplate taskTemplate = serializer.read(TaskTemplate.class, sr, false);
                            File taskFolder = AppUtil.getDirectoryInsideSite("TaskTemplates");
                            serializer.write(taskTemplate, new File(taskFolder, entry.getKey() + ".txt"));
                        } catch (XMLParsingException e) {
                            allWritten = false;
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                        } catch (XMLToFileWriteException e) {
                            allWritten = false;
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            allWritten = false;
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                        }
                    }
                    // False when a parse or write failure occurred, so the listener receives null
                    // instead of the task.
                    return allWritten;
                }

                @Override
                protected void onPostExecute(Boolean isOK) {
                    if (dialog != null && showDialogBox) {
                        dialog.dismiss();
                    }
                    sendResultToDownloadManager(isOK);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            sendResultToDownloadManager(false);
        }
    }

    /**
     * Errors while dismissing are swallowed so that the listener is called on every path; on
     * failure it receives null instead of the task.
     */
    private void sendResultToDownloadManager(boolean isOK) {
        try {
            if (showDialogBox && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        listener.onDownloadTask(isOK ? taskToDownload : null, scheduledTask);
    }

    /**
     * Called once per run on the main thread with the task or null, together with the scheduled
     * task given to the constructor.
     */
    public interface DownloadSingleTaskListener {
        public void onDownloadTask(TaskList downloadedTask, ScheduleTask scheduledTask);
    }

}
