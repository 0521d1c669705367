/*
 * Downloads product images from a SOAP service as Base64 text, stages them as .jpg files in a
 * ProductImagesTemp folder under the active site directory, then moves them into ProductImages and
 * removes product images that are no longer listed. The constructor builds the image list and a
 * spec letter per image from the system matrix. doInBackground downloads missing images into
 * taskMap and writes them to the temp folder. On success, onPostExecute starts a
 * TaskImagesDownloader with this object as its DownloadServiceResponse. onResponse then either
 * clears the temp folder or promotes its files, and reports to the outer callback. The shared
 * isResponseOK flag carries failure from one step to the next.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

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
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.interfaces.DownloadServiceResponse;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class ProductImagesDownloader extends AsyncTask<String, Integer, String> implements DownloadServiceResponse {
    /**
     * Maps image UID to the Base64 response text; filled by downloadAndWriteImage and drained by
     * the write loop in doInBackground.
     */
    Map<String, String> taskMap = new HashMap<>();
    /**
     * Maps image UID to its spec letter; if the same UID appears at several positions, the last
     * position's letter wins because put overwrites.
     */
    Map<String, String> imageSpecMap = new HashMap<>();
    private ProgressDialog progressDialog;
    Context context;
    /**
     * Holds the latest SOAP response text and is then reused as doInBackground's result: "" for
     * success, null for failure.
     */
    private String resp = null;
    /**
     * Starts true and becomes false when a download attempt throws, a file write fails or
     * doInBackground catches an exception; a later successful download attempt sets it back to
     * true.
     */
    boolean isResponseOK = true;

    Logger logger = LoggerFactory.getLogger(DownloadManager.class);

    private ArrayList<String> newImages;
    private DownloadServiceResponse responseToDownloadTaskTemplate;
    private SystemMatrix newSystemMatrix;
    private long startTime;
    private long endTime;
    private boolean showDialog;

    /**
     * Spec letters are chosen by list position modulo 5, so A through D correspond to remainders 1
     * through 4.
     */
    private static final String specA="A";
    private static final String specB="B";
    private static final String specC="C";
    private static final String specD="D";


    public ProductImagesDownloader(Context context, SystemMatrix systemMatrix,
                                   DownloadServiceResponse downloadServiceResponse, boolean showDialog) {
        this.context = context;
        this.responseToDownloadTaskTemplate = downloadServiceResponse;
        newSystemMatrix =systemMatrix;
        this.showDialog =showDialog;
        // The image list is read here rather than in the background, so newImages is ready before
        // onPreExecute sizes the dialog; systemMatrix and its product image list must be non-null
        // at construction.
        getProductImagesData();
    }


    /*---------collects product images, skipping every fifth index, and maps each to its spec--------*/
    private void getProductImagesData() {
        ArrayList<String> systemMatrixImages = newSystemMatrix.getProductImages();
        newImages = new ArrayList<>();
        // Example with ten entries: indices 0 and 5 are skipped, 1 and 6 get A, 2 and 7 get B, 3
        // and 8 get C, 4 and 9 get D; null entries are dropped, so the empty default spec is never
        // stored.
        for (int i=0; i<systemMatrixImages.size();i++){
            if(systemMatrixImages.get(i) !=null){
                if(i%5!=0){
                    newImages.add(systemMatrixImages.get(i));
                    String spec="";
                    if(i%5==1){

                        spec=specA;
                    }
                    else if(i%5==2){
                        spec=specB;
                    }
                    else if(i%5==3){
                        spec=specC;
                    }
                    else if(i%5==4){
                        spec=specD;
                    }
                    imageSpecMap.put(systemMatrixImages.get(i),spec);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Start timestamp used in onPostExecute to compute the download duration saved to
        // preferences.
        startTime = Calendar.getInstance().getTimeInMillis();
        Log.e("Product Images ", "download starts now");
        if (showDialog) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.image_download_loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum is the number of images to process, while progress is published as
                // the zero-based index, so the last value shown is size minus one.
                progressDialog.setMax(newImages.size());
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createTempDir() {
        try {
            // Creates the staging folder only when missing; any exception is printed and ignored,
            // and writeImageToProductImages creates the folder again if needed.
            if (new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp").exists() == false) {
                new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp").mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // Requires both the static AppUtil.systemMatrix and this matrix's image list; otherwise no
        // download happens and null is returned.
        if (AppUtil.systemMatrix != null && newSystemMatrix.getProductImages() != null) {

            createTempDir();

            try {
                logger.info("going to make TaskTemplateImageCopy folder");
                // downloading images that are neither in the product folder nor in the temp folder
                for (int i = 0; i < newImages.size(); i++) {
                    // Stops the whole run once an image exhausted its retries without success,
                    // leaving the flag false.
                    if (!isResponseOK) {
                        return null;
                    }

                    File tempFile = new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp");
                    boolean isTmepFileExist = false;

                    // An image already staged in the temp folder, for example by an earlier run
                    // that did not finish, is treated as present and not downloaded again.
                    if (new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp").exists() == true)
                        if (AppUtil.doFileExists(new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp"), newImages.get(i) + ".jpg")) {
                            isTmepFileExist = true;
                        }
                    // Downloads only when the image is missing from both ProductImages and the
                    // temp folder.
                    if (!AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("ProductImages"), newImages.get(i) + ".jpg")) {
                        if (!isTmepFileExist) {
                            downloadAndWriteImage(newImages.get(i),imageSpecMap.get(newImages.get(i)));
                        }
                    }
                    // onProgressUpdate uses the dialog directly, so progress is published only
                    // when a dialog was requested.
                    if (showDialog)
                        publishProgress(i);
                }

                // writing images to temp directory

                for (Map.Entry<String, String> in : taskMap.entrySet()) {
                    if (!isResponseOK) {
                        break;
                    }
                    // taskMap holds UID to Base64 text, so the value goes in as the response and
                    // the key as the file name.
                    writeImageToProductImages(in.getValue(), in.getKey());
                }
                logger.info("", "Downloading Task images");


            } catch (Exception e) {
                isResponseOK = false;
                logger.error("error to make TaskimagesCopy folder" + e);

            }
            // Success is decided by the flag, not by the last response, so a run that downloaded
            // nothing still returns "".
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
    protected void onPostExecute(String result) {
        Log.e("Product Images ", "end now " + taskMap.entrySet().size() + isResponseOK);
        if (showDialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        // Branches on the flag rather than the result value; on success it saves the elapsed time
        // and hands off to the task image downloader, leaving ProductImages unchanged until
        // onResponse runs.
        if (isResponseOK) {
            endTime = Calendar.getInstance().getTimeInMillis();

            Utils.insertStringInPref(context, "PRODUCT_IMAGES_DOWNLOADING_TIME " ,
                    Utils.calculateTimeTaken(endTime,startTime));

            TaskImagesDownloader taskImagesDownloader = new TaskImagesDownloader(context,
                    newSystemMatrix,
                    ProductImagesDownloader.this,
                    showDialog);

            taskImagesDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // On failure the temp folder is cleared and false is reported through the same route
            // used for the task downloader's callback.
            onResponse(false, false);
        }
    }

    /**
     * Deletes files one level deep and then the folder; if listFiles returns null it returns
     * without deleting the folder.
     */
    private void deleteTempFiles() {
        try {
            File dir = new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp");
            if (dir.exists() == true) {
                File[] files = dir.listFiles();
                if (files == null)
                    return;
                for (File file : files)
                    if (file.exists() == true)
                        file.delete();
                dir.delete();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------calls the main logic of downloading the images---------
    private void downloadAndWriteImage(String imageKey,String imageSpec) {
        // Up to five attempts per image, stopping at the first non-null response; failed attempts
        // only log and set the flag false, so the loop keeps retrying.
        for (int i = 0; i < 5; i++) {
            logger.info("download: downloading image starting ");
            SoapObject request1 = new SoapObject("http://appdadatabroker/", "GetProductImageByUID");
            request1.addProperty("imageUID", imageKey);
            request1.addProperty("Spec", imageSpec);
            SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request1);
            // Uses the configured medium timeout, or 20000 ms when no configuration object is
            // loaded.
            int timeOutInterval = AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.SERVER_URL, timeOutInterval);
            try {
                logger.info("downloadTask: going to downloading image");
                // calls the api for downloading the Product
                androidHttpTransport.call("http://appdadatabroker/GetProductImageByUID",
                        envelope);
                // A response that is not a SoapPrimitive raises ClassCastException, which the
                // generic catch treats as a failed attempt.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                resp = response.toString();

                if (resp != null) {
                    // add the objects in a taskTemplate map and then write it in the temp folder.
                    taskMap.put(imageKey, resp);
                    // Resets the flag so earlier failed attempts for this image do not stop the
                    // remaining downloads.
                    isResponseOK = true;
                    break;
                }

            } catch (IOException e) {

                logger.error("downloadTask: error downloading image" + e);
                isResponseOK = false;
                e.printStackTrace();
            } catch (XmlPullParserException e) {

                logger.error("downloadTask: after reading Task image" + e);
                isResponseOK = false;
                e.printStackTrace();
            } catch (Exception e) {
                isResponseOK = false;
                e.printStackTrace();
                logger.error("downloadTask: error downloading image" + e);
            }

        }

    }


    //------writes a downloaded image from the map to the temp folder --------
    private void writeImageToProductImages(String response, String fileName) {
        FileOutputStream fos = null;
        try {
            logger.info("writeImageToProductImages : writing image");

            File taskImageFolder = new File(AppUtil.getActiveSiteDirectory(), "ProductImagesTemp");
            if (!taskImageFolder.exists()) {
                taskImageFolder.mkdirs();
            }
            String pathName = taskImageFolder.getAbsolutePath();

            File f = new File(pathName, fileName + ".jpg");
            // The stream is opened before the null check, so a null response produces a
            // zero-length .jpg file.
            fos = new FileOutputStream(f);
            if (response != null) {

                fos.write(Base64.decode(response, Base64.DEFAULT));
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            logger.info("writeImageToProductImages : writing image failed");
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

    //----------once completely images are copied for both Task Template and Task, this method is called-------
    private void sendResponseToTaskTemplate(boolean responseTemp) {
        // Always reports with isDownloadingTaskTemplate set to false.
        responseToDownloadTaskTemplate.onResponse(responseTemp, false);
    }


    //-----------calls the respective methods once the download actiivty is completed for saving the images to folder explicitly---------
    @Override
    public void onResponse(boolean responseValue, boolean isDownloadingTaskTemplate) {
        // Three routes cover every combination: a non-template failure clears the temp folder and
        // reports false; any template result is passed straight through; a non-template success
        // promotes the temp images and prunes ProductImages.
        if (!isDownloadingTaskTemplate && !responseValue) {
            new AsyncTask<Void, Void, Boolean>() {

                private ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (showDialog) {
                        dialog = new ProgressDialog(context);
                        dialog.setCancelable(false);
                        dialog.setMessage(context.getString(R.string.saving_photo_wait));
                        dialog.show();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... voids) {

                    deleteTempFiles();
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean response) {
                    super.onPostExecute(response);
                    if (dialog != null && showDialog)
                        dialog.dismiss();
                    // Reported only after the temp folder has been removed on the background
                    // thread.
                    sendResponseToTaskTemplate(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (isDownloadingTaskTemplate) {
            responseToDownloadTaskTemplate.onResponse(responseValue, isDownloadingTaskTemplate);
        } else if (responseValue) { // Downloading finished successfully, now moving images from temp to product folder

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {

                    boolean isImagesWroteSuccess = false;
                    try {
                        // Builds the path by string concatenation, which names the same folder
                        // used elsewhere through the two-argument File constructor.
                        File folder = new File(AppUtil.getActiveSiteDirectory() + "/ProductImagesTemp");
                        File[] listOfTaskTemplateTempImages = null;
                        if (folder.exists() && folder.listFiles() != null && folder.listFiles().length > 0) {
                            listOfTaskTemplateTempImages = folder.listFiles();
                        }
                        if (listOfTaskTemplateTempImages != null && listOfTaskTemplateTempImages.length > 0) {
                            for (File tempImage : listOfTaskTemplateTempImages) {
                                if (tempImage != null) {
                                    try {
                                        if (tempImage.exists())
                                            AppUtil.copyFile(tempImage, new File(AppUtil.getDirectoryInsideSite("ProductImages"), tempImage.getName()));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            deleteTempFiles();
                        }

                        // Used as a set of the UIDs that are currently listed, so every key maps
                        // to itself.
                        Map<String, String> existImages = new HashMap<>();

                        for (int i = 0; i < newImages.size(); i++) {

                            String imageKey=newImages.get(i);
                            existImages.put(imageKey,imageKey);
                        }

                        // removing product images that are no longer listed
                        String[] filesInSubDir = AppUtil.getDirectoryInsideSite("ProductImages").list();
                        if (filesInSubDir != null && filesInSubDir.length > 0) {
                            for (int i = 0; i < filesInSubDir.length; i++) {
                                // Example: "X.jpg" becomes "X" and is kept only if X is listed;
                                // replace removes every ".jpg" in the name, not only the suffix.
                                if (existImages.containsKey(filesInSubDir[i].replace(".jpg", "")) == false) {
                                    AppUtil.deleteFile(AppUtil.getDirectoryInsideSite("ProductImages"), filesInSubDir[i]);
                                }
                            }
                        }
                        // Set only when copying and pruning finish without an exception escaping
                        // to the outer catch.
                        isImagesWroteSuccess = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        // After an unexpected error the staged images are removed and false is
                        // reported.
                        deleteTempFiles();
                    }
                    return isImagesWroteSuccess;
                }

                @Override
                protected void onPostExecute(Boolean response) {
                    super.onPostExecute(response);
                    // In this branch isDownloadingTaskTemplate is false, so the outer callback
                    // receives the promotion result with that flag.
                    responseToDownloadTaskTemplate.onResponse(response, isDownloadingTaskTemplate);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
