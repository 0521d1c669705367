/*
 * Downloads the product list in numbered blocks through the SOAP GetProductMatrix call, caches
 * each block as an XML text file in a ProductMatrixTemp folder under the active site, and parses
 * the blocks into Product objects collected in productMatrices. doInBackground drives
 * getProductMatrix. For each block it either parses a cached file on the spot or downloads the
 * block and hands the XML to a new parse thread, then polls until those threads finish.
 * onPostExecute either reports failure and posts StartPing, or starts ProductImagesDownloader and
 * passes this object to it as a DownloadServiceResponse. When onResponse later reports success,
 * the parsed products are published to AppUtil.products and the temp files replace those in the
 * ProductMatrix folder. The count of running parse threads is shared between threads and guarded
 * by this object's lock.
 */
package principle.suite.three.APICalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.events.RefreshSystemMatrix;
import principle.suite.three.events.StartPing;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.input.parsing.product_matrix.ProductMatrix;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.interfaces.DownloadServiceResponse;
import principle.suite.three.models.Settings;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

public class ProductsMatrixDownloader extends AsyncTask<String, String, String> implements DownloadServiceResponse {

    private Context context;
    private Logger logger;
    /**
     * Receives the final outcome that onResponse forwards in every one of its three branches.
     */
    private DownloadServiceResponse responseToDownloadTaskTemplate;

    private ProgressDialog progressDialog;
    private boolean isDataFromTempDeleted = false;
    /**
     * getProductMatrix returns false at once when this is null, which makes doInBackground set
     * isError.
     */
    private PingResponse matrixData;
    private SystemMatrix newSystemMatrix;
    /**
     * Controls the progress dialog and whether a failure in onResponse shows an alert box or a
     * toast. It is also passed on to ProductImagesDownloader.
     */
    private boolean showDialog = false;
    /**
     * Their difference is stored in the PRODUCTS_DOWNLOADING_TIME preference once all parse
     * threads have finished.
     */
    private long startTime, endTime;
    private boolean isError;
    /**
     * Set when the system matrix reports a product count of zero or less. It stops onPostExecute
     * from taking the failure branch, so the image download still starts.
     */
    private boolean productCountZeroInMatrix;
    /**
     * Filled by parse threads and by cached-file reads. Every append holds the list's own lock.
     */
    private ArrayList<Product> productMatrices;

    /**
     * Number of parse threads started but not yet finished. It is incremented before each thread
     * starts and decremented in that thread's finally block, both under this object's lock.
     */
    private int totalRequestsForSerialization = 0;
    /**
     * Gets one ToRec value per request attempt, so retries add repeated entries. It is only read
     * for its size in a log line.
     */
    private List<String> toRecList = new ArrayList<>();
    private UserMatrix newUserMatrix;


    public ProductsMatrixDownloader(Context context, SystemMatrix newSystemMatrix, UserMatrix newUserMatrix,
                                    DownloadServiceResponse responseToDownloadTaskTemplate, PingResponse matrixData, boolean showDialog)
    {
        // The logger is obtained under DownloadManager's class, so these entries appear under that
        // logger's name.
        logger = LoggerFactory.getLogger(DownloadManager.class);
        productMatrices = new ArrayList<>();
        this.context = context;
        this.newUserMatrix = newUserMatrix;
        this.matrixData = matrixData;
        this.responseToDownloadTaskTemplate = responseToDownloadTaskTemplate;
        this.newSystemMatrix = newSystemMatrix;
        this.showDialog = showDialog;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Reset on the UI thread before each run. A cleared value means only a count read during
        // this run can suppress the error branch.
        productCountZeroInMatrix = false;
        logger.debug("onPreExecute(): going for doInBackground()");
        if (showDialog) {
            // Any exception while building or showing the dialog is printed and ignored, and the
            // download goes ahead without a dialog.
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.download_prod_load));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * this method will download the product matrix
     */
    protected String doInBackground(String... strings) {
        try {
            // Without a network the result is null and isError is set, so onPostExecute takes
            // the error branch.
            if (!AppUtil.isNetworkAvailable(context)) {
                isError = true;
                return null;
            }

            // A failure to create the ProductMatrix folder is only logged. The final check in
            // getProductMatrix treats a missing folder like an empty one.
            File productMatrixFolder = new File(AppUtil.getActiveSiteDirectory(), "ProductMatrix");
            if (!productMatrixFolder.exists()) {
                if (AppUtil.createFolder(AppUtil.getActiveSiteDirectory(), "ProductMatrix")) {
                    logger.info("createFoldersInSite(): ProductMatrix created.");
                } else {
                    logger.info("createFoldersInSite(): ProductMatrix not created.");
                }
            }
            // Cached blocks are kept here between runs, so an interrupted download can resume from
            // the blocks already written.
            createTempDir();
            Log.e("ProductsMatrixDownload", "*******************Do in background()*******************");
            logger.info("doInBackground : going to download products");
            // With no system matrix nothing is downloaded and isError stays false, so
            // onPostExecute posts StartPing without a failure message.
            if (newSystemMatrix != null) {
                if (!getProductMatrix())
                    isError = true;
                Log.e("User Matrix", "Product Matrix downloaded");
            } else {
                Log.d("doInBackground: DM ", "EndTime: " + AppUtil.getCurrentDate());
            }
        } catch (Exception e) {
            logger.error("doInBackground : error to download." + e);
            e.printStackTrace();
            isError = true;
        }

        // Returns an empty string even on failure. onPostExecute decides from isError, not from
        // this result.
        return "";
    }


