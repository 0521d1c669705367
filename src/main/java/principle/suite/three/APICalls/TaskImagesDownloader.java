/*
 * Downloads the task images listed by a new system matrix from a SOAP service, stages them in a
 * TaskImagesTemp folder under the active site, and then hands off to DownloadTaskTemplate.
 * Downloads come first and collect Base64 text in taskMap. Only after every image is fetched are
 * the strings decoded and written as .jpg files. The isResponseOK flag is shared by all steps: any
 * failure clears it, which stops later downloads and writes and sends onPostExecute down the
 * failure path. When DownloadTaskTemplate reports back through onResponse, a non-temporary success
 * copies the staged files into TaskImages and prunes images the matrix no longer lists, while a
 * failure only deletes the staging folder.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import principle.suite.three.R;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.input.parsing.system_matrix.Image;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.interfaces.DownloadServiceResponse;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class TaskImagesDownloader extends AsyncTask<String, Integer, String> implements DownloadServiceResponse {
    private long startTime;
    private long endTime;
    /**
     * Maps each image name to its Base64 image text. downloadAndWriteImage fills it, and
     * doInBackground drains it once all downloads finish.
     */
    Map<String, String> taskMap = new HashMap();
    private SystemMatrix newSystemMatrix;
    private String resp = null;
    /**
     * Starts true and is cleared by any failed download attempt or file write. doInBackground and
     * onPostExecute read this flag, not the returned string, to decide success.
     */
    boolean isResponseOK = true;
    Logger logger = LoggerFactory.getLogger(DownloadManager.class);
    private DownloadServiceResponse responseToDownloadTaskTemplate;
    private ProgressDialog progressDialog;
    private boolean showDialog;
    Context context;
    /**
     * Holds the images captured from the new matrix at construction. doInBackground iterates this
     * list, and the progress dialog uses its size as its maximum.
     */
    private ArrayList<Image> newImages;

    public TaskImagesDownloader(Context context, SystemMatrix newSystemMatrix,
                                DownloadServiceResponse responseToDownloadTaskTemplate,
                                boolean showDialog) {
        this.context = context;
        this.responseToDownloadTaskTemplate = responseToDownloadTaskTemplate;
        this.newSystemMatrix = newSystemMatrix;
        this.showDialog = showDialog;
        newImages = newSystemMatrix.getTaskImages();
    }

    @Override
    protected void onPreExecute() {
        // Marks the start of the timing that onPostExecute stores as the task image download time.
        startTime = Calendar.getInstance().getTimeInMillis();
        if(showDialog) {
            // A failure while building the dialog is only printed, so the download still runs
            // without a visible progress bar.
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.task_image_loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(newImages.size());
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                progressDialog.show();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates the staging folder the downloads are written to; an existing folder is left as it
     * is, with its contents.
     */
    private void createTempDir(){
        try{
            File file = new File(AppUtil.getActiveSiteDirectory() ,"TaskImagesTemp");
            if(!file.exists()){
                file = new File(AppUtil.getActiveSiteDirectory() ,"TaskImagesTemp");
                file.mkdirs();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected String doInBackground(String... params) {
        // When either matrix is missing, nothing is downloaded, but isResponseOK stays true, so
        // onPostExecute still takes the success path.
        if (AppUtil.systemMatrix == null || newSystemMatrix.getTaskImages() == null) {
            resp = null;
        } else {
            createTempDir();
            try {
                logger.info("going to make TaskTemplateImageCopy folder");
                for (int j = 0; j < newImages.size(); j++) {
                    // An earlier image used up all its attempts, so the remaining images are
                    // skipped and no staged files are written.
                    if(!isResponseOK){
                        return null;
                    }
                    //ensure to only download tasks images which are not already downloaded
                    boolean isAlreadyDownloadedInTemp = false;
                    File file1 = new File(AppUtil.getActiveSiteDirectory() ,"TaskImagesTemp");
                    File file11 = new File(AppUtil.getActiveSiteDirectory() ,"TaskImagesTemp");
                    // A file already staged by an earlier, unfinished run counts as downloaded.
                    if (file11.exists() && AppUtil.doFileExists(file11, newImages.get(j).getImgName() + ".jpg")) {
                      isAlreadyDownloadedInTemp = true;
                    }

                    // Downloads when the image is neither in TaskImages nor staged. It also
                    // downloads, whatever files exist, when the global matrix format is "3" and
                    // the active site has not had its image update. onResponse sets that flag
                    // after a successful commit, so the forced download happens only once.
                    if ((!AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("TaskImages"), newImages.get(j).getImgName() + ".jpg") && !isAlreadyDownloadedInTemp) || (AppUtil.systemMatrix.getFmt() != null && AppUtil.systemMatrix.getFmt().equalsIgnoreCase("3") && AppUtil.getActiveSite().isImageUpdate() == false))
                        downloadAndWriteImage(newImages.get(j));
                    if (showDialog) {
                        // Publishes the zero-based index, so the bar shows 0 after the first
                        // image.
                        publishProgress(j);
                    }
                }

                //after finishing up with image download write them to the disk
                for (Map.Entry<String, String> entry : taskMap.entrySet()) {
                    if(!isResponseOK){
                        break;
                    }
                    writeImageToTaskImages(entry.getValue(), entry.getKey());
                }
                logger.info("", "Downloading Task images");

            } catch (Exception ex) {
                isResponseOK = false;
                logger.error("error to make TaskimagesCopy folder" + ex);
            }
            // An empty string marks success and null marks failure for callers of get();
            // onPostExecute itself uses isResponseOK.
            if(isResponseOK){
                resp = "";
            }else{
                resp = null;
            }
        }
        return resp;
    }

    protected void onProgressUpdate(Integer... i) {
        progressDialog.setProgress(i[0]);

    }

    @Override
    protected void onPostExecute(String s) {
        if(showDialog && progressDialog != null){
            progressDialog.dismiss();
        }
        if(isResponseOK) {
            endTime = Calendar.getInstance().getTimeInMillis();
            // Stores the elapsed time between onPreExecute and now under a preference key.
            Utils.insertStringInPref(context, "TASK_IMAGES_DOWNLOADING_TIME", Utils.calculateTimeTaken(endTime, startTime));
            // Passes this object as the response listener, so the template download's result
            // arrives in onResponse, where the staged images are committed or discarded.
            new DownloadTaskTemplate(context, this, newSystemMatrix, showDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else{
            // Skips the template download and goes straight to cleaning up the staging folder.
            onResponse(false, false);
        }
    }

    /**
     * Removes only the folder's direct children and then the folder itself. File.delete does not
     * remove a non-empty subdirectory, so the folder stays if it holds one.
     */
    private void deleteTempFiles(){
        try{
            File file = new File(AppUtil.getActiveSiteDirectory() ,"TaskImagesTemp");
            if(file.exists()){
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for(File f1 : files){
                    if (f1.exists()) {
                        f1.delete();
                    }
                }
                file.delete();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*downloads the image*/
    private void downloadAndWriteImage(Image image) {
        // Makes up to five attempts and stops early on the first non-null response.
        int i = 0;
        for (; i < 5; i++) {
            logger.info("downloadTask: downloading image starting ");
            SoapObject request = new SoapObject("http://appdadatabroker/", "GetImageByUID");
            request.addProperty("imageUID", image.getImgName());
            // Requests the reduced image rather than the full-size one.
            request.addProperty("FullSize", "false");
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
            HttpTransportSE androidHTTPTransport = null;
            // Uses the configured medium timeout, or 20000 ms when no configuration object is set.
            if (AppUtil.configObj != null) {
                androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj.getMediumTimeOutInMs());
            } else {
                androidHTTPTransport = new HttpTransportSE(Constants.SERVER_URL, 20000);
            }
            try {
                logger.info("downloadTask: going to downloading image");
                androidHTTPTransport.call("http://appdadatabroker/GetImageByUID", envelope);
                SoapPrimitive soapPrimitive = (SoapPrimitive) envelope.getResponse();
                resp = soapPrimitive.toString();
                if(resp != null){
                    // A later entry for the same name overwrites an earlier one. A success after
                    // failed attempts sets isResponseOK back to true.
                    taskMap.put(image.getImgName(), resp);
                    isResponseOK = true;
                    break;
                }
            } catch (IOException e) {
                logger.error("downloadTask: error downloading image" + e);
                // Each failed attempt clears the flag. If all five fail it stays false, and
                // doInBackground stops before the next image.
                isResponseOK = false;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                logger.error("downloadTask: after reading Task image" + e);
                isResponseOK = false;
                e.printStackTrace();
            }catch(Exception ex){
                isResponseOK = false;
                ex.printStackTrace();
                logger.error("downloadTask: error downloading image" + ex);
            }
        }
    }

    private void writeImageToTaskImages(String imageText, String imageName) {

        logger.info("writeImageToTaskImages : writing image");
        FileOutputStream fos = null;
        try {
            File imageDir = new File(AppUtil.getActiveSiteDirectory() , "TaskImagesTemp");
            if(!imageDir.exists()){
                imageDir.mkdirs();
            }

            String imgDir = imageDir.getAbsolutePath();
            // The output name is the image name plus ".jpg", which matches the existence checks in
            // doInBackground.
            File imgfile = new File(imgDir, imageName+".jpg");

            // Opening the stream creates or truncates the file, so a null imageText leaves a
            // zero-length file.
            fos = new FileOutputStream(imgfile);
            if (imageText != null) {
                // Decodes the service's Base64 text into the raw image bytes.
                fos.write(Base64.decode(imageText, Base64.DEFAULT));
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            logger.info("writeImageToTaskImages : writing image failed");
            isResponseOK = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    isResponseOK = false;
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendResponseToTaskTemplate(boolean success){
        // Always reports the non-temporary flag.
        responseToDownloadTaskTemplate.onResponse(success, false);
    }

    @Override
    public void onResponse(boolean success, final boolean isTemp) {
        // Handles three cases: isTemp forwards the result untouched, a plain success commits the
        // staged images, and anything else deletes the staging folder and reports failure.
        if(isTemp || success) {
            if (isTemp) {
                responseToDownloadTaskTemplate.onResponse(success, isTemp);
            } else if (success) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean isSuccess = false;
                        try {
                            //copy the temp files
                            File file = new File(AppUtil.getActiveSiteDirectory() + "/" + "TaskImagesTemp");
                            // Yields null when the folder is missing or empty, and then the copy
                            // and the staging cleanup are skipped.
                            File[] files = file.exists() && file.listFiles() != null && file.listFiles().length > 0 ? file.listFiles() : null;
                            if (files != null && files.length > 0) {
                                for (File file1 : files) {
                                    if (file1 != null) {
                                        try {
                                            if (file1.exists()) {
                                                // A file that fails to copy is skipped; the others
                                                // are still copied, and the staging folder is
                                                // deleted afterwards.
                                                AppUtil.copyFile(file1, new File(AppUtil.getDirectoryInsideSite("TaskImages"), file1.getName()));
                                            }
                                        }catch (Exception ee){
                                            //ignore
                                        }
                                    }
                                }

                                deleteTempFiles();
                            }

                            // Collects the new matrix's image names, used to prune TaskImages.
                            Map<String, String> systemMatrixImgaesHashMap = new HashMap<>();
                            //Delete images which are not present in the new system matrix
                            for (int i = 0; i < newSystemMatrix.getTaskImages().size(); i++) {
                                String image = newSystemMatrix.getTaskImages().get(i).getImgName();
                                systemMatrixImgaesHashMap.put(image, image);
                            }
                            String[] imgs = (AppUtil.getDirectoryInsideSite("TaskImages").list());
                            if (imgs != null && imgs.length > 0) {
                                for (int i = 0; i < imgs.length; i++) {
                                    // Compares each file name with ".jpg" removed, so "pump.jpg"
                                    // is kept only when the matrix lists "pump". Files with other
                                    // extensions are compared by their full name and are deleted
                                    // unless that name is listed.
                                    if (!systemMatrixImgaesHashMap.containsKey(imgs[i].replace(".jpg", ""))) {
                                        AppUtil.deleteFile(AppUtil.getDirectoryInsideSite("TaskImages"), imgs[i]);
                                    }
                                }
                            }
                            isSuccess = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any failure during the copy or the pruning discards the staged files
                            // and reports false.
                            deleteTempFiles();
                        }
                        return isSuccess;
                    }

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        super.onPostExecute(isSuccess);

                        try {
                            // Marks the forced format "3" download as done, so later runs fetch
                            // only missing images.
                            if(isSuccess && (AppUtil.systemMatrix.getFmt() != null && AppUtil.systemMatrix.getFmt().equalsIgnoreCase("3"))) {
                                AppUtil.getActiveSite().setImageUpdate(true);
                            }
                            try {
                                // Saves the updated site state as XML in the parent directory.
                                // Write errors are only printed, and the result is still
                                // forwarded.
                                AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                            } catch (XMLToFileWriteException e) {
                                e.printStackTrace();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        responseToDownloadTaskTemplate.onResponse(isSuccess, isTemp);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else{
            //something went wrong so remove those files from the folder
            new AsyncTask<Void, Void, Boolean>() {
                // A wait dialog is shown only when showDialog is set.
                ProgressDialog dialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if(showDialog) {
                        dialog = new ProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setMessage(context.getString(R.string.download_tasks_wait));
                        dialog.show();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    deleteTempFiles();
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if(dialog != null && showDialog){
                        dialog.dismiss();
                    }
                    // Always reports failure, because this branch runs only when neither success
                    // nor isTemp was set.
                    sendResponseToTaskTemplate(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
