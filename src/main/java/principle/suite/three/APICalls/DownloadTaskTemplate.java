/*
 * Downloads every task template listed in a system matrix from the SOAP service and keeps the
 * site's TaskTemplates folder in step with that matrix. doInBackground walks the task list and
 * skips tasks already in TaskTemplates or held as a valid file in the TaskTemplatesTemp folder;
 * downloadAndWriteTask fetches the missing ones, with up to five attempts each, into taskMap.
 * onPostExecute records the elapsed time and calls onResponse. On full success, a background task
 * writes taskMap, moves temp files into TaskTemplates and deletes templates the matrix no longer
 * lists. If a download failed but some succeeded, those are saved to the temp folder for a later
 * run, and sendResultToDownloadManager finally reports success and whether the temp folder holds
 * files.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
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
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.interfaces.DownloadServiceResponse;
import principle.suite.three.interfaces.ServiceResponse;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class DownloadTaskTemplate extends AsyncTask<String, Integer, String> implements ServiceResponse {

    private ProgressDialog progressDialog;

    private String resp = null;
    /**
     * Downloaded XML keyed by file stem, e.g. "Task12b3" for task 12 build 3. It is filled during
     * the loop and consumed by whichever onResponse branch runs.
     */
    Map<String, String> taskMap = new HashMap<>();
    /**
     * Cleared when all five attempts for a task fail. The loop checks it before each task and
     * stops at that point.
     */
    private boolean isResponseOK = true;

    Logger logger = LoggerFactory.getLogger(DownloadManager.class);
    private Context context;
    private DownloadServiceResponse responseToDownloadManager;
    private ArrayList<TaskList> newTasks;
    private SystemMatrix newSystemMatrix;
    /**
     * Reported to the download manager as whether partial templates are waiting in
     * TaskTemplatesTemp; sendResultToDownloadManager recomputes it from the folder just before
     * reporting.
     */
    private boolean isTemp = false;
    private boolean showDialogBox;
    /**
     * startTime and endTime bracket only the download pass, from onPreExecute to this task's
     * onPostExecute, not the follow-up write stage.
     */
    private long startTime;
    private long endTime;

    /**
     * The matrix must be non-null because its task list is read here; newTasks is that same list.
     */
    public DownloadTaskTemplate(Context context, DownloadServiceResponse responseToDownloadManager, SystemMatrix newSystemMatrix, boolean showDialogBox) {
        this.context = context;
        this.responseToDownloadManager = responseToDownloadManager;
        this.newSystemMatrix = newSystemMatrix;
        this.showDialogBox = showDialogBox;
        this.newTasks = newSystemMatrix.getTaskList();
    }

    @Override
    protected void onPreExecute() {
        startTime = Calendar.getInstance().getTimeInMillis();
        try {
            if (showDialogBox) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.download_tasks_loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Max is the task count while progress is set to the loop index, so with 3 tasks
                // the bar shows 0, 1 and 2 of 3.
                progressDialog.setMax(newTasks.size());
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the file is absent. If its content fails XML validation it deletes the
     * file and returns false. It returns true when the file is valid or when reading it throws.
     */
    private boolean isValidTask(File file) {
        try {
            if (file.exists()) {
                String taskXML = AppUtil.readXMLFromFile(file);
                if (!Utils.validateXML(taskXML)) {
                    file.delete();
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (newSystemMatrix != null && newTasks != null) {
            try {
                Log.e("Task Tempelates:", " Start downloading updated task matrix");
                logger.info("going to download task templates if not already downloaded folder");
                for (int i = 0; i < newTasks.size(); i++) {
                    // Stops at the first task whose attempts all failed. Tasks collected so far
                    // stay in taskMap, and the null result sends onResponse to its partial branch.
                    if (!isResponseOK) return null;
                    File taskTemplatesFolder = AppUtil.getDirectoryInsideSite("TaskTemplates");
                    File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
                    boolean isValidFile = false;
                    // A valid file left in the temp folder by an earlier partial run counts as
                    // downloaded. An invalid one is deleted by isValidTask and the task is fetched
                    // again.
                    if (tempFolder.exists()) {
                        isValidFile = isValidTask(new File(tempFolder, "Task" + newTasks.get(i).getId() + "b" + newTasks.get(i).getBuildNo() + ".txt"));
                    }
                    if (!AppUtil.doFileExists(taskTemplatesFolder, "Task" + newTasks.get(i).getId() + "b" + newTasks.get(i).getBuildNo() + ".txt") && !isValidFile) {
                        downloadAndWriteTask(newTasks.get(i));
                    }
                    if (showDialogBox) {
                        // publishProgress runs only with showDialogBox set, which is also the only
                        // case where onPreExecute created progressDialog, so onProgressUpdate
                        // always has a dialog to update.
                        publishProgress(i);
                    }
                    Log.e("Task Tempelates:", " No " + i);
                    Log.e("Task Tempelates:", " Task" + newTasks.get(i).getId() + "b" + newTasks.get(i).getBuildNo());
                }
                Log.e("Task Tempelates:", " finish downloading updated task matrix");
                logger.info("", "Downloading Task Templates");
            } catch (Exception e) {
                isResponseOK = false;
                logger.error("error while downloading task template" + e);
            }

            // resp held the last downloaded XML; only whether it is null reaches onPostExecute.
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
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        endTime = Calendar.getInstance().getTimeInMillis();
        // Stored in preferences under this key before onResponse runs, so it measures the download
        // pass only.
        Utils.insertStringInPref(context, "TASK_TEMPLATES_DOWNLOADING_TIME", Utils.calculateTimeTaken(endTime, startTime));
        onResponse(response != null);
    }

    /**
     * Each attempt builds a fresh request and transport. Success stores the XML and breaks out
     * with isResponseOK true; a failed call or validation is caught, clears the flag and moves on
     * to the next attempt. After five failures the method returns normally with the flag false.
     */
    private void downloadAndWriteTask(TaskList taskList) throws Exception {
        // up to five attempts per task
        for (int i = 0; i < 5; ++i) {
            logger.info("downloadTask: downloading task starting ");
            String URL = Constants.SERVER_URL;
            String NAMESPACE = "http://appdadatabroker/";
            String METHOD_NAME = "GetTaskXml";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("TaskID", taskList.getId());
            request.addProperty("Build", taskList.getBuildNo());
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
            // Uses the loaded config's medium timeout, or 20000 ms when no config object is
            // loaded.
            HttpTransportSE httpTransport = new HttpTransportSE(URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

            try {
                logger.info("downloadTask: going to downloading task");
                httpTransport.call(SOAP_ACTION, envelope);
                resp = ((SoapPrimitive) envelope.getResponse()).toString();
                // Strips whitespace between tags, e.g. "<a>\n  <b>" becomes "<a><b>", before
                // validation.
                resp = resp.replaceAll(">\\s*<", "><");
                // check valid xml or not
                if (!Utils.validateXML(resp)) {
                    // The exception lands in the catch below, so an incomplete response uses up
                    // one attempt.
                    throw new Exception("Downloaded task is incomplete");
                }

                if (resp != null) {
                    taskMap.put("Task" + taskList.getId() + "b"
                            + taskList.getBuildNo(), resp);
                    isResponseOK = true;
                    break;
                }
            } catch (Exception e) {
                logger.error("downloadTask: error downloading task" + e);
                isResponseOK = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes each file in TaskTemplatesTemp and then the folder itself. When the folder is
     * missing or has no files, nothing is done, so an empty folder is left in place.
     */
    private void deleteTemp() {
        try {
            File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
            File[] files = null;
            if (tempFolder.exists() && tempFolder.listFiles() != null && tempFolder.listFiles().length > 0) {
                files = tempFolder.listFiles();
            }
            if (files != null && files.length > 0) {
                for (File tasks : files) {
                    tasks.delete();
                }
                tempFolder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(boolean isResponseOK) {
        // On full success the raw downloaded XML is written as it is, without being parsed into
        // TaskTemplate as the partial branch does.
        if (isResponseOK) {
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    try {
                        if (showDialogBox) {
                            dialog = new ProgressDialog(context);
                            dialog.setCancelable(false);
                            dialog.setMessage(context.getString(R.string.download_tasks_wait));
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected Boolean doInBackground(Void... disableScenario) {
                    Log.e("Task Tempelates:", " parsing updated task matrix");
                    boolean written = true;
                    for (Iterator<Map.Entry<String, String>> it = taskMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        try {
                            // Adds this XML declaration in front of the downloaded text before
                            // writing; the file name is the map key plus ".txt".
                            String taskXML = "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>" + entry.getValue();
                            AppUtil.writeToFile(AppUtil.getDirectoryInsideSite("TaskTemplates"), entry.getKey() + ".txt", taskXML);
                        } catch (Exception e) {
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                            written = false;
                        }
                    }
                    // move templates kept from an earlier partial download into place
                    try {
                        // Copy failures for single files are ignored. The temp folder is cleared
                        // after the copy, or after any error in this block, so a full run uses up
                        // the kept templates.
                        File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
                        File[] files = null;
                        if (tempFolder.exists() && tempFolder.listFiles() != null && tempFolder.listFiles().length > 0) {
                            files = tempFolder.listFiles();
                        }
                        if (files != null && files.length > 0) {
                            for (File task : files) {
                                if (task != null) {
                                    try {
                                        if (task.exists()) {
                                            AppUtil.copyFile(task, new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), task.getName()));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            deleteTemp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteTemp();
                    }
                    String[] allFiles = AppUtil.getDirectoryInsideSite("TaskTemplates").list();
                    // Failure is reported only when some write failed and TaskTemplates is empty;
                    // a failed write next to existing templates still counts as success.
                    if (!written && (allFiles == null || allFiles.length == 0)) {
                        return false;
                    } else {
                        // drop templates that are no longer in the system matrix
                        Map<String, String> mapOfLatestDownloadedFile = new HashMap<>();
                        // Builds the set of expected file names such as Task12b3.txt. Any other
                        // file below is deleted, including an older build such as Task12b2.txt.
                        for (int i = 0; i < newSystemMatrix.getTaskList().size(); i++) {
                            String taskId = "Task" + newSystemMatrix.getTaskList().get(i).getId() + "b" + newSystemMatrix.getTaskList().get(i).getBuildNo() + ".txt";
                            mapOfLatestDownloadedFile.put(taskId, taskId);
                        }
                        for (String existingFile : allFiles) {
                            if (!mapOfLatestDownloadedFile.containsKey(existingFile)) {
                                AppUtil.deleteFile(AppUtil.getDirectoryInsideSite("TaskTemplates"), existingFile);
                            }
                        }
                        return true;
                    }
                }

                @Override
                protected void onPostExecute(Boolean isOK) {
                    if (dialog != null && showDialogBox) {
                        dialog.dismiss();
                    }
                    sendResultToDownloadManager(isOK);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (taskMap.size() > 0) {
            // some downloads failed: keep the ones that succeeded in the temp folder
            try {
                // The folder must exist before the writer below runs, because the serializer
                // writes straight into it.
                File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
                if (!tempFolder.exists()) {
                    tempFolder.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (showDialogBox) {
                        dialog = new ProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setMessage(context.getString(R.string.download_tasks_wait));
                        dialog.show();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... disableScenario) {
                    Log.e("Task Tempelates:", " parsing updated task matrix");
                    boolean written = true;
                    for (Iterator<Map.Entry<String, String>> it = taskMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        StringReader sr = new StringReader(entry.getValue());
                        Serializer serializer = new Persister(new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
                        try {
                            // Entries are parsed non-strictly into TaskTemplate and re-serialized
                            // with indent 0 and the declaration as prolog, so XML that cannot be
                            // parsed is not kept in the temp folder.
                            TaskTemplate taskTemplate = serializer.read(TaskTemplate.class, sr, false);
                            File taskFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
                            serializer.write(taskTemplate, new File(taskFolder, entry.getKey() + ".txt"));
                        } catch (XMLParsingException e) {
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                            written = false;
                        } catch (XMLToFileWriteException e) {
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                            written = false;
                        } catch (Exception e) {
                            logger.error("onResponse: ", "Exception " + e);
                            e.printStackTrace();
                            written = false;
                        }
                    }
                    try {
                        File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
                        String[] allFiles = tempFolder.list();
                        // isTemp becomes true when the temp folder lists any file or every entry
                        // was written. sendResultToDownloadManager overwrites it from the folder
                        // contents anyway.
                        if (!written && (allFiles == null || allFiles.length == 0)) {
                            isTemp = false;
                            return false;
                        } else {
                            isTemp = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every path returns false, so this branch always reports failure; kept
                    // progress is signalled only through isTemp.
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean isOK) {
                    try {
                        if (dialog != null && showDialogBox) {
                            dialog.dismiss();
                        }
                        sendResultToDownloadManager(isOK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sendResultToDownloadManager(false);
        }
    }

    /**
     * Errors while dismissing are ignored so the manager is always told the result. isTemp is
     * derived from whether TaskTemplatesTemp lists any file, and is false when the folder is
     * missing or listing it fails.
     */
    private void sendResultToDownloadManager(boolean isOK) {
        try {
            if (showDialogBox && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        try {
            File tempFolder = new File(AppUtil.getActiveSiteDirectory() + "/TaskTemplatesTemp");
            String[] allFiles = tempFolder.list();
            if (allFiles != null && allFiles.length > 0) {
                isTemp = true;
            } else {
                isTemp = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isTemp = false;
        }
        // After a full success the temp files have been removed, so isTemp is normally false;
        // after a partial run it is true when templates were saved there.
        responseToDownloadManager.onResponse(isOK, isTemp);
    }

}