    /**
     * Uses the same lock as the increments and decrements in serializeData, so the polling thread
     * reads the current count.
     */
    private synchronized int getPendingSerializations() {
        return totalRequestsForSerialization;
    }

    /**
     * Polls every 6 seconds until every background parse thread started by serializeData has
     * finished. It recurses once per poll while any parse is still running.
     */
    private void holdUntilProductSerialized()
    {
        Log.e("Thread", "**********INSIDE PRODCUCT SERIALIASDKLJ CHECK");
        Log.d("adsf", toRecList.size() + "");
        // Waits while any parse thread is still running; the products count is checked
        // afterwards by getProductMatrix.
        if (newSystemMatrix != null && getPendingSerializations() > 0) {
            try {
                Log.e("Thread", " BEFORE SLEEP " + productMatrices.size());
                // If the sleep is interrupted, the wait ends and the timing preference is not
                // written for this run.
                Thread.sleep(6000);
                Log.e("Thread", " AFTER SLEEP " + productMatrices.size());
                holdUntilProductSerialized();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Thread", "COMPLETED");
            endTime = Calendar.getInstance().getTimeInMillis();
            if (startTime != 0) {
                Utils.insertStringInPref(context, "PRODUCTS_DOWNLOADING_TIME", Utils.calculateTimeTaken(endTime, startTime));
            }
        }
    }

    /**
     * Returns true only when matrixData is present, every block was read or downloaded, at least
     * one product was parsed, and the product count matches or the ProductMatrix folder already
     * holds files. A false result makes doInBackground set isError.
     */
    private boolean getProductMatrix() throws Exception {
        boolean isFailed = false;
        try {
            if (matrixData == null)
                return false;
            logger.info("", "Product Date Matrix: " + matrixData.getSystemState().getTaskMatrixUID());

            String systemMatrixTempVersion = getSystemMatrixTempVersionOfDownloadedFiles();
            Log.e("System Matrix Temp V", "Stored version: " + systemMatrixTempVersion + " latest Version: " + newSystemMatrix.getVersion() + " IS DIFFERENT: " + (!systemMatrixTempVersion.equals(newSystemMatrix.getVersion())));
            // Cached blocks are valid only for the system matrix version that produced them. On a
            // version change the temp folder is emptied and the new version is stored, so files
            // written during this run count as valid on the next run.
            if (!systemMatrixTempVersion.equals(newSystemMatrix.getVersion())) {
                deleteFilesInTemp();
                Utils.insertStringInPref(context, "SYSTEM_MATRIX_TEMP_VERSION_FOR_DOWNLOADED_FILES", newSystemMatrix.getVersion());
            }
            // Cleared so that a rerun of this object does not count old threads or keep old
            // products.
            totalRequestsForSerialization = 0;
            productMatrices.clear();
            startTime = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < AppUtil.getNumberOfProductFiles(newSystemMatrix); i++) {
                // Block i is cached as ProductMatrix<i>.txt. An existing file is parsed on this
                // thread, and a missing one is downloaded, with its parsing handed to a background
                // thread.
                if (!AppUtil.doFileExists(AppUtil.getDirectoryInsideSite("ProductMatrixTemp"), "ProductMatrix" + i + ".txt")) {
                    try {
                        downloadAndSerializeProducts(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isFailed = true;
                        // The first failing block stops the loop, and the method returns false
                        // without waiting for parse threads already started.
                        break;
                    }
                } else { // read xml from file
                    try {
                        readProductsFromFile(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isFailed = true;
                        break;
                    }
                }
            }
            if (isFailed)
                return false;

            // Products from background parses are only in the list once this wait ends, so the
            // checks below must come after it.
            holdUntilProductSerialized();
            try {
                // A count that does not parse as a number is ignored here. The flag stays false,
                // and the same parse below can throw.
                if (Integer.parseInt(newSystemMatrix.getProductsCount()) <= 0)
                    productCountZeroInMatrix = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no products parsed the result is false. If productCountZeroInMatrix was just
            // set, onPostExecute still continues to the image download.
            if (productMatrices.size() == 0)
                return false;
            Log.d("Product Matrices---***", productMatrices.size() + "");
        } catch (Exception exception) {
            Log.e("Exception here main", exception.toString());
            exception.printStackTrace();
            return false;
        }
        File file = new File(AppUtil.getActiveSiteDirectory() + "/ProductMatrix");
        File[] folderList = null;
        if (file.exists()) {
            if (file.listFiles() != null && file.listFiles().length > 0) {
                folderList = file.listFiles();
            }
        }
        // A size mismatch fails only when the ProductMatrix folder is missing or empty. For
        // example, with a count of 250 and 200 parsed products, the result is false for an empty
        // folder and true when the folder already holds files from an earlier download.
        if (newSystemMatrix != null && productMatrices.size() != Integer.parseInt(newSystemMatrix.getProductsCount()) && folderList == null)
            return false;

        Log.e("THREADPr Matrices---***", productMatrices.size() + "");
        return true;
    }


    /**
     * this method will delete all files in Temp
     */
    private void deleteFilesInTemp() {
        try {
            File file = new File(AppUtil.getActiveSiteDirectory() + "/ProductMatrixTemp");
            File[] folderList = null;
            if (file.exists()) {
                if (file.listFiles() != null && file.listFiles().length > 0) {
                    folderList = file.listFiles();
                }
            }
            for (int i = 0; i < folderList.length; i++) {
                folderList[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return returns the system matrix version for downloaded files
     */
    private String getSystemMatrixTempVersionOfDownloadedFiles() {
        return Utils.getStringFromPref(context, "SYSTEM_MATRIX_TEMP_VERSION_FOR_DOWNLOADED_FILES");
    }


    /**
     * will download from server first, and serialize the data in separate, then the main thread will continue working
     *
     * @param index index of current block
     */
    private void downloadAndSerializeProducts(int index) throws Exception {
        int attempt = 0;

        while (attempt < 5) {
            if (attempt == 4) {
                throw new Exception("Failed to download at index " + index);
            }
            try {
                SoapObject request = new SoapObject("http://appdadatabroker/", "GetProductMatrix");
                HttpTransportSE httpTransportSE = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);

                // The expression reduces to index * limit + 1. With a block limit of 100, index 2
                // asks from record 201.
                request.addProperty("FromRec", (index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit() - newSystemMatrix.getDeviceSettings().getmProductBlockLimit() + 1 + "");

                // Only the last block's ToRec is clamped to the product count. With limit 100, a
                // count of 250 and three files, index 2 gives 300, which is above 250, so ToRec is
                // 250. Earlier blocks end at (index + 1) * limit, for example 100 for index 0.
                if ((index + 1) == AppUtil.getNumberOfProductFiles(newSystemMatrix)) {
                    if (((index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit()) > Integer.parseInt(newSystemMatrix.getProductsCount())) {
                        request.addProperty("ToRec", newSystemMatrix.getProductsCount());
                        toRecList.add(newSystemMatrix.getProductsCount()+"");
                    } else {
                        request.addProperty("ToRec", "" + (index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit());
                        toRecList.add((index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit()+"");
                    }
                } else {
                    request.addProperty("ToRec", (index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit() + "");
                    toRecList.add((index + 1) * newSystemMatrix.getDeviceSettings().getmProductBlockLimit()+"");
                }


                SoapSerializationEnvelope envelope = AppUtil.getSoapSerializationEnvelope(request);
                // The transport is built again with the same URL and timeout. The timeout is the
                // configured medium timeout, or 20000 ms when no settings are loaded.
                httpTransportSE = new HttpTransportSE(Constants.SERVER_URL, AppUtil.configObj != null ? AppUtil.configObj.getMediumTimeOutInMs() : 20000);
                Log.d("PRODUCT_MATRIX", "INSIDE LOOP BEFORE CALL" + index);
                httpTransportSE.call("http://appdadatabroker/GetProductMatrix", envelope);
                SoapPrimitive resp;
                resp = (SoapPrimitive) envelope.getResponse();
                String xmlInString;
                // Whitespace between tags is removed, so "<a>\n  <b>" becomes "<a><b>". The
                // returned product fragment is wrapped in ProductMatrix and Products elements so
                // it parses as a ProductMatrix.
                xmlInString = "<ProductMatrix><Products>" + resp.toString().replaceAll(">\\s*<", "><") + "</Products></ProductMatrix>";
                Log.d("PRODUCT_MATRIX", "INSIDE LOOP BEFORE WRITING" + index);
                if (xmlInString != null && Utils.validateXML(xmlInString)) {
                    serializeData(index, xmlInString);
                    break;
                }
            }  catch (Exception e) {
                Log.e("Exception here ", e.toString());
                e.printStackTrace();
            }
            attempt++;
        }
    }

    /**
     * will create temp directory
     */
    private void createTempDir() {
        try {
            File productMatrixTempDirectory = new File(AppUtil.getActiveSiteDirectory(), "ProductMatrixTemp");
            if (!productMatrixTempDirectory.exists()) {
                productMatrixTempDirectory.mkdirs();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * will write the block to a temp file and serialize it on a background thread
     *
     * @param index index of current block
     * @param resp  xml of the block
     */
    private void serializeData(int index, String resp) throws Exception {
        // Parsing runs on a new thread so the next block can download while this one is parsed.
        // Appends to productMatrices are synchronized on the list, as several threads can append
        // at the same time.
        synchronized (this) {
            totalRequestsForSerialization++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File userMatrixTempDirectory = AppUtil.getDirectoryInsideSite("ProductMatrixTemp");
                    // The XML declaration is prepended to the block before it is written.
                    AppUtil.writeToFile(userMatrixTempDirectory, "ProductMatrix" + index + ".txt", "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>" + resp);
                    Serializer serializer = new Persister(new AnnotationStrategy());
                    String sourceXML = AppUtil.readXMLFromFile(userMatrixTempDirectory, "ProductMatrix" + index + ".txt");
                    StringReader reader = new StringReader(sourceXML);

                    logger.info("DownloadManager: before reading SystemMatrix");
                    // A non-strict Simple XML read skips elements and attributes that the
                    // ProductMatrix classes do not map.
                    ProductMatrix productMatrix = serializer.read(ProductMatrix.class, reader, false);
                    Log.e("PRODUCT_MATRIX", "WRITTEN SUCCESFULLY IN A SEPARATE THREAD" + index);
                    if (index == AppUtil.getNumberOfProductFiles(newSystemMatrix) - 1) {
                        Log.d("Product at" + index, productMatrix.getProducts().size() + "");
                    }
                    synchronized (productMatrices) {
                        productMatrices.addAll(productMatrix.getProducts());
                    }

                } catch (Exception ex) {
                    Log.e("Exception here Ser", ex.toString());
                    ex.printStackTrace();
                } finally {
                    // The decrement sits in finally so that a failed parse still lowers the count.
                    // Without it, holdUntilProductSerialized would poll forever.
                    synchronized (ProductsMatrixDownloader.this) {
                        totalRequestsForSerialization--;
                    }
                }
            }
        }).start();
    }

    /**
     * this method will read products from file
     *
     * @param index index of current block
     */
    private void readProductsFromFile(int index) throws Exception {
        Serializer serializer = new Persister(new AnnotationStrategy());
        String sourceXML = AppUtil.readXMLFromFile(AppUtil.getDirectoryInsideSite("ProductMatrixTemp"), "ProductMatrix" + index + ".txt");
        // An empty cache file is deleted before the throw. This run fails, and the next run
        // downloads that block again because the file is gone.
        if (TextUtils.isEmpty(sourceXML)) {
            File fileToDelete = new File(AppUtil.getDirectoryInsideSite("ProductMatrixTemp"), "ProductMatrix" + index + ".txt");
            fileToDelete.delete();
            throw new Exception("Serialization Issue");
        }
        logger.info("DownloadManager: before reading SystemMatrix");
        ProductMatrix productMatrix = serializer.read(ProductMatrix.class, sourceXML, false);
        synchronized (productMatrices) {
            productMatrices.addAll(productMatrix.getProducts());
        }
        // Requests garbage collection after each cached block is parsed.
        System.gc();
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.e("DOWNLOAD MANAGER", "*********************************************POST EXECUTE**************************************" + (productMatrices != null ? productMatrices.size() : 0));
        // The failure branch dismisses the dialog, shows a toast, and reports failure through
        // onResponse, which shows its own alert or toast. It then posts StartPing. When
        // productCountZeroInMatrix is set, an error falls through to the next branch instead.
        if (isError && !productCountZeroInMatrix) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            Toast.makeText(context, R.string.failed_download, Toast.LENGTH_SHORT).show();
            onResponse(false, false);
            EventBus.getDefault().post(new StartPing());
        } else if (newSystemMatrix != null) {
            logger.info("onPostExecute: going to download task template");
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Runs on the shared thread pool rather than the serial default executor used by plain
            // execute(). Its outcome comes back through onResponse.
            new ProductImagesDownloader(context, newSystemMatrix, this, showDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            EventBus.getDefault().post(new StartPing());
        }
    }

    /**
     * moves the downloaded files from the temp directory into the ProductMatrix directory
     */
    private void transferDataFromTemp() {
        EventBus.getDefault().post(new RefreshSystemMatrix());
        try {
            if (newSystemMatrix != null) {
                File file = new File(AppUtil.getActiveSiteDirectory() + "/ProductMatrixTemp");
                File[] folderList = null;
                if (file.exists()) {
                    if (file.listFiles() != null && file.listFiles().length > 0) {
                        folderList = file.listFiles();
                    }
                }
                // Each file is copied into ProductMatrix under the same name and then deleted, so
                // the temp folder ends up empty for deleteDirectory below.
                for (int i = 0; i < folderList.length; i++) {
                    AppUtil.copyFile(folderList[i], new File(AppUtil.getDirectoryInsideSite("ProductMatrix"), folderList[i].getName()));
                    folderList[i].delete();
                }
                deleteDirectory((new File(AppUtil.getActiveSiteDirectory() + "/ProductMatrixTemp")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * will delete the existing directory if exists
     *
     * @param directory directory to delete
     */
    private void deleteDirectory(File directory) {
        try {
            if (directory.exists()) {
                directory.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPingImageView() {
        EventBus.getDefault().post(new RefreshPingImage());
    }


    @Override
    public void onResponse(boolean isSuccess, boolean isCanceled) {
        // Failure without cancellation forwards the result first, then shows an alert when the
        // dialog mode is on and a toast otherwise. Cancellation dismisses the dialog and forwards.
        // Success publishes the products and moves the cached files before forwarding.
        if ((!isCanceled && !isSuccess)) {
            responseToDownloadTaskTemplate.onResponse(isSuccess, isCanceled);
            if (showDialog)
                AppUtil.showAlertBox(context, context.getString(R.string.add_parcel_error), context.getString(R.string.product_download_failed));
            else Toast.makeText(context, R.string.failed_download, Toast.LENGTH_SHORT).show();
        } else if (isCanceled) {
            if (progressDialog != null) {
                if (showDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            responseToDownloadTaskTemplate.onResponse(isSuccess, isCanceled);
        } else if (isSuccess) {
            AppUtil.products = productMatrices;
            // Old block files are removed before the move, so ProductMatrix holds only the blocks
            // of the current version.
            deleteExistingFilesFromProductMatrix();
            transferDataFromTemp();
            responseToDownloadTaskTemplate.onResponse(isSuccess, isCanceled);
        }
    }

    /**
     * this method will delete existing old files from productMatrix dir
     */
    private void deleteExistingFilesFromProductMatrix() {
        try {
            if (newSystemMatrix != null) {
                File file = new File(AppUtil.getActiveSiteDirectory() + "/ProductMatrix");
                File[] folderList = null;
                if (file.exists()) {
                    if (file.listFiles() != null && file.listFiles().length > 0) {
                        folderList = file.listFiles();
                    }
                }
                for (int i = 0; i < folderList.length; i++) {
                    folderList[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
