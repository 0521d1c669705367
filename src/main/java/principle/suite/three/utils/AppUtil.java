package principle.suite.three.utils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.GreenTickSave;
import principle.suite.three.R;
import principle.suite.three.activity.BaseActivity;
import principle.suite.three.activity.LoginActivity;
import principle.suite.three.activity.ScanBarCodeActivity;
import principle.suite.three.activity.SplashActivity;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.check.TemperatureRequired;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.dialogs.PhotoZoomDialog;
import principle.suite.three.exception_handling.StringToObjectException;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.fragments.FragmentSuspendItem;
import principle.suite.three.input.parsing.Tick;
import principle.suite.three.input.parsing.date_matrix.DateMatrix;
import principle.suite.three.input.parsing.order.Dispenser;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.input.parsing.order.OrderTrayMatrix;
import principle.suite.three.input.parsing.product_matrix.ProductMatrix;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.models.ActiveSchedule;
import principle.suite.three.models.ResumeTime;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.service.PingTimerService;
import principle.suite.three.taskgroup.ReaderWriter;

/**
 * This is an application wide shared class which handles the global context, user and server related information.
 * It also has some generic methods used in the entire suite.
 **/
public class AppUtil {

    public static final int DEFAULT_TIME_OUT = 20000;
    /**
     * Type codes for setOrderAndNonOrderparams: only E_TYPE_ORDER (1) turns isOrderType on;
     * E_TYPE_NOT_ORDER (0) and any other value turn it off.
     */
    public static final int E_TYPE_ORDER = 1;
    public static final int E_TYPE_NOT_ORDER = 0;
    /**
     * Log tag used by the default click listener that showAlertBox installs.
     */
    public static String TAG = "applied_principles";
    /**
     * Settings parsed by getSettingsFromString; its site list decides the active site and so every
     * site-relative directory. logout sets it to null, after which getActiveSiteDirectory fails
     * until settings are loaded again.
     */
    public static Settings configObj;
    /**
     * Replaced wholesale by readMetrix, and only when the chunking preference flag is set; its
     * product list is filled by readProductMetrix. Most lookups in this class (sub-locations,
     * fixed items, products, device settings, task groups) read it.
     */
    public static SystemMatrix systemMatrix = new SystemMatrix();
    /**
     * Staging list for products read by the parallel serializeProduct tasks; it is synchronized
     * because several background threads add to it at once. holdUntilProductSerialized copies it
     * into systemMatrix and then empties it, so between loads it should be empty.
     */
    public static List<Product> products = Collections.synchronizedList(new ArrayList<Product>());
    /**
     * Logged-in user; its id names the per-user suspended-item files and selects green ticks, so
     * methods that dereference it need a login first. logout sets it to null.
     */
    public static User activeUser;

    /**
     * Filled by readUserMatrix or readMetrix and written back by writeXMLtoUserMatrixFile;
     * updateActiveUser looks users up here.
     */
    public static UserMatrix userMatrix = new UserMatrix();
    public static int updatePingFrequency = 30;
    static Logger logger = LoggerFactory.getLogger(AppUtil.class);
    public static ImageView pingImageView;

    /* Global Task specific Attributes */
    public static String taskSubLocId;
    public static String taskFixedItemId;

    /**
     * Result of the most recent isNetworkAvailable call; nothing refreshes it between calls.
     */
    public static boolean isConnected = false;
    public static boolean isUploading = false;
    public static boolean isServiceRunning = false;
    public static int productIndexPSI;
    public static Product productPSI;
    public static String subLocationIDTSL;
    /**
     * Context stored by the constructor. getParentDirectory, readMetrix, addTick, getBuildNumber
     * and the OCR photo helpers read it, so those calls fail until an AppUtil has been
     * constructed.
     */
    private static Context context;
    /**
     * Product id that getUpdatedProductPSI searches for in systemMatrix.
     */
    public static String productIDPSI;
    public static int productTotalComponents;
    //List of suspend items
    public static SuspendedItems suspendedItems = new SuspendedItems();
    public static boolean isDownloading = false;
    public static ArrayList<ResumeTime> resumeTasksTime = new ArrayList<>();
    public static Activity pnoActivity;
    /**
     * Pending session-expiry timer; handleSessionExpiry cancels it before starting a new one, so
     * at most one expiry is scheduled through this field.
     */
    private static Timer timer;
    /**
     * Number of product reads started but not yet finished. readProductMetrix raises it before
     * each task starts, each task lowers it in its finally block, and holdUntilProductSerialized
     * keeps waiting only while it is above zero.
     */
    private static final AtomicInteger pendingProductReads = new AtomicInteger(0);

    public static int activityNumber = 0;
    /**
     * Set by checkDeviceClockOut before it compares clocks, so later calls skip the check while
     * the flag stays true.
     */
    public static boolean clockOutShown = false;
    /**
     * Item title handed to the next screen; showCustomDialog's OK handler sets it when a title is
     * given.
     */
    public static String itemTitle = null;
    public static boolean isBrokerActive = false;
    public static boolean isLoopedGroupTask = false;
    /**
     * Set by setOrderAndNonOrderparams from the type code.
     */
    public static boolean isOrderType = false;
    /**
     * Prefix that addTick joins to a tick id with '+' before looking the tick up in the cached
     * lists.
     */
    public static String entityTypeAndId;
    public static boolean isShowingAlert;
    public static boolean isSchedulingTaskStart = false;
    /**
     * Preferred window for the clock warning in checkDeviceClockOut; when null the context passed
     * in is used instead.
     */
    public static Context mainActicityContext;
    public static int orderProductIndex;
    /**
     * Cleared to null by every setOrderAndNonOrderparams call, whatever the type.
     */
    public static OrderMatrix orderMatrix;
    public static OrderTrayMatrix orderTrayMatrix;
    public static String ocrRunningEvent;
    public static TemperatureRequired tempOCRObj;
    private static boolean isClockOutPopedUp = false;
    public static String infraredScannerValue = "";
    public static int itemId = 0;
    public static ArrayList<Integer> productComponentActiveIndexes = new ArrayList<>();
    public static boolean nfcSupportAvailable = true;
    public static boolean siteChanged = false;
    /**
     * Job id shared by scheduleJob and cancel; scheduling again with the same id replaces the
     * pending job instead of adding a second one.
     */
    static int JobCode = 121;

    /**
     * Stores the context in the static field and then makes sure the log file exists; create()
     * needs the context already set because getParentDirectory reads it.
     */
    public AppUtil(Context gContext) {
        context = gContext;
        create();
    }

    public static Context getAppUtilAppContext() {

        return context;
    }

    /**
     * Makes sure <parent>/Log/log.txt exists. Any failure, including a null parent directory, is
     * printed and swallowed, so callers cannot tell from this call whether the file exists.
     */
    public static void create() {
        try {
            File logFile;

            File logDirectory = new File(getParentDirectory(), "Log");
            if (!logDirectory.exists()) {
                if (!logDirectory.mkdirs()) {
                    System.out.println("Log:created");
                }
            }
            logFile = new File(logDirectory, "log.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one line to <parent>/Log/log.txt, first creating the folder and file the same way
     * create() does; each call opens, writes and closes the file, so lines are on disk as soon as
     * it returns.
     */
    public static void appendLog(String text) {
        File logFile = null;
        try {
            File logDirectory = new File(getParentDirectory(), "Log");
            if (!logDirectory.exists()) {
                if (!logDirectory.mkdirs()) {
                    System.out.println("Log:created");
                }
            }
            logFile = new File(logDirectory, "log.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //true to set append to file flag
        try {
            // Append mode keeps earlier lines; newLine adds the platform line separator after the
            // text.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * It will return the main parent directory of the application where it can store data.
     *
     * @return                        Directory path
     * @throws PackageManager.NameNotFoundException
     */
    public static File getParentDirectory()
            throws PackageManager.NameNotFoundException {

        // Builds <dataDir>/AppliedPrinciples, or AppliedPrinciplesBeta when isBetaVersion is true;
        // File collapses the doubled separator caused by the leading slash. The lookup exception
        // is caught here, so despite the throws clause the method returns null instead, and a
        // caller passing that null to new File(parent, name) gets a path made of the name alone.
        File parentDirectoryPath = null;
        logger.info("getParentDirectory(): started");
        try {
            parentDirectoryPath = new File((context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir)
                    + File.separator + (isBetaVersion() ? "/AppliedPrinciplesBeta" : "/AppliedPrinciples"));
        } catch (PackageManager.NameNotFoundException e) {
            parentDirectoryPath = null;
            logger.error("exception in getParentDirectory: \n" + e);
        }
        logger.info("getParentDirectory(): finished");
        return parentDirectoryPath;
    }


    /**
     * It will show the simple alert message to user with custom title and message
     *
     * @param context     Activity context
     * @param messageCode Message to show
     */
    public static void showAlertBox(Context context, String title, String messageCode) {
        // Showing a dialog on a finishing activity can fail with a window error, so the request is
        // dropped instead.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            // Activity is not visible
            return;
        }
        // Delegates with a listener that only logs; pressing the button still closes the dialog.
        showAlertBox(context, title, messageCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i(TAG, "On click listerner");
            }
        });
    }

    public static void showAlertBox(Context context, String title, String messageCode, DialogInterface.OnClickListener
        onClickListener) {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            // Activity is not visible
            return;
        }
        // A single neutral button labelled with the platform 'yes' string; the back key also
        // cancels it because it is cancelable.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(messageCode)
                .setTitle(title).setCancelable(true).setNeutralButton(android.R.string.yes, onClickListener);
        alertDialog.show();
    }

    public static void showAlertBox(Context context, String title, String messageCode, DialogInterface.OnClickListener
        onPositive, DialogInterface.OnClickListener onNegative) {
        // Uses the default labels (defaultButt true).
        showAlertBox(context, title, messageCode, onPositive, onNegative, true);
    }

    /**
     * defaultButt chooses the labels: true gives the platform 'yes' on the positive button and the
     * app's settings string on the negative one, false gives the app's own yes and no strings.
     */
    public static void showAlertBox(Context context, String title, String messageCode, DialogInterface.OnClickListener
        onPositive, DialogInterface.OnClickListener onNegative, boolean defaultButt) {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            // Activity is not visible
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(messageCode)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(defaultButt ? android.R.string.yes : R.string.yes, onPositive)
                .setNegativeButton(context.getString(defaultButt ? R.string.settings : R.string.no), onNegative);
        alertDialog.show();
    }

    /**
     * Check if SD card present in the device
     *
     * @return True if SD card present
     */
    public static boolean isSdPresent() {
        // True only when external storage reports the mounted state; a read-only mount reports a
        // different state and gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get IMEI number of device.
     *
     * @param context Activity context
     * @return IMEI String
     */
    public static String getImei(Context context) {
        // Reading the device id needs the phone-state permission; the call is made without a
        // check, so a refusal by the platform reaches the caller as an exception.
        TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return m.getDeviceId();
    }

    /**
     * Check the details of devices
     *
     * @param context Activity context.
     * @return Details of device. Example: Android Samsung.
     */
    public static String getDeviceType(Context context) {
        // Joins the manufacturer, model and release from the Build constants as 'Android
        // <manufacturer> - <model> - <release>'.
        return "Android " + Build.MANUFACTURER + " - " + Build.MODEL + " - "
                + Build.VERSION.RELEASE;
    }

    /**
     * Check for Internet connectivity
     *
     * @param context Activity context
     * @return return true is connected to network, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Also stores the result in isConnected. A network that is only connecting already counts
        // as available, and no active network at all gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        return isConnected;
    }

    /**
     * Builds a SOAP 1.1 envelope set up for a .NET-style service: dotNet and implicitTypes on,
     * adornments off, with soapReq as the outgoing body.
     */
    public static final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject soapReq) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(soapReq);
        return envelope;
    }


    /**
     * Compare two date to check which one is greater.
     *
     * @param cdate First string date
     * @param ndate Second string date.
     * @return True is first date greater, else false.
     * @throws ParseException Parses string date into date.
     */
    public static boolean difference(String cdate, String ndate) throws ParseException {
        // Returns true only when cdate is strictly later than ndate, both in ddMMyyyyHHmmss; equal
        // times give false, and an ndate of '0' gives true without parsing. Parse errors and a
        // null ndate are caught and give false, so the declared ParseException never reaches the
        // caller. Example: a cdate one second after ndate gives true; the same string twice gives
        // false.
        boolean valueDiff = false;
        try {
            if (ndate.equalsIgnoreCase("0"))
            {
                valueDiff = true;
                return valueDiff;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
            Date CDATE = sdf.parse(cdate);
            Date Ndate = sdf.parse(ndate);
            if (CDATE.compareTo(Ndate) > 0) {
                valueDiff = true;
            } else if (CDATE.compareTo(Ndate) < 0) {
                valueDiff = false;
            } else if (CDATE.compareTo(Ndate) == 0) {
                valueDiff = false;
            }
        } catch (Exception e) {
            Log.e("AppUtil", "difference Exception: " + e.getMessage());
        }
        return valueDiff;
    }

    /**
     * Convert time to standard time format, in this yyyy-MM-dd'T'HH:mm:ssZZ
     *
     * @param datetime Date to be converted to readable format.
     * @return Readable date string.
     */
    public static String toDateTime(String datetime) {
        // Reads the input as a number, divides it by 1000 and uses the result as epoch
        // milliseconds, printed as yyyy-MM-dd'T'HH:mm:ssZZ in the default zone; an input of
        // 1000000 lands one second after the epoch. Non-numeric input is caught and gives an empty
        // string.
        String strDate = "";
        try {
            long datetimetmp = Long.parseLong(datetime);
            DateTime dateTime = new DateTime(datetimetmp / 1000);
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");
            strDate = dtfOut.print(dateTime);
            DateTime shiftDateTime = dtfOut.parseDateTime(strDate);
            System.out.println("DateTime:/ " + strDate);
        } catch (Exception e) {
            Log.e("AppUtil", "toDateTime Exception: " + e.getMessage());
        }

        return strDate;
    }

    /**
     * Read user matrix XML from local file.
     */
    public static UserMatrix readUserMatrix() {
        // Reads UserMatrix.txt from the active site folder; on success it also replaces the global
        // userMatrix, otherwise the global stays as it was and null is returned.
        UserMatrix matric = null;
        try {
            File sourceDirectory = getActiveSiteDirectory();
            logger.info("Offline mode : getParentDirectory ");
            String xmlData = readXMLFromFile(sourceDirectory, "UserMatrix.txt");
            // readXMLFromFile gives an empty string for a missing file, so a missing or empty
            // file, or one holding the text 'null', leaves the result null without touching the
            // global.
            if (xmlData != null && !xmlData.equals("") && !xmlData.equals("null")) {
                Serializer serializer = new Persister();
                StringReader reader = new StringReader(xmlData);
                logger.info("DownloadManager: before reading 'UserMatrix'");
                // Non-strict read: elements and attributes UserMatrix does not map are skipped
                // instead of failing the whole read.
                matric = serializer.read(UserMatrix.class, reader, false);
                AppUtil.userMatrix = matric;
            }
        } catch (Exception e) {
            logger.error("An error occurred in reading 'UserMatrix', " + e.getMessage(), e);
            e.printStackTrace();
        }
        return matric;
    }

    /**
     * Swaps activeUser for the entry with the same id (case ignored) from the current userMatrix,
     * so fields reloaded from the file take effect; with no match or no active user nothing
     * changes.
     */
    public static void updateActiveUser() {
        if (activeUser != null && (userMatrix != null && userMatrix.getUsers().size() > 0)) {
            for (User user : userMatrix.getUsers()) {
                if (user.getId().equalsIgnoreCase(activeUser.getId())) {
                    activeUser = user;
                    break;
                }
            }

        }
    }

    /**
     * Read XML file.
     *
     * @param directoryPath Directory where file located.
     * @param fileName      Name of file to read.
     * @return Data of file in string format not object.
     * @throws IOException
     */
    public static String readXMLFromFile(File directoryPath, String fileName)
            throws IOException {
        // Resolves the name inside the directory and hands the file to readXMLFromFile(File).
        logger.info("readXMLFromFile(): started. directoryPath: " + directoryPath + " fileName: " + fileName);
        File file = new File(directoryPath, fileName);
        return readXMLFromFile(file);
    }

    /**
     * Read file data.
     *
     * @param fileName Path of file to read.
     * @return Data of file in string format not object.
     * @throws IOException
     */
    public static String readXMLFromFile(File fileName) throws IOException {
        // Returns the whole file as text, or an empty string when it does not exist; bytes are
        // decoded with the default charset, which is UTF-8 on Android. Read errors propagate to
        // the caller, while a failure to close is only logged.
        String xmldata = new String();
        if (fileName.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileName);
                xmldata = new String(toByteArray(fis));
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    logger.error("readXMLFromFile(): IoException: \n" + e);
                }
            }
        }
        logger.debug("readXMLFromFile(): finished: Returned " + xmldata);
        return xmldata;
    }


    /**
     * Convert input stream to byte array.
     *
     * @param in Input Stream.
     * @return Byte array.
     * @throws IOException
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        // Starts the buffer at the stream's available() estimate or 32 bytes, whichever is larger;
        // it grows as copy writes more.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, in.available()));
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Copies until read returns -1 and returns the byte count; neither stream is closed here. A
     * 20000-byte file read in full chunks takes three reads of 8192, 8192 and 3616 bytes.
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        checkNotNull(from);
        checkNotNull(to);
        byte[] buf = createBuffer();
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /**
     * 8 KiB scratch buffer for copy; a new one is made per call.
     */
    static byte[] createBuffer() {
        return new byte[8192];
    }

    /**
     * Throws NullPointerException for null and otherwise returns the argument, so it can be used
     * inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Write TaskTemplate object in file.
     *
     * @param directoryPath Directory where file will save.
     * @param fileName      Name of file.
     * @param object        Task template object
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoFile(File directoryPath, String fileName,
                                      TaskTemplate object) throws XMLToFileWriteException {
        // Serializes a task template to the given file through commonFileWritingMethod.
        commonFileWritingMethod(directoryPath, fileName, object);
    }

    /**
     * Same write path for a finished task session.
     */
    public static void writeXMLtoFinalResult(File directoryPath, String fileName, TaskSession object) throws XMLToFileWriteException {
        commonFileWritingMethod(directoryPath, fileName, object);
    }

    /**
     * Write Settings object in file.
     *
     * @param directoryPath Directory where file will save.
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoAAPDAFile(File directoryPath) throws XMLToFileWriteException {
        // Writes the global configObj as APPDAConfig.txt in the given folder.
        commonFileWritingMethod(directoryPath, "APPDAConfig.txt", configObj);
    }

    /**
     * Write SystemMatrix object in file.
     *
     * @param directoryPath Directory where file will save.
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoSystemMatrixFile(File directoryPath) throws XMLToFileWriteException {
        // Writes the global systemMatrix to SystemMatrix.tmp; readMetrix reads <name>.txt, so this
        // is not the file it loads.
        commonFileWritingMethod(directoryPath, "SystemMatrix.tmp", systemMatrix);
    }

    /**
     * Write UserMatrix object in file.
     *
     * @param directoryPath Directory where file will save.
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoUserMatrixFile(File directoryPath) throws XMLToFileWriteException {
        // Writes the global userMatrix to UserMatrix.txt, the file readUserMatrix reads.
        commonFileWritingMethod(directoryPath, "UserMatrix.txt", userMatrix);
    }

    /**
     * Write DateMatrix object in file inside the active site directory.
     *
     * @param directoryPath Not used.
     * @param object        DateMatrix object.
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoDateMatrixFile(String directoryPath,
                                                DateMatrix object) throws XMLToFileWriteException {
        // The directoryPath argument is ignored; the file always goes to <active
        // site>/DateMatrix.txt. Every exception, the write exception included, is caught and
        // printed here, so callers never receive it.
        try {
            File directory = getActiveSiteDirectory();
            commonFileWritingMethod(directory, "DateMatrix.txt", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Write a task template into the TaskTemplates directory.
     *
     * @param directoryPath Name of the file
     * @param object        Task template object
     * @throws XMLToFileWriteException
     */
    public static void writeXMLtoTaskTemplateFile(String directoryPath,
                                                  TaskTemplate object) throws XMLToFileWriteException {
        // The directoryPath argument is used as the file name inside <active site>/TaskTemplates.
        commonFileWritingMethod(getDirectoryInsideSite("TaskTemplates"), directoryPath, object);
    }

    /**
     * @param directoryPath
     * @throws XMLToFileWriteException Write List of Suspended items in File.
     */
    public static void writeXMLToSuspendedFile(File directoryPath) throws XMLToFileWriteException {
        // Saves the global suspendedItems as <active user id>SuspendedItems.txt; a logged-in user
        // is required.
        commonFileWritingMethod(directoryPath, AppUtil.activeUser.getId() + "SuspendedItems.txt", suspendedItems);
    }

    public static void writeXMLToSuspendedFile(File directoryPath, String userId, SuspendedItems items) throws XMLToFileWriteException {
        // Same file name scheme for an explicit user id and list, for use without a logged-in
        // user.
        commonFileWritingMethod(directoryPath, userId + "SuspendedItems.txt", items);
    }

    public static void writeXMLToSuspendedFile(File directoryPath, SuspendedItems object) throws XMLToFileWriteException {
        // Writes to <active user id>SuspendedItems.zzz, the temporary file that
        // readTempSuspendedItems and checkIfSuspendTempItemFileExists look for.
        commonFileWritingMethod(directoryPath, AppUtil.activeUser.getId() + "SuspendedItems.zzz", object);
    }

    /**
     * common class for writing to file
     *
     * @param directoryPath
     * @param fileName
     * @param object
     * @throws XMLToFileWriteException
     */
    private static void commonFileWritingMethod(File directoryPath, String fileName,
                                                Object object) throws XMLToFileWriteException {
        // Every XML write in this class passes through here: a Persister with the annotation
        // strategy and a Format with indent 0 and an explicit UTF-8 prolog. On any failure the
        // partly written file is deleted and the cause rethrown as XMLToFileWriteException, so
        // readers never find a half-written file left by this method.
        logger.info("Writing XML data to " + fileName);
        Serializer serializer = new Persister(new AnnotationStrategy(), new Format(0, "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        try {
            File file = new File(directoryPath, fileName);
            // createNewFile only matters for a new file; serializing to it then replaces any
            // earlier content.
            if (!file.exists())
                file.createNewFile();
            serializer.write(object, file);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("XML to file writing exception " + e);
            deleteFile(directoryPath, fileName);
            throw new XMLToFileWriteException(e);
        }
        logger.info("Writing XML data to " + fileName + " finished");
    }

    /**
     * Delete specific folder
     *
     * @param dir Path of folder
     * @return True on success, false otherwise
     */
    public static boolean removeDirectory(File dir) {
        // Deletes a directory tree depth first. Null or a plain file gives false and a missing
        // path gives true; the first entry that fails to delete stops the walk and returns false,
        // leaving the tree partly removed.
        if (dir == null)
            return false;
        // Check its existence
        if (!dir.exists())
            return true;
        // If its not a directory return false
        if (!dir.isDirectory())
            return false;

        String[] list = dir.list();

        // File.list() may return null
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(dir, list[i]);

                if (entry.isDirectory()) {
                    if (!removeDirectory(entry))
                        return false;
                } else {
                    if (!entry.delete())
                        return false;
                }
            }
        }

        // The folder itself goes last, because a non-empty directory cannot be deleted.
        return dir.delete();
    }

    /**
     * Delete specific file from path
     *
     * @param path     path of file.
     * @param fileName Name of file.
     */
    public static void deleteFile(File path, String fileName) {
        // Deletes <path>/<fileName> if present; a missing file or a failed delete is not reported,
        // and the 'File Deleted' line is logged either way.
        logger.info("Deleting file: " + fileName);
        if (new File(path, fileName).exists())
            new File(path, fileName).delete();
        logger.info("File Deleted: " + fileName);
    }

    public static void deleteFile(String path) throws Exception {
        logger.info("Deleting file: " + path);
        if (new File(path, path).exists())
            new File(path, path).delete();
        logger.info("File Deleted: " + path);
    }

    /**
     * Converting string data to Settings object.
     *
     * @param data Data to be converted in string
     * @throws StringToObjectException
     */
    public static void getSettingsFromString(String data)
            throws StringToObjectException {
        // Parses settings XML into configObj, replacing it only on success; on failure the
        // previous configObj stays and StringToObjectException is thrown.
        logger.info("getSettingsFromString(String data): converting string to AppUtil.configObj: started");
        Serializer ser = new Persister(new AnnotationStrategy());
        StringReader reader = new StringReader(data);
        try {
            AppUtil.configObj = ser.read(Settings.class, reader, false);
        } catch (Exception e) {
            logger.error("String to object conversion exception " + e);
            throw new StringToObjectException(e);
        }
        logger.info("getSettingsFromString(String data): converting string to AppUtil.configObj: finished");
    }


    /**
     * It will create the folder at given path with given name.
     *
     * @param folderPath Path where folder will generate.
     * @param folderName Name of folder to create.
     * @return True if folder created
     * @throws Exception
     */
    public static boolean createFolder(File folderPath, String folderName)
            throws Exception {
        // Returns true only when this call created the folder; an existing folder also gives
        // false, so false does not mean the folder is missing. Exceptions are logged and give
        // false.
        try {
            logger.info("Creating folder: folderpath: " + folderPath + " folderName " + folderName);
            File file = new File(folderPath, folderName);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    logger.info("Creating folder: folder created: true");
                    return true;
                }
            }
        } catch (Exception e) {
            logger.error("Exception while creating folder \n" + e);
        }
        logger.info("Creating folder: folder created: false");
        return false;
    }


    /**
     * Same as createFolder(File, String) for a full path.
     */
    public static boolean createFolder(File folderPath)
            throws Exception {
        try {
            logger.info("Creating folder: folderpath: " + folderPath);
            File file = folderPath;
            if (!file.exists()) {
                if (file.mkdirs()) {
                    logger.info("Creating folder: folder created: true");
                    return true;
                }
            }
        } catch (Exception e) {
            logger.error("Exception while creating folder \n" + e);
        }
        logger.info("Creating folder: folder created: false");
        return false;
    }

    /**
     * @param folderPath
     * @param folderNewName
     * @param folderOldName
     * @throws Exception non
     */
    public static void renameFolder(File folderPath, String folderNewName, String folderOldName)
            throws Exception {
        // Renames <path>/<old> to <path>/<new> when old exists; a missing folder or a failed
        // rename is not reported, and the log says renamed either way.
        try {
            logger.info("Renaming folder: folderpath: " + folderPath + " folderOldName " + folderOldName + " folderNewName " + folderNewName);
            File FolderOld = new File(folderPath, folderOldName);
            if (FolderOld.exists()) {
                File FolderNew = new File(folderPath, folderNewName);
                FolderOld.renameTo(FolderNew);
            }
        } catch (Exception e) {
            logger.error("Exception while renaming folder \n" + e);
        }
        logger.info("Renaming folder: folder renamed");
    }


    /**
     * Fetches the Active Entity/Site from the configObj.
     *
     * @return A Site Object
     */
    public static Site getActiveSite() {
        // Returns the first site with isActive set, or null when configObj or its site list is
        // missing or no site is active.
        logger.info("getActiveSite(): started");
        Site site = null;
        if (configObj != null && configObj.getSites() != null) {
            for (Site c : AppUtil.configObj.getSites()) {
                if (c.isActive()) {
                    site = c;
                    break;
                }
            }
        }
        logger.info("getActiveSite(): finished. Returned  " + site);
        return site;
    }


    /**
     * Get directory of active site from memory.
     *
     * @return Active site direct0ry
     * @throws Exception
     */
    public static File getActiveSiteDirectory()
            throws Exception {
        // Resolves <parent>/<active site name> and creates it when missing. Needs configObj with
        // an active site: otherwise getActiveSite returns null and reading the name throws
        // NullPointerException, which callers catch as a general Exception.
        logger.info("getActiveSiteDirectory(): started");
        File parentDirectoryPath = getParentDirectory();
        String activeSiteName = getActiveSite().getSiteName();
        File activeSiteDirectory = new File(parentDirectoryPath, activeSiteName);
        if (!activeSiteDirectory.exists()) {
            logger.info("getActiveSiteDirectory(): activeSiteDirectoryFound");
            activeSiteDirectory.mkdirs();
        }
        logger.info("getActiveSiteDirectory(): finished. Returned: " + activeSiteDirectory);
        return activeSiteDirectory;
    }


    /**
     * @return taskSessionDirectory of the active site, created if missing.
     * @throws Exception nothing
     */
    public static File getTaskSessionDirectory()
            throws Exception {
        // Resolves <active site>/TaskSessions, creating it when missing; a failed creation is only
        // logged and the path is returned anyway. Errors from getActiveSiteDirectory are thrown to
        // the caller.
        logger.info("getTaskSessionDirectory(): started");
        File activeSiteDirectory = getActiveSiteDirectory();
        File taskSessionDirectory;
        taskSessionDirectory = new File(activeSiteDirectory, "TaskSessions");
        try {
            if (taskSessionDirectory.exists()) {
                logger.info("getTaskSessionDirectory(): taskSessionDirectoryFound");
            } else {
                createFolder(activeSiteDirectory, "TaskSessions");
                logger.info("getTaskSessionDirectory(): taskSessionDirectory created");
            }
            logger.info("getTaskSessionDirectory(): finished. Returned: " + activeSiteDirectory);
        } catch (Exception e) {
            logger.error("getTaskSessionDirectory(): Exception\n" + e);
        }
        logger.info("getTaskSessionDirectory(): finished. Returned: " + taskSessionDirectory);
        return taskSessionDirectory;
    }


    /**
     * get either Queue/Current Directory.
     *
     * @param directoryName Name of directory. Queue/Current.
     * @return Queue or Current directory with path.
     */
    public static File getDirectoryInsideTaskSession(String directoryName) {
        // Accepts only 'Current' or 'Queue' under TaskSessions. Any other name throws
        // NameNotFoundException just to reach the catch block, so unknown names and any lookup
        // failure both give null.
        logger.info("getDirectoryInsideTaskSession(): started");
        File directory = null;
        try {
            if (directoryName.equals("Current") || directoryName.equals("Queue"))
                directory = commonGettingDirectoryMethod(getTaskSessionDirectory(), directoryName);
            else
                throw new PackageManager.NameNotFoundException();
        } catch (Exception e) {
            logger.error("getDirectoryInsideTaskSession(): Exception\n" + e);
        }
        logger.info("getDirectoryInsideTaskSession(): Finished. Returned: " + directory);
        return directory;
    }


    /**
     * get either TaskTemplates/TaskSessions/TaskImages Directory.
     *
     * @param directoryName Name of directory. TaskTemplates/TaskSessions/TaskImages.
     * @return TaskTemplates or TaskSessions or TaskImages directory with path.
     */
    public static File getDirectoryInsideSite(String directoryName) {
        // Accepts only the six listed folder names under the active site and creates the folder on
        // first use; any other name, a missing active site or another failure gives null.
        logger.info("getQueueOrCurrentDirectory(): started");
        File directory = null;
        try {
            if (directoryName.equals("TaskImages") || directoryName.equals("TaskSessions") ||
                    directoryName.equals("TaskTemplates") || directoryName.equals("ProductImages")
                    || directoryName.equals("ProductMatrix") || directoryName.equals("ProductMatrixTemp"))
                directory = commonGettingDirectoryMethod(getActiveSiteDirectory(), directoryName);
            else
                throw new PackageManager.NameNotFoundException();
        } catch (Exception e) {
            logger.error("getDirectoryInsideTaskSession: Exception\n" + e);
        }
        logger.info("getQueueOrCurrentDirectory(): Finished. Returned: " + directory);
        return directory;
    }


    /**
     * A helping method which check the existence of the directory, if not existed then a new
     * folder will be created and directory return.
     *
     * @param perentDirectoryPath Parent directory
     * @param directoryPath       Directory path
     * @return Directory
     */
    public static File commonGettingDirectoryMethod(File perentDirectoryPath, String directoryPath) {
        // Returns <parent>/<name>, creating it when absent; the path comes back even if creation
        // failed, so callers cannot assume the folder exists.
        logger.info("commonGettingDirectoryMethod(): started");
        File directory;
        directory = new File(perentDirectoryPath, directoryPath);
        try {
            if (directory.exists()) {
                logger.info("commonGettingDirectoryMethod(): " + directory + " found");
            } else {
                createFolder(perentDirectoryPath, directoryPath);
                logger.info("commonGettingDirectoryMethod(): " + directory + " created");
            }
        } catch (Exception e) {
            logger.error("commonGettingDirectoryMethod(): Exception\n" + e);
        }
        logger.info("commonGettingDirectoryMethod: finished. Returned: " + directory);
        return directory;

    }

    /**
     * True when <parent>/<name> exists, false otherwise; exceptions such as a denied access check
     * are logged and give false.
     */
    public static boolean doFileExists(File perentDirectoryPath, String filePath) {
        File file = new File(perentDirectoryPath, filePath);
        try {
            if (file.exists()) {
                logger.info("doFileExists(): " + file + " found");
                return true;
            } else {
                logger.info("doFileExists(): " + file + " not found");
                return false;
            }
        } catch (Exception e) {
            logger.error("doFileExists(): Exception\n" + e);
        }
        logger.info("doFileExists: finished. Returned: " + file);
        return false;
    }


    /**
     * Copies src over dst in one transfer between file channels; opening dst for output truncates
     * any earlier content, and both channels are closed in finally. A missing src throws
     * FileNotFoundException after dst has already been created.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }


    /**
     * A common method for the writing data in file
     *
     * @param data     content to be written as String
     * @param fileName Name of file
     */
    public static void writeStringToFile(String data, String fileName) {
        // Appends data to <active site>/TaskTemplates/<fileName>; repeated calls add to the text
        // instead of replacing it, and errors are only printed.
        try {
            File directoryPathfile;
            directoryPathfile = getDirectoryInsideSite("TaskTemplates");
            File file = new File(directoryPathfile, fileName);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(data);
            writer.close();
        } catch (Exception err) {
            err.printStackTrace();
        }

    }


    /**
     * Fetches the sublocation name for the given sublocation id.
     *
     * @param sublocationId Sublocation id as String
     * @return Sublocation name as string.
     */
    public static String getLocation(String sublocationId) {
        // Scans every sub-location without stopping at a match, so with repeated ids the last
        // one's name wins; no match gives null.
        String locationName = null;
        if (systemMatrix.getSubLocations().size() > 0) {
            for (SubLocation location : systemMatrix.getSubLocations()) {
                if (location.getId().equals(sublocationId)) {
                    locationName = location.getSubLocationName();
                }
            }
        }
        return locationName;
    }

    /**
     * Checks whether the given resume time (seconds ignored) has been reached.
     *
     * @param resumedTime Resume Time as string
     * @return True is time out
     */

    public static boolean isTimeOut(String resumedTime) {
        // The current time is formatted and parsed back in the same pattern to drop its
        // milliseconds, and the resume time has its seconds zeroed; the result is true once now is
        // at or after that minute. Example: a resume time of 10:15:40 counts as 10:15:00, so true
        // is returned from 10:15:00 on. An unparseable string gives false.
        boolean isTimeOut = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
            Date currentTime = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date resumeTime = sdf.parse(resumedTime);
            resumeTime.setSeconds(0);
            Log.e("AlarmService", "Resume Date: " + resumedTime);
            if (currentTime.compareTo(resumeTime) == 0) {
                isTimeOut = true;
            } else if (currentTime.compareTo(resumeTime) > 0) {
                isTimeOut = true;
            } else if (currentTime.compareTo(resumeTime) < 0) {
                isTimeOut = false;
            }
        } catch (Exception e) {
            Log.e("AlarmService", "matchTaskTime Exception: " + e.getMessage());
        }
        return isTimeOut;
    }

    /**
     * Same check in dd/MM/yyyy kk:mm:ss with the UK locale, keeping seconds: true when the current
     * time is at or past the given time, false when earlier or unparseable. kk counts hours from 1
     * to 24, so the input must follow that same pattern.
     */
    public static boolean isTimeOutForOrder(String resumedTime) {
        boolean isTimeOut = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss", Locale.UK);
            Date currentTime = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            Date resumeTime = sdf.parse(resumedTime);
            Log.e("OrderExpire", "Resume Date: " + resumedTime);
            if (currentTime.compareTo(resumeTime) == 0) {
                isTimeOut = true;
            } else if (currentTime.compareTo(resumeTime) > 0) {
                isTimeOut = true;
            } else if (currentTime.compareTo(resumeTime) < 0) {
                isTimeOut = false;
            }
        } catch (Exception e) {
            Log.e("OrderExpire", "matchTaskTime Exception: " + e.getMessage());
        }
        return isTimeOut;
    }

    /* THis function is used to display a custom alert dialog for:
    * Mandatory "yes" tick where answer is other than "yes" and there are not follow up advance level ticks
    * Incomplete task -> Advance level not completed and there are not follow up advance level ticks
    *
    * */
    public static void showMandatoryAnswerOrIncompleteAdvanceLevelDialog(String title,
                                                                         String description,
                                                                         Context context, int alertType) {
        // Shows the app's custom alert with an OK handler that does nothing; touching outside does
        // not close it.
        CustomAlert customAlert = new CustomAlert(context, new CustomAlertListener() {
            @Override
            public void onOk() {

            }
        }, title, description, alertType);
        customAlert.setCanceledOnTouchOutside(false);
        customAlert.show();
    }

    /**
     * Recursively delete everything in dir.
     *
     * @param directory Directory path
     */
    public static boolean deleteDirectory(File directory) {
        // Deletes a file, or a directory with everything under it, depth first, stopping at the
        // first failure. Unlike removeDirectory, a missing path gives false, since delete() on a
        // missing file returns false.
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!deleteDirectory(files[i])) {
                    return false;
                }
            }
        }

        return directory.delete();
    }

    /**
     * Get current date as string.
     *
     * @return Date in readable form.
     */
    public static String getCurrentDate() {
        // Formats now as dd-MMM-yyyy HH:mm:ss with English month abbreviations, the pattern
        // isTimeOut and getResumeDate use, so their strings can be compared.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        return dateformat.format(calendar.getTime());
    }

    /**
     * @return UID
     */
    public static String getUID() {
        // Random (version 4) UUID in its 36-character text form.
        UUID TaskUUID;
        TaskUUID = UUID.randomUUID();
        return TaskUUID.toString();
    }


    /**
     * Used to read system matrix from local file.
     */

    public static void readMetrix(String name) {
        // Reads <active site>/<name>.txt. For 'SystemMatrix' the global is replaced only when the
        // IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED preference is true; for 'UserMatrix' always;
        // any other name reads the file but assigns nothing. A missing file leaves the globals
        // untouched, and errors are only logged.
        try {
            logger.info("DownloadManager: before reading system Matrix ");
            File systemMatrixFile = new File(getActiveSiteDirectory(), name + ".txt");
            if (systemMatrixFile.exists()) {
                String xmldata = readXMLFromFile(getActiveSiteDirectory(), name + ".txt");
                Serializer serializer = new Persister(new AnnotationStrategy());
                StringReader reader = new StringReader(xmldata);
                if (name.equals("SystemMatrix")) {
                    try {
                        // The flag gates only this case: when it is false the file is still read
                        // and parsed into the reader, but systemMatrix keeps its current contents.
                        if (Utils.getBooleanFromPref(context, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED")) {
                            systemMatrix = serializer.read(SystemMatrix.class, reader, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("UserMatrix")) {
                    userMatrix = serializer.read(UserMatrix.class, reader, false);
                }
            }
        } catch (Exception e) {
            logger.error("DownloadManager: error reading Matrix ");
        }
    }

    /**
     * Starts one background read per existing ProductMatrix{i}.txt file and then blocks the caller
     * until every product has arrived or every started read has finished. It should not be called
     * on the UI thread.
     */
    public static void readProductMetrix() {

        logger.info("DownloadManager: before reading system Matrix ");
        Serializer serializer;
        // File count comes from getNumberOfProductFiles. Missing files are skipped, and
        // holdUntilProductSerialized stops waiting once all started reads have finished.
        for (int i = 0; i < getNumberOfProductFiles(systemMatrix); i++) {
            // File i holds one block of products. With a products count of 250 and a block limit
            // of 100, getNumberOfProductFiles gives 3, so ProductMatrix0.txt to ProductMatrix2.txt
            // are tried; the loop condition recomputes that count on every pass.
            File systemMatrixFile = new File(getDirectoryInsideSite("ProductMatrix"), "ProductMatrix" + i + ".txt");
            if (systemMatrixFile.exists()) {
                serializer = new Persister(new AnnotationStrategy());
                // Counted before the task starts, so holdUntilProductSerialized cannot see zero
                // while a read is still queued.
                pendingProductReads.incrementAndGet();
                try {
                    serializeProduct(i);
                } catch (Exception e) {
                    // serializeProduct only throws when the task could not be started, in which
                    // case its finally block never runs, so the count is lowered here to stay
                    // balanced.
                    pendingProductReads.decrementAndGet();
                    Log.e("File Reading error", " At point 1");
                    logger.error("DownloadManager: error reading Matrix ");
                }
                // systemMatrix still holds its previous product list at this point; the new one is
                // set only when the wait below ends.
                Log.e("Products Read", "****INSIDELOOP****" + systemMatrix.getProducts().size());
            }
        }
        // Blocks this thread, sleeping a second at a time, until the background reads are done;
        // the UI thread must not call this.
        holdUntilProductSerialized();
    }

    /*
        The function will wait, untill the product_serialize is complete.
     */
    private static void holdUntilProductSerialized() {
        // Waits while both hold: the staged products do not yet match the expected count, and some
        // reads are still running. Either side ending stops the wait, so a missing or unreadable
        // file cannot make it wait forever. Example: expecting 250 with 200 staged and one read
        // pending, it sleeps; once that read adds 50 it moves on. Each second of waiting adds one
        // recursive call.
        Log.e("Thread", "**********INSIDE PRODCUCT SERIALIASDKLJ CHECK");
        if (systemMatrix != null && products.size() != Integer.parseInt(systemMatrix.getProductsCount())
                && pendingProductReads.get() > 0) {
            try {
                Log.e("Thread", " BEFORE SLEEP " + products.size());
                Thread.sleep(1000);
                Log.e("Thread", " AFTER SLEEP " + products.size());
                holdUntilProductSerialized();
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the method returns without moving the staged
                // products into systemMatrix or clearing them.
                e.printStackTrace();
            }
        } else {
            // Copies into a new list because the shared staging list is cleared next and reused by
            // the next load.
            systemMatrix.setProducts(new ArrayList<Product>(products));
            products.clear();
            Log.e("Thread", "COMPLETED");
        }
    }

    /*
        It will create multithread which will handle the serialization of the product.
     */
    private static void serializeProduct(final int index) throws Exception {

        // Runs on the thread pool executor so the files are parsed in parallel; plain execute
        // would queue them one after another on the serial executor. The finally block lowers
        // pendingProductReads whether the parse succeeds or fails.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Serializer serializer = new Persister(new AnnotationStrategy());
                    // Each task reads only its own file by index, so tasks share nothing but the
                    // staging list and the counter.
                    String xmlData = readXMLFromFile(getDirectoryInsideSite("ProductMatrix"), "ProductMatrix" + index + ".txt");
                    // Non-strict read, so elements in a product file that ProductMatrix does not
                    // map are skipped.
                    ProductMatrix productMatrix = serializer.read(ProductMatrix.class, new StringReader(xmlData), false);

                    try {
                        // addAll on the synchronized list runs under its lock, so one file's
                        // products go in together even while other tasks add theirs.
                        products.addAll(productMatrix.getProducts());
                        Log.e("Product Serialized", "Total Products Serialized " + products.size() + " AT INDEX " + index + " and products serialized " + products.size());
                    } catch (Exception e) {
                        Log.e("File Reading error", " At point 2");
                        e.printStackTrace();
                    }

                    Log.e("Products Read", "********" + systemMatrix.getProducts().size());
                    // Asks the runtime to collect garbage after each file; the VM may ignore the
                    // request.
                    System.gc();
                } catch (Exception e) {
                    Log.e("File Reading error", " At point 1");
                    e.printStackTrace();
                } finally {
                    pendingProductReads.decrementAndGet();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Common method to write data to txt file.
     *
     * @param directoryPathfile Directory of the file
     * @param fileName          Name of file to be write
     * @param data              Content to be written
     * @throws IOException
     */

    public static void writeToFile(File directoryPathfile, String fileName, String data)
            throws IOException {

        // Writes data to <dir>/<fileName>, replacing earlier content since append is false. Open
        // and write errors are only printed; an error while closing is thrown.
        File file = new File(directoryPathfile, fileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(data);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) writer.close();
        }
    }


    /**
     * _______________________________________________________________________________________________________________
     * SUSPEND ITEMS FUNCTIONS
     * _______________________________________________________________________________________________________________
     */

    /**
     * Common method for getting Tasks and Groups directories inside Queue
     *
     * @param directoryName
     * @return File directory
     */
    public static File getDirectoryInsideQueue(String directoryName) {
        // Accepts only 'Tasks' or 'Groups' under the Queue folder and creates the folder on first
        // use; other names or failures give null.
        logger.info("getDirectoryInsideQueue(): started");
        File directory = null;
        try {
            if (directoryName.equals("Tasks") || directoryName.equals("Groups"))
                directory = commonGettingDirectoryMethod(getQueueDirectory(), directoryName);
            else
                throw new PackageManager.NameNotFoundException();
        } catch (Exception e) {
            logger.error("getDirectoryInsideQueue(): Exception\n" + e);
        }
        logger.info("getDirectoryInsideQueue(): Finished. Returned: " + directory);
        return directory;
    }

    /**
     * get Queue Directory for the Active Site.
     *
     * @return Queue Directory.
     */
    public static File getQueueDirectory() {
        // Resolves TaskSessions/Queue, creating it when missing. A failure while resolving
        // TaskSessions leaves the result null; a failed creation is only logged and the path is
        // still returned.
        logger.info("getQueueDirectory(): started");
        File taskSessionDirectory = null;
        File queueDirectory = null;

        try {
            taskSessionDirectory = getTaskSessionDirectory();

            queueDirectory = new File(taskSessionDirectory, "Queue");

            if (queueDirectory.exists()) {
                logger.info("getQueueDirectory(): taskSessionDirectoryFound");
            } else {
                createFolder(taskSessionDirectory, "Queue");
                logger.info("getQueueDirectory(): taskSessionDirectory created");
            }
            logger.info("getQueueDirectory(): finished. Returned: " + taskSessionDirectory);
        } catch (Exception e) {
            logger.error("getQueueDirectory(): Exception\n" + e);
        }
        logger.info("getQueueDirectory(): finished. Returned: " + queueDirectory);
        return queueDirectory;
    }

    /**
     * Check if suspended file exists or not for active user.
     *
     * @return True file exists false otherwise.
     */
    public static boolean checkIfSuspendItemsFileExists() {
        // Checks <active site>/TaskSessions/<active user id>SuspendedItems.txt; a logged-in user
        // is required.
        File suspendedFile = new File(getDirectoryInsideSite("TaskSessions"), activeUser.getId() + "SuspendedItems.txt");
        if (suspendedFile.exists())
            return true;
        else
            return false;
    }

    /**
     * Same check for an explicit user id.
     */
    public static boolean isSuspendedFileExists(String userId) {
        File suspendedFile = new File(getDirectoryInsideSite("TaskSessions"), userId + "SuspendedItems.txt");
        if (suspendedFile.exists())
            return true;
        else
            return false;
    }

    /**
     * Checks the temporary .zzz suspended file of the given user.
     */
    public static boolean isTempSuspendedFileExists(String userId) {
        File suspendedFile = new File(getDirectoryInsideSite("TaskSessions"), userId + "SuspendedItems.zzz");
        return suspendedFile.exists();
    }

    /**
     * Check if temporary suspended file exists or not for active user.
     *
     * @return True file exists false otherwise.
     */
    public static boolean checkIfSuspendTempItemFileExists() {
        // Checks the temporary .zzz suspended file of the logged-in user.
        File suspendedFile = new File(getDirectoryInsideSite("TaskSessions"), activeUser.getId() + "SuspendedItems.zzz");
        if (suspendedFile.exists())
            return true;
        else
            return false;
    }

    /**
     * This method will read the suspended items from the xml, and filter out all the item which is not of the current user.
     * IT will update the public static suspeneded item list object with the local one.
     */
    public static void readSuspendedItems() {
        // Loads the active user's SuspendedItems.txt and keeps only sessions whose user field
        // equals the active user id. The default Persister reads strictly, so an element the
        // classes do not map fails the read; a missing or unreadable file is printed and the
        // global keeps its previous list.
        try {
            Serializer serializer = new Persister();

            // The global holds the unfiltered list only until the filtered one replaces it a few
            // lines below.
            AppUtil.suspendedItems = serializer.read(SuspendedItems.class,
                    new File(AppUtil.getDirectoryInsideSite("TaskSessions"),
                            AppUtil.activeUser.getId() + "SuspendedItems.txt"));

            SuspendedItems currentUserSuspendedItems = new SuspendedItems();

            for (principle.suite.three.output.parsing.suspend.TaskSession session : AppUtil.suspendedItems.getTaskSessions()) {
                Log.d("Rowan", "isTimerOut: " + session.isTimeOut());
                // Exact comparison, unlike the case-ignoring id checks elsewhere in this class.
                if (session.getUser().equals(AppUtil.activeUser.getId())) {
                    currentUserSuspendedItems.getTaskSessions().add(session);
                }
            }

            AppUtil.suspendedItems = currentUserSuspendedItems;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads a task group and, when asked, moves its file to the session path built from the
     * group's uid, without checking the rename result. If reading fails and needToLoogAgain is
     * true, it retries once on the .tmp copy with the flag off, so at most one fallback happens;
     * every '.txt' in the path becomes '.tmp', so 'g.txt' turns into 'g.tmp'. Null when both reads
     * fail.
     */
    public static TaskGroup readTaskGroup(String path, boolean needToRename, boolean needToLoogAgain) {
        TaskGroup group = null;
        try {
            File file = new File(path);
            Persister persister = new Persister();
            // Strict read by the default Persister: an element TaskGroup does not map makes the
            // read fail and sends control to the fallback.
            group = persister.read(TaskGroup.class, file);
            if (needToRename) {
                File newFile = ReaderWriter.getGroupSessionPath(group.getSessionInfo().getUid());
                boolean b = file.renameTo(newFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to the .tmp copy
            if (needToLoogAgain)
                group = readTaskGroup(path.replace(".txt", ".tmp"), needToRename, false);
        }
        return group;
    }


    /**
     * Reads <userName>SuspendedItems.txt from TaskSessions; any failure gives an empty list
     * instead of null.
     */
    public static SuspendedItems readExpiredSuspendedItems(String userName) {
        SuspendedItems expiredSuspendedItems = new SuspendedItems();
        try {
            Serializer serializer = new Persister();
            expiredSuspendedItems = serializer.read(SuspendedItems.class, new File(getDirectoryInsideSite("TaskSessions"), userName + "SuspendedItems.txt"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiredSuspendedItems;
    }

    /**
     * Reads Current/<uid>/Suspended.txt; null on any failure.
     */
    public static SuspendTask readExpiredSuspendedTask(String uid) {
        SuspendTask expiredSuspendedItems = null;
        try {
            Serializer serializer = new Persister();
            expiredSuspendedItems = serializer.read(SuspendTask.class, new File(getDirectoryInsideTaskSession("Current"), uid + "/Suspended.txt"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiredSuspendedItems;
    }

    /**
     * this task sessions contains only one task session it will read that and return
     *
     * @return
     */
    public static principle.suite.three.output.parsing.suspend.TaskSession readTempSuspendedItems() {
        // Returns the first session in the active user's .zzz file; a missing file, a read error
        // or an empty list gives null, the empty case through an index error caught below.
        SuspendedItems expiredSuspendedItems = new SuspendedItems();
        try {
            Serializer serializer = new Persister();
            expiredSuspendedItems = serializer.read(SuspendedItems.class, new File(getDirectoryInsideSite("TaskSessions"), activeUser.getId() + "SuspendedItems.zzz"));
            if (expiredSuspendedItems != null && expiredSuspendedItems.getTaskSessions() != null) {
                return expiredSuspendedItems.getTaskSessions().get(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * this task sessions contains only one task session it will read that and return
     *
     * @return
     */
    public static principle.suite.three.output.parsing.suspend.TaskSession readTempSuspendedItems(String activeUser) {
        // The parameter named activeUser is a user id string and hides the static field inside
        // this method; otherwise it behaves like readTempSuspendedItems().
        SuspendedItems expiredSuspendedItems = new SuspendedItems();
        try {
            Serializer serializer = new Persister();
            expiredSuspendedItems = serializer.read(SuspendedItems.class, new File(getDirectoryInsideSite("TaskSessions"), activeUser + "SuspendedItems.zzz"));
            if (expiredSuspendedItems != null && expiredSuspendedItems.getTaskSessions() != null) {
                return expiredSuspendedItems.getTaskSessions().get(0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a suspended task from the given file path.
     *
     * @return
     */
    public static SuspendTask readTempSuspendedTask(String path) {
        // Reads a SuspendTask from the given path; null on failure.
        SuspendTask suspendTask = null;
        try {
            Serializer serializer = new Persister();
            suspendTask = serializer.read(SuspendTask.class, new File(path));
            if (suspendTask != null) {
                return suspendTask;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get a directory inside the Current directory.
     *
     * @param directoryName Name of directory.
     * @return Directory with path.
     */
    public static File getDirectoryInsideCurrent(String directoryName) {

        // Builds Current/<name> without creating it; if Current cannot be resolved the parent is
        // null and the result is the bare name.
        File directory = null;
        File temp = getDirectoryInsideTaskSession("Current");
        directory = new File(temp, directoryName);
        return directory;
    }

    /**
     * Drops a suspended session whose task already ran. The uid is the argument with every '.txt'
     * removed, so 'abc.txt' becomes 'abc'. A folder of that name under Current loses its
     * Suspended.txt, then the session with that uid leaves suspendedItems and the list is written
     * back to disk. An empty list returns at once.
     */
    public static void updateIfSuspendItemExecuted(String tuid) {

        //Used when resumed item is already executed, though its name still in SuspendedItems.txt
        if (suspendedItems.getTaskSessions().size() <= 0) {
            return;
        } else {
            File temp = getDirectoryInsideTaskSession("Current");
            String uid = tuid.replace(".txt", "");
            // Names of the entries directly under Current; the session folder must be named
            // exactly as its uid to be found.
            String[] items = temp.list();
            boolean fileFound = false;
            for (String value : items) {

                if (value.equals(uid)) {
                    fileFound = true;
                    break;
                }
            }

            // If the folder vanished between the listing and this check, the method returns and
            // the session stays in the list.
            if (fileFound) {
                File sResumedTask = new File(getDirectoryInsideTaskSession("Current"), uid);
                if (sResumedTask.exists()) {

                    File sFile = new File(sResumedTask, "Suspended.txt");

                    if (sFile.exists()) {
                        sFile.delete();
                    }
                } else {
                    return;
                }
            }

            for (principle.suite.three.output.parsing.suspend.TaskSession session : suspendedItems.getTaskSessions()) {
                if (session.getUid().equals(uid)) {
                    // Breaking right after the removal stops the for-each from taking another
                    // step, which would throw ConcurrentModificationException on the changed list.
                    suspendedItems.getTaskSessions().remove(session);
                    // Resets FragmentSuspendItem's stored position to -1, as showCustomDialog also
                    // does.
                    FragmentSuspendItem.resumedTaskPositionInSuspended = -1;
                    try {
                        // Persists the shortened list to the active user's SuspendedItems.txt; a
                        // write failure is only printed, leaving memory and disk out of step.
                        writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));
                    } catch (XMLToFileWriteException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }


    }


    /**
     * Adds the labelled delay to now and formats the result as dd-MMM-yyyy HH:mm:ss, the pattern
     * isTimeOut parses. Labels match ignoring case, and an unknown label gives null. Example: 'For
     * 90 Minutes' at 10:00:00 gives 11:30:00 on the same day.
     */
    public static String getResumeDate(String time) {
        String formattedDate = null;
        Calendar calendar = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        // The clone is a separate Calendar, so the adds below change only this copy.
        calendar = (Calendar) Calendar.getInstance().clone();
        if (time.equalsIgnoreCase("For 1 Minute")) {
            calendar.add(Calendar.MINUTE, 1);
        } else if (time.equalsIgnoreCase("For 5 Minutes")) {
            calendar.add(Calendar.MINUTE, 5);
        } else if (time.equalsIgnoreCase("For 10 Minutes")) {
            calendar.add(Calendar.MINUTE, 10);
        } else if (time.equalsIgnoreCase("For 15 Minutes")) {
            calendar.add(Calendar.MINUTE, 15);
        } else if (time.equalsIgnoreCase("For 30 Minutes")) {
            calendar.add(Calendar.MINUTE, 30);
        } else if (time.equalsIgnoreCase("For 45 Minutes")) {
            calendar.add(Calendar.MINUTE, 45);
        } else if (time.equalsIgnoreCase("For 1 Hour")) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else if (time.equalsIgnoreCase("For 90 Minutes")) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.add(Calendar.MINUTE, 30);
        } else if (time.equalsIgnoreCase("For 2 Hours")) {
            calendar.add(Calendar.HOUR_OF_DAY, 2);
        } else {
            calendar = null;
        }

        if (calendar != null) {
            formattedDate = sdf.format(calendar.getTime());
            return formattedDate;
        }
        return formattedDate;
    }

    public static void showCustomDialog(String title, String message, int resumedTaskPosition, final Activity activity, final String itemTitle, final boolean isFinish, final boolean isScanSussepend) {

        // Shows the custom alert. Its OK opens StartTaskActivity in resume mode with the suspended
        // position and scan flag as extras, stores itemTitle when one is given, and finishes the
        // calling activity when isFinish is set. The suspended position in FragmentSuspendItem is
        // reset to -1 both when the dialog is shown and when OK is pressed.
        FragmentSuspendItem.resumedTaskPositionInSuspended = -1;
        CustomAlert customAlert = new CustomAlert(activity, new CustomAlertListener() {
            @Override
            public void onOk() {
                if (activity != null) {
                    // The intent is built on the application context but started from the
                    // activity, which keeps it in the activity's task.
                    Intent intent = new Intent(activity.getApplicationContext(), StartTaskActivity.class);
                    intent.putExtra("is_task_suspended", true);
                    intent.putExtra("resumed_task_position", resumedTaskPosition);
                    intent.putExtra("is_task_scan_suspended", isScanSussepend);
                    FragmentSuspendItem.resumedTaskPositionInSuspended = -1;
                    if (itemTitle != null) {
                        AppUtil.itemTitle = itemTitle;
                    }
                    activity.startActivity(intent);

                    if (isFinish) {
                        activity.finish();
                    }
                }
            }
        }, title, message, 0);
        customAlert.setCanceledOnTouchOutside(false);
        customAlert.show();
    }

    /**
     * Shows the custom alert with a do-nothing OK; outside touches do not close it, and any
     * failure to show it is printed.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        try {
            CustomAlert customAlert = new CustomAlert(context, new CustomAlertListener() {
                @Override
                public void onOk() {
                }
            }, title, message, 0);
            customAlert.setCanceledOnTouchOutside(false);
            customAlert.show();
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * save any photo to the device at current folder
     */
    public static String savePhotoToCurrentFolder(byte[] photoBytes, String directoryPathfile, String subFolderDirectory, String photoName, Context context) {
        // Writes the bytes to Current/<directoryPathfile>/<subFolderDirectory>/<photoName> and
        // returns its absolute path. mkdir creates one level at a time, which is why the two
        // levels are made in order.
        File photoFile = null;
        try {
            File pictureFile;
            // Current itself is created on first use by getDirectoryInsideTaskSession.
            File directory = getDirectoryInsideTaskSession("Current");
            File dir = new File(directory, directoryPathfile);
            if (!dir.exists()) {
                dir.mkdir();
            }
            dir = new File(dir, subFolderDirectory);
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (photoName != null) {
                pictureFile = new File(dir, photoName);
                photoFile = pictureFile;
                Uri photoFileUri = Uri.fromFile(pictureFile);
                try {
                    // Writes through the content resolver using the file URI of the target.
                    OutputStream stream = context.getContentResolver().openOutputStream(Uri.parse(photoFileUri.toString()));
                    stream.write(photoBytes);
                    stream.flush();
                    stream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String photoPath = photoFile.getAbsolutePath();
        return photoPath;
    }

    /**
     * save OCR photo to the device at current folder, replacing the previous one
     */
    public static String saveOCRPhotoToCurrentFolder(byte[] photoBytes, Context context) {
        // Deletes the previous OCR photo named in the OCR_PHOTO_NAME preference, picks a new name
        // from a random int, saves that name to the preference and writes the bytes to
        // Current/ocr/<name>.jpg. getOCRPhoto finds the photo through the same preference.
        try {
            String ocrImageName = Utils.getStringFromPref(context, "OCR_PHOTO_NAME");
            File ocrPhoto;
            File directory = getDirectoryInsideTaskSession("Current");
            File dir = new File(directory, "ocr");
            // Deletes only when the folder exists and a previous name is stored; a failure here
            // does not stop the new photo from being saved.
            if (dir.exists() && ocrImageName != null && !ocrImageName.equalsIgnoreCase("")) {
                ocrPhoto = new File(dir, ocrImageName + ".jpg");
                ocrPhoto.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String photoName = "";
        try {
            Random rand = new Random();
            // nextInt spans the whole int range, so names such as '-42.jpg' are possible.
            int randomNumber = rand.nextInt();
            photoName = String.valueOf(randomNumber);
            // The name is stored before the bytes are written; if writing fails the preference
            // names a missing file, and getOCRPhoto then returns null.
            Utils.insertStringInPref(AppUtil.context, "OCR_PHOTO_NAME", photoName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File photoFile = null;
        try {
            File pictureFile;
            File directory = getDirectoryInsideTaskSession("Current");
            File dir = new File(directory, "ocr");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Current/ocr is created here if the delete step found it missing.
            pictureFile = new File(dir, photoName + ".jpg");
            photoFile = pictureFile;
            Uri photoFileUri = Uri.fromFile(pictureFile);
            try {
                OutputStream stream = context.getContentResolver().openOutputStream(Uri.parse(photoFileUri.toString()));
                stream.write(photoBytes);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String photoPath = photoFile.getAbsolutePath();
        return photoPath;
    }

    /**
     * @return Gets the saved OCR photo file
     */
    public static File getOCRPhoto(Context gContext) {
        // Looks up Current/ocr/<OCR_PHOTO_NAME>.jpg; null when the folder or file is missing or
        // any step fails.
        try {
            String ocrImageName = Utils.getStringFromPref(gContext, "OCR_PHOTO_NAME");
            File directory = getDirectoryInsideTaskSession("Current");
            File dir = new File(directory, "ocr");

            if (!dir.exists()) {
                return null;
            }

            File ocrPhoto = new File(dir, ocrImageName + ".jpg");

            if (ocrPhoto.exists()) {
                return ocrPhoto;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * @param bitmap Bitmap
     * @return byte array.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        // JPEG at quality 100; null if compression throws.
        byte[] dataBytes = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            dataBytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            Log.e("TaskUtil", "getBytes Exception: " + e.getMessage());
        }
        return dataBytes;
    }

    /**
     * @param bitmap
     * @return Get data as base 64
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {

        // PNG, so the quality argument has no effect; NO_WRAP keeps the Base64 text on one line.
        // The bitmap is recycled afterwards, so the caller must not draw or reuse it. A null
        // bitmap gives an empty string.
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] data = bos.toByteArray();
            String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
            bitmap.recycle();

            return encoded;
        } else {
            return "";
        }
    }

    /**
     * @param photoPath
     * @return Get bitmap for any file path.
     */
    public static Bitmap getBitmapFromPath(String photoPath) {
        // decodeFile returns null for a missing or undecodable file instead of throwing, so null
        // covers both those cases.
        Bitmap bitmap = null;
        try {
            Log.d("in photo = ", "bitmap");
            bitmap = BitmapFactory.decodeFile(photoPath);
        } catch (Exception e) {
            Log.e("TaskUtil", "getBitmapFromPath Exception: " + e.getMessage());
        }
        return bitmap;
    }


    /**
     * @param date Not used
     * @return current time parsed in the suspend date format.
     * @throws ParseException If date not in right format
     */
    public static Date stringToDate(String date) throws ParseException {
        // The argument is ignored; it returns the current time cut to whole seconds by formatting
        // and parsing it in the suspend date pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        Date newDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
        return newDate;
    }

    /**
     * Appends '.00' to a non-empty value without a dot, so '5' is parsed as '5.00' giving 5.0. An
     * empty string stays empty and parseDouble throws NumberFormatException.
     */
    public static double convertStringToDouble(String value) throws Exception {
        if (!value.equals("") && !value.contains("."))
            value += ".00";
        return Double.parseDouble(value);
    }

    /**
     * Path <active site>/TaskImages/<fileName>.jpg; existence is not checked.
     */
    public static File getCheckImageFile(String fileName) {
        File savedFile = new File(getDirectoryInsideSite("TaskImages"), fileName + ".jpg");
        return savedFile;
    }

    /**
     * It will show the popup at given view with message to display
     *
     * @param view
     * @param message
     */
    public static void displayPopupWindow(View view, String message) {
        // Shows the popup_windows layout with the message, centred horizontally on the view with
        // its top at the view's vertical middle. Example: a view at (100, 200) sized 80 by 40 and
        // a 60-pixel-wide popup give x = 140 - 30 = 110 and y = 240 - 20 = 220.
        PopupWindow popup = new PopupWindow(view.getContext());
        View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.popup_windows, null);
        popup.setContentView(layout);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Screen rectangle of the anchor view, from its on-screen position and size.
        Rect r = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupHeight = layout.getMeasuredHeight();
        int popupWidth = layout.getMeasuredWidth();
        int popupX = r.centerX() - popupWidth / 2;
        int popupY = r.bottom - r.height() / 2;

        TextView text = (TextView) layout.findViewById(R.id.tvCaption);
        text.setText(message);

        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss it, and focusable lets it receive key events such as back.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(view.getContext(), android.R.color.transparent)));
        popup.showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);
    }

    public static boolean checkIfGroupSuspended() {
        // Returns true when any suspended session has a non-empty group id. The inner loop only
        // repeats that test once per task group, so with no task groups in systemMatrix the result
        // is false.
        for (int i = 0; i < suspendedItems.getTaskSessions().size(); i++) {
            principle.suite.three.output.parsing.suspend.TaskSession session = suspendedItems.getTaskSessions().get(i);
            for (int j = 0; j < systemMatrix.getTaskGroupList().size(); j++) {
                if (!session.getGroupId().equals("")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads each grouped suspended session's file and checks that its group id equals jobId and
     * its uid equals the session's; without a break the index of the last match is returned, and
     * -1 when none match. Files that fail to load are skipped.
     */
    public static int checkIfThisGroupIsSuspended(String jobId) {
        int sessionNumber = -1;
        for (int i = 0; i < suspendedItems.getTaskSessions().size(); i++) {
            principle.suite.three.output.parsing.suspend.TaskSession session = suspendedItems.getTaskSessions().get(i);
            // Only sessions with a group id are read from disk; plain task sessions are passed
            // over.
            if (session != null && !session.getGroupId().equals("")) {
                File sessionFile = null;
                TaskGroup taskGroup = null;
                try {
                    sessionFile = new File(session.getFileNameWithPath());
                    Persister persister = new Persister();
                    taskGroup = persister.read(TaskGroup.class, sessionFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both the group id and the session uid must agree, so a file of the same group
                // saved for another session does not count.
                if (taskGroup != null &&
                        taskGroup.getId().equals(jobId) && taskGroup.getSessionInfo().getUid().equals(session.getUid())) {
                    sessionNumber = i;
                }
            }
        }
        return sessionNumber;
    }

    /**
     * Posts the 'Next' string event only when the device auto-advance setting is on; subscribers
     * taking a String receive it.
     */
    public static void proceedWithAutoAdvance() {
        if (systemMatrix.getDeviceSettings().ismAutoAdvance()) {
            EventBus.getDefault().post("Next");
        }
    }

    /**
     * Posts 'Next' without checking the auto-advance setting; proceedWithAutoAdvanceAllTimes does
     * the same.
     */
    public static void proceedWithAutoAdvanceForStoreReturn() {
        EventBus.getDefault().post("Next");
    }

    public static void proceedWithAutoAdvanceAllTimes() {
        EventBus.getDefault().post("Next");
    }

    /**
     * Posts 'NextPSU', a separate string event.
     */
    public static void proceedWithAutoAdvanceForPSU() {
        EventBus.getDefault().post("NextPSU");
    }

    /**
     * Posts 'loopDone' as a string event.
     */
    public static void postLoopEvent() {
        EventBus.getDefault().post("loopDone");
    }

    /**
     * it will pop a dialog alert which is intented to display warning to user
     * when he/she is entering stored sessions forms.
     *
     * @param context
     */
    public static void popUpStoredSessionAlertDialog(Context context) {
        // Non-cancelable warning: only the OK button closes it.
        new AlertDialog.Builder(context)
                .setMessage(R.string.session_halt_warning)
                .setTitle(R.string.stored_sessions)
                .setIcon(R.drawable.fail_icon)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    /**
     * This method will return the string as per the type of task
     *
     * @param taskSession
     * @return message
     */
    public static String resumeTaskMessage(principle.suite.three.output.parsing.suspend.TaskSession taskSession) {
        // Builds HTML for the resume prompt by task type code. '0' or '5' add two FixItemUtils
        // lookups on the fixed item's sub-location id, joined by ' [in] '; '1' shows only the task
        // name and item title; '2' adds LocationUtils.retrieveLocationName for the sub-location's
        // location id; other codes give an empty string. taskTypeId is used as a list position,
        // not an id: '3' picks the fourth entry.
        String message = "";
        if (taskSession.getTaskType().equals("0") || taskSession.getTaskType().equals("5")) {
            message = "<html><body><h2>" + taskSession.getTaskName() + "</h2></br><div><h4>" + taskSession.getItemTitle() + "</h4></div></br>"
                    + "<h6>" + FixItemUtils.getFixedItemSubLocationName(systemMatrix.getFixedItems().get(Integer.parseInt(taskSession.getTaskTypeId())).getSubLocationId())
                    + " [in] "
                    + FixItemUtils.getFixedItemSubLocationLocation(systemMatrix.getFixedItems().get(Integer.parseInt(taskSession.getTaskTypeId())).getSubLocationId())
                    + "</h6>"
                    + "</body></html>";
        } else if (taskSession.getTaskType().equals("1")) {
            message = "<html><body><h2>" + taskSession.getTaskName() + "</h2></br><div><h4>" + taskSession.getItemTitle() + "</h4>"
                    + "</body></html>";
        } else if (taskSession.getTaskType().equals("2")) {
            message = "<html><body><h2>" + taskSession.getTaskName() + "</h2></br><div><h4>" + taskSession.getItemTitle() + "</h4></div>"
                    + "</br><h6>"
                    + LocationUtils.retrieveLocationName(systemMatrix.getSubLocations().get(Integer.parseInt(taskSession.getTaskTypeId())).getLocationId())
                    + "</h6>"
                    + "</body></html>";
        }
        return message;
    }

    /**
     * Schedules the ping job.
     *
     * @param context  to set the JobScheduler
     * @param interval of job
     */
    public static int scheduleJob(Context context, int interval) {
        // On API levels above M it schedules a one-shot job that runs no sooner than 55 seconds
        // and no later than interval milliseconds after scheduling; on L to M it uses a periodic
        // job with that interval. JobCode is returned whether or not scheduling succeeded.
        // Example: interval 60000 gives a run between 55 and 60 seconds later.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(JobCode, new ComponentName(context.getPackageName(),
                PingTimerService.class.getName()));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setMinimumLatency(55 * 1000);
            builder.setOverrideDeadline(interval);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPeriodic(interval);
        }

        int result = jobScheduler.schedule(builder.build());
        // A result of 0 or below means the scheduler refused the job; it is only logged, and the
        // 'Scheduled' line follows either way.
        if (result <= 0) {
            Log.d("TAG", "JOB Error");
        }
        Log.d("TAG", "JOB Scheduled");
        return JobCode;
    }

    public static void cancel(Context context) {
        // Cancels by the same JobCode that scheduleJob used.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JobCode);
    }


    /**
     * @param taskName
     * @param requestCode
     * @param context     Alert if No Task Available at All locationid's
     */
    public static void showNoTaskAvailableDialog(String taskName, String requestCode, Context context) {
        // Fills the task_error string with the task name; the dialog's OK only dismisses it.
        String message = context.getString(R.string.task_error, "" + taskName);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle("Task Action").setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public static void showTemplateDownloadingFailedDiloag(Context context) {
        // Uses the template_failed_downloading_contact_support string with an empty argument; OK
        // only dismisses.
        String message = context.getString(R.string.template_failed_downloading_contact_support, "");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle("Task Action").setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    /*
     Order Based Functionality Function Starts HERE
     */

    /**
     * set either order or non order type
     *
     * @param type it can be 0 for non order and 1 for order
     */
    public static void setOrderAndNonOrderparams(int type) {
        // Any call also clears orderMatrix, whatever the type.
        if (type == E_TYPE_ORDER) {
            isOrderType = true;
        } else {
            isOrderType = false;
        }
        orderMatrix = null;
    }

    /**
     * clear order object known as order matrix, and set isOrder to false
     */
    public static void clearOrderObject() {
        // Resets to non-order mode, clearing orderMatrix as well.
        try {
            setOrderAndNonOrderparams(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each order product's dispenser list. The order product is matched to a systemMatrix
     * product by id (case ignored), and each fixed item of that product found in systemMatrix's
     * fixed items becomes a Dispenser with its id, barcode and name. Order products with no
     * matching product keep their current list, and unmatched fixed items are skipped. The same
     * object is returned, changed in place.
     */
    public static OrderMatrix loadDispenserData(OrderMatrix orderMatrix) {
        try {
            if (orderMatrix != null && orderMatrix.getOrder() != null
                    && orderMatrix.getOrder().getProducts() != null
                    && orderMatrix.getOrder().getProducts().size() > 0) {
                int productSize = orderMatrix.getOrder().getProducts().size();
                /* this loop will take product id from one list and search for corresponding
                 product list from other list
                */
                for (int i = 0; i < productSize; i++) {
                    String orderProductId = orderMatrix.getOrder().getProducts().get(i).getId();
                    ArrayList<Product> productList = systemMatrix.getProducts();
                    int sizeData = productList.size();
                    for (int j = 0; j < sizeData; j++) {
                        // The first system product with this id wins; the break after
                        // setDispenserList skips later duplicates.
                        if (productList.get(j).getId().equalsIgnoreCase(orderProductId)) {
                            ArrayList<Dispenser> dispenserList = new ArrayList<Dispenser>();
                            /*
                             if corresponding product id is found then we will take items of fixed item list from product
                             fixed item will have fixed item id
                             use that id to found out fixeditem from system metrix
                             then also find out corresponding fixed items from another list
                            */
                            if (productList.get(j).getFixedItems() != null
                                    && productList.get(j).getFixedItems().size() > 0) {
                                int sizeFixedItemList = productList.get(j).getFixedItems().size();
                                for (int k = 0; k < sizeFixedItemList; k++) {
                                    String fixeditemId =
                                            productList.get(j).getFixedItems().get(k).getId();
                                    if (systemMatrix.getFixedItems() != null && systemMatrix.getFixedItems().size() > 0) {
                                        ArrayList<FixedItem> fixedItems = systemMatrix.getFixedItems();
                                        int sizeOfFixedItems = fixedItems.size();
                                        for (int l = 0; l < sizeOfFixedItems; l++) {
                                            // The first fixed item with this id wins.
                                            if (fixedItems.get(l).getId().equalsIgnoreCase(fixeditemId)) {
                                                dispenserList.add(new Dispenser(fixeditemId,
                                                        fixedItems.get(l).getBarcode(), fixedItems.get(l).getFixedItemName()));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Set even when empty, so a matched product with no known fixed items
                            // ends up with an empty list.
                            orderMatrix.getOrder().getProducts().get(i).setDispenserList(dispenserList);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed; products already filled in keep their lists.
            e.printStackTrace();
        }
        return orderMatrix;
    }
/*
     Order Based Functionality Function ENDS HERE
     */

    /**
     * it will give the linked entity name, it us of kind of product name
     * /sublocation name / fixed item name , wherever it is applicable
     *
     * @param scheduleTask
     * @return
     */
    public static String getLinkedEntityName(ScheduleTask scheduleTask) {

        // Picks the name of the entity a schedule is linked to. The task type is tested for
        // 'Product', then 'Location', then 'Fixed', and the first match decides; inside it, the
        // first id that is not '0' decides which list is searched. Example: a Product task with
        // fixed item '0' and sub-location '7' yields the name of sub-location '7'. No match gives
        // an empty string, and errors are printed.
        String linkedEntityName = "";
        try {
            // contains, not equals: any type text including 'Product' takes this branch, even one
            // that also contains 'Location'.
            if (scheduleTask.getTaskType().contains("Product")) {
                if (!scheduleTask.getFixedItemID().equalsIgnoreCase("0")) {

                    for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                        if (scheduleTask.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                            linkedEntityName = systemMatrix.getFixedItems().get(i).getFixedItemName();
                            break;
                        }
                    }
                } else if (!scheduleTask.getSublocationID().equalsIgnoreCase("0")) {
                    for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                        if (scheduleTask.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                            linkedEntityName = systemMatrix.getSubLocations().get(i).getSubLocationName();
                            break;
                        }
                    }
                }
            } else if (scheduleTask.getTaskType().contains("Location")) {
                if (!scheduleTask.getFixedItemID().equalsIgnoreCase("0")) {
                    for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                        if (scheduleTask.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                            linkedEntityName = systemMatrix.getFixedItems().get(i).getFixedItemName();
                            break;
                        }
                    }
                } else if (!scheduleTask.getProductID().equalsIgnoreCase("0")) {
                    for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                        if (scheduleTask.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                            linkedEntityName = systemMatrix.getProducts().get(i).getProductName();
                            break;
                        }
                    }
                }
            } else if (scheduleTask.getTaskType().contains("Fixed")) {
                if (!scheduleTask.getSublocationID().equalsIgnoreCase("0")) {
                    for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                        if (scheduleTask.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                            linkedEntityName = systemMatrix.getSubLocations().get(i).getSubLocationName();
                            break;
                        }
                    }

                } else if (!scheduleTask.getProductID().equalsIgnoreCase("0")) {
                    for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                        if (scheduleTask.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                            linkedEntityName = systemMatrix.getProducts().get(i).getProductName();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkedEntityName;
    }

    /**
     * / it will give the linked entity name, it us of kind of product name
     * /sublocation name / fixed item name , wherever it is applicable
     *
     * @param activeSchedule
     * @return
     */

    public static String getLinkedEntityName(ActiveSchedule activeSchedule) {

        // Same selection for an ActiveSchedule, but without a try block, so a null id or list
        // throws to the caller.
        String linkedEntityName = "";
        if (activeSchedule.getTaskType().contains("Product")) {
            if (!activeSchedule.getFixedItemID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                    if (activeSchedule.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                        linkedEntityName = systemMatrix.getFixedItems().get(i).getFixedItemName();
                        break;
                    }
                }
            } else if (!activeSchedule.getSublocationID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                    if (activeSchedule.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                        linkedEntityName = systemMatrix.getSubLocations().get(i).getSubLocationName();
                        break;
                    }
                }
            }
        } else if (activeSchedule.getTaskType().contains("Location")) {
            if (!activeSchedule.getFixedItemID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                    if (activeSchedule.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                        linkedEntityName = systemMatrix.getFixedItems().get(i).getFixedItemName();
                        break;
                    }
                }
            } else if (!activeSchedule.getProductID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                    if (activeSchedule.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                        linkedEntityName = systemMatrix.getProducts().get(i).getProductName();
                        break;
                    }
                }
            }
        } else if (activeSchedule.getTaskType().contains("Fixed")) {
            if (!activeSchedule.getSublocationID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                    if (activeSchedule.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                        linkedEntityName = systemMatrix.getSubLocations().get(i).getSubLocationName();
                        break;
                    }
                }

            } else if (!activeSchedule.getProductID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                    if (activeSchedule.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                        linkedEntityName = systemMatrix.getProducts().get(i).getProductName();
                        break;
                    }
                }
            }
        }
        return linkedEntityName;
    }

    /**
     * / it will give the linked entity id, it us of kind of product id
     * /sublocation id / fixed item id , wherever it is applicable
     *
     * @param activeSchedule
     * @return
     */
    public static String getLinkedEntityId(ActiveSchedule activeSchedule) {
        // Same selection as getLinkedEntityName(ActiveSchedule) but returns the matching entity's
        // id as stored in systemMatrix, or an empty string when the id is not found there.
        String linkedEntityId = "";
        if (activeSchedule.getTaskType().contains("Product")) {
            if (!activeSchedule.getFixedItemID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                    if (activeSchedule.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                        linkedEntityId = systemMatrix.getFixedItems().get(i).getId();
                        break;
                    }
                }
            } else if (!activeSchedule.getSublocationID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                    if (activeSchedule.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                        linkedEntityId = systemMatrix.getSubLocations().get(i).getId();
                        break;
                    }
                }
            }
        } else if (activeSchedule.getTaskType().contains("Location")) {
            if (!activeSchedule.getFixedItemID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
                    if (activeSchedule.getFixedItemID().equalsIgnoreCase(systemMatrix.getFixedItems().get(i).getId())) {
                        linkedEntityId = systemMatrix.getFixedItems().get(i).getId();
                        break;
                    }
                }
            } else if (!activeSchedule.getProductID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                    if (activeSchedule.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                        linkedEntityId = systemMatrix.getProducts().get(i).getId();
                        break;
                    }
                }
            }
        } else if (activeSchedule.getTaskType().contains("Fixed")) {
            if (!activeSchedule.getSublocationID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
                    if (activeSchedule.getSublocationID().equalsIgnoreCase(systemMatrix.getSubLocations().get(i).getId())) {
                        linkedEntityId = systemMatrix.getSubLocations().get(i).getId();
                        break;
                    }
                }

            } else if (!activeSchedule.getProductID().equalsIgnoreCase("0")) {
                for (int i = 0; i < systemMatrix.getProducts().size(); i++) {
                    if (activeSchedule.getProductID().equalsIgnoreCase(systemMatrix.getProducts().get(i).getId())) {
                        linkedEntityId = systemMatrix.getProducts().get(i).getId();
                        break;
                    }
                }
            }
        }
        return linkedEntityId;
    }

    /**
     * Warns when the device clock differs from homeCurrentDate by more than five minutes. The flag
     * is set first, so this runs once while clockOutShown stays true, even if parsing then fails.
     * The absolute gap is converted to whole minutes. Example: 420 seconds gives 7 and shows the
     * dialog; 300 seconds gives 5 and does not.
     */
    public static void checkDeviceClockOut(String homeCurrentDate, Context context) {
        if (Constants.IS_LOGGED_IN && !AppUtil.clockOutShown) {
            AppUtil.clockOutShown = true;
            long diffSeconds = 0;
            try {
                // No locale is given, so month abbreviations follow the device language;
                // homeCurrentDate must be written the same way.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss");
                Date first = sdf.parse(homeCurrentDate);
                // From here the formatter writes in UTC; the text is read back with Date(String),
                // so both sides are compared as wall-clock readings.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentServerDate = sdf.format(Calendar.getInstance().getTime());
                Date currentDate = new Date(currentServerDate);
                diffSeconds = Math.abs((currentDate.getTime() - first.getTime()) / 1000);
                diffSeconds = diffSeconds / 60;
            } catch (Exception e) {
                // A parse failure leaves the gap at 0, so no warning is shown.
                Log.e("OrderExpire", "matchTaskTime Exception: " + e.getMessage());
            }
            final long finalDiffMinutes = diffSeconds;
            if (finalDiffMinutes > 5) {
                try {
                    // The dialog window comes from mainActicityContext when set, while the message
                    // text always comes from the context argument.
                    if (mainActicityContext != null) {
                        String message = context.getString(R.string.device_clock_out, "" + Long.toString(finalDiffMinutes));
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActicityContext)
                                .setMessage(message)
                                .setTitle("Clock Out").setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        String message = context.getString(R.string.device_clock_out, "" + Long.toString(finalDiffMinutes));
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                .setMessage(message)
                                .setTitle("Clock Out").setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Number of product files: the product count divided by the block limit, rounded up. 250 and
     * 100 give 3; 200 and 100 give 2. A null matrix, a non-numeric count or a limit of 0 (the
     * division error is caught) gives 0.
     */
    public static int getNumberOfProductFiles(SystemMatrix systemMatrix) {
        if (systemMatrix != null) {
            try {
                int numberOfProducts = Integer.parseInt(systemMatrix.getProductsCount());
                int factor = systemMatrix.getDeviceSettings().getmProductBlockLimit();
                if ((numberOfProducts % factor) > 0) {
                    return (numberOfProducts / factor) + 1;
                } else {
                    return (numberOfProducts / factor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /*
        This Function will be used to get the updated Product for PSI feature.
     */
    public static Product getUpdatedProductPSI() {
        // Finds the product whose id exactly equals productIDPSI in systemMatrix, or null.
        for (Product product : systemMatrix.getProducts()) {
            if (product.getId().equals(productIDPSI)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Position of the sub-location with that id, case ignored; returns 0 both for a match at the
     * first position and for no match.
     */
    public static int getUpdatedSublocationI(String sublocationId) {
        for (int i = 0; i < systemMatrix.getSubLocations().size(); i++) {
            if (systemMatrix.getSubLocations().get(i).getId().equalsIgnoreCase(sublocationId))
                return i;
        }
        return 0;
    }

    /**
     * Position of the fixed item with that id, with the same 0 for a first-position match or no
     * match.
     */
    public static int getUpdatedFixedItemI(String fixedItemlId) {
        for (int i = 0; i < systemMatrix.getFixedItems().size(); i++) {
            if (systemMatrix.getFixedItems().get(i).getId().equalsIgnoreCase(fixedItemlId))
                return i;
        }
        return 0;
    }

    /**
     * Version code from Utils, or 0 when the package lookup fails.
     */
    public static int getBuildNumber() {
        int buildNumber = 0;
        try {
            buildNumber = Utils.getAppVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildNumber;
    }

    /**
     * Restarts the session timer; when it fires the user is logged out.
     *
     * @param instance
     */
    public static void handleSessionExpiry(final BaseActivity instance) {

        // Cancels any pending expiry, then, except on LoginActivity, StartTaskActivity and
        // ScanBarCodeActivity, starts a new timer that shows the session_expired toast and logs
        // out. Called from one of those screens, it therefore leaves no expiry pending. The delay
        // is mAutoTimeout minutes in milliseconds: 5 gives 300000.
        if (timer != null) {
            timer.cancel();
        }
        Log.e("Instance", instance + "");
        if (!(instance instanceof LoginActivity) && !(instance instanceof StartTaskActivity) && !(instance instanceof ScanBarCodeActivity)) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer callbacks run on the timer's own thread, so the toast and the activity
                    // change are posted to the UI thread.
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Instance", instance + " inner");
                            if (!(instance instanceof LoginActivity) && !(instance instanceof StartTaskActivity) && !(instance instanceof ScanBarCodeActivity)) {
                                Toast.makeText(instance, instance.getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                                logout(instance);
                            }
                        }
                    });
                    Log.e("HEre", "asdfasdfasdfsadfsadf");
                }
            }, systemMatrix.getDeviceSettings().getmAutoTimeout() * 60 * 1000);

        }
    }

    /**
     * Logout user if timeout.
     *
     * @param context Calling activity context.
     */
    public static void logout(Context context) {
        // Clears login state, suspended items, user and settings, then restarts at SplashActivity.
        // The context must be an AppCompatActivity; otherwise the cast throws after the new
        // activity has been started, and the exception is only logged.
        try {
            Constants.IS_LOGGED_IN = false;
            AppUtil.suspendedItems = new SuspendedItems();
            AppUtil.activeUser = null;
            AppUtil.configObj = null;
            Constants.CURRENT_TAB = 2;
            Intent intent = new Intent(context, SplashActivity.class);
            // CLEAR_TASK with NEW_TASK starts SplashActivity in a fresh task, so back does not
            // return to the screens of the ended session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((AppCompatActivity) context).finish();
        } catch (Exception e) {
            logger.error("FragmentSettings", "logout() Exception: " + e.getMessage());
        }
    }

    /**
     * Cancels and forgets the Bluetooth timer; does nothing when none is pending.
     */
    public static void cancelBluetoothTimeout() {
        try {
            if (bluetoothTimer != null) {
                bluetoothTimer.cancel();
                bluetoothTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pending Bluetooth-off timer; handleBluetoothTimeout replaces it and cancelBluetoothTimeout
     * clears it, so at most one is kept here.
     */
    private static Timer bluetoothTimer;


    /**
     * Restarts the bluetooth timer; when it fires bluetooth is disabled.
     *
     * @param instance
     */
    public static void handleBluetoothTimeout(final Activity instance) {

        // Restarts the countdown: any pending timer is cancelled, and after mBluetoothTimeout
        // minutes (in milliseconds) a toast is shown on the UI thread and the default adapter is
        // switched off if it is on. Errors while setting up are only printed.
        try {
            if (bluetoothTimer != null) {
                bluetoothTimer.cancel();
            }
            Log.e("Instance", instance + "");
            bluetoothTimer = new Timer();
            bluetoothTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Instance", instance + " inner");
                            Toast.makeText(instance, instance.getString(R.string.bluetooth_disabled), Toast.LENGTH_SHORT).show();
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter.isEnabled()) {
                                mBluetoothAdapter.disable();
                            }
                        }
                    });
                    Log.e("BD", "bluetooth disabled");
                }

            }, AppUtil.systemMatrix.getDeviceSettings().getmBluetoothTimeout() * 60 * 1000);
        } catch (Exception error) {
            error.printStackTrace();
        }


    }


    /**
     * Turns the adapter off only when the bluetoothProbe setting is above 0; errors are printed.
     */
    public static void disableBT() {

        try {
            if (systemMatrix != null && systemMatrix.getDeviceSettings() != null) {
                if (systemMatrix.getDeviceSettings().getBluetoothProbe() > 0) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.disable();
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Reports the adapter state only when bluetoothProbe is above 0; otherwise, or on error, it
     * reports false whatever the real state.
     */
    public static boolean isBluetoothEnabled() {

        boolean btEnabled = false;
        try {
            if (systemMatrix != null && systemMatrix.getDeviceSettings() != null) {
                if (systemMatrix.getDeviceSettings().getBluetoothProbe() > 0) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    btEnabled = mBluetoothAdapter.isEnabled();

                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return btEnabled;
    }


    /**
     * Creates the scanner profile and then updates its barcode decoders; configDecoders sends its
     * settings in UPDATE mode instead of CREATE_IF_NOT_EXIST, so the profile created first is the
     * one it changes.
     */
    public static void setIntentOutputPluginConfiguration(Context context) {
        createProfile(context);
        configDecoders(context);
    }

    /**
     * Broadcasts an intent with the given action and a Bundle extra; failures are printed and
     * recorded in Crashlytics, and a failure in recording is only printed.
     */
    private static void sendDataWedgeIntentWithExtra(String intentAction, String extraKey, Bundle extras, Context context) {
        try {
            Intent dwIntent = new Intent();
            dwIntent.setAction(intentAction);
            dwIntent.putExtra(extraKey, extras);
            context.sendBroadcast(dwIntent);
        } catch (Exception error) {
            error.printStackTrace();
            try {
                FirebaseCrashlytics.getInstance().recordException(error);
            } catch (Exception fbError) {
                fbError.printStackTrace();
            }
        }

    }

    /**
     * Same broadcast with a String extra, used for the create-profile step.
     */
    private static void sendDataWedgeIntentWithExtra(String intentAction, String extraKey, String extraValue, Context context) {
        try {
            Intent dwIntent = new Intent();
            dwIntent.setAction(intentAction);
            dwIntent.putExtra(extraKey, extraValue);
            context.sendBroadcast(dwIntent);
        } catch (Exception error) {
            error.printStackTrace();
            try {
                FirebaseCrashlytics.getInstance().recordException(error);
            } catch (Exception fbError) {
                fbError.printStackTrace();
            }
        }
    }

    /**
     * Sends three broadcasts in order: create the named profile, set its configuration linking
     * both app packages with all their activities, then set the intent output plugin with the
     * action from activity_intent_filter_action. The third message reuses profileConfig, so it
     * still carries the app list and CREATE_IF_NOT_EXIST from the second.
     */
    public static void createProfile(Context context) {
        try {
            String profileName = context.getResources().getString(R.string.datawedge_profilename);
            sendDataWedgeIntentWithExtra(context.getResources().getString(R.string.datawedge_action), context.getResources().getString(R.string.datawedge_create_profile), profileName, context);

            Bundle profileConfig = new Bundle();
            profileConfig.putString("PROFILE_NAME", context.getResources().getString(R.string.datawedge_profilename));
            profileConfig.putString("PROFILE_ENABLED", "true");
            profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

            Bundle appConfig = new Bundle();
            appConfig.putString("PACKAGE_NAME", "principle.suite.three");
            // '*' links every activity of the package to the profile.
            appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});

            Bundle demoAppConfig = new Bundle();
            demoAppConfig.putString("PACKAGE_NAME", "principle.suite.three.demo");
            demoAppConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});

            // Both the main package and the .demo package are linked.
            profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig, demoAppConfig});
            sendDataWedgeIntentWithExtra(context.getResources().getString(R.string.datawedge_action), context.getResources().getString(R.string.datawedge_set_config), profileConfig, context);


            Bundle intentConfig = new Bundle();
            intentConfig.putString("PLUGIN_NAME", "INTENT");
            intentConfig.putString("RESET_CONFIG", "true");

            Bundle intentProps = new Bundle();
            intentProps.putString("intent_output_enabled", "true");
            intentProps.putString("intent_action", context.getResources().getString(R.string.activity_intent_filter_action));
            intentProps.putString("intent_delivery", "2");

            intentConfig.putBundle("PARAM_LIST", intentProps);
            profileConfig.putBundle("PLUGIN_CONFIG", intentConfig);
            sendDataWedgeIntentWithExtra(context.getResources().getString(R.string.datawedge_action), context.getResources().getString(R.string.datawedge_set_config), profileConfig, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the same profile's barcode plugin: RESET_CONFIG true, automatic scanner selection,
     * scanner input on and five decoders listed as enabled, with the same app list as
     * createProfile.
     */
    public static void configDecoders(Context context) {
        try {
            Bundle profileConfig = new Bundle();
            profileConfig.putString("PROFILE_NAME", context.getResources().getString(R.string.datawedge_profilename));
            profileConfig.putString("PROFILE_ENABLED", "true");
            profileConfig.putString("CONFIG_MODE", "UPDATE");

            Bundle barcodeConfig = new Bundle();
            barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
            barcodeConfig.putString("RESET_CONFIG", "true");

            Bundle barcodeDecoderProps = new Bundle();
            barcodeDecoderProps.putString("scanner_selection", "auto");
            barcodeDecoderProps.putString("scanner_input_enabled", "true");

            barcodeDecoderProps.putString("decoder_code128", "true");
            barcodeDecoderProps.putString("decoder_i2of5", "true");
            barcodeDecoderProps.putString("decoder_code39", "true");
            barcodeDecoderProps.putString("decoder_ean13", "true");
            barcodeDecoderProps.putString("decoder_upca", "true");

            barcodeConfig.putBundle("PARAM_LIST", barcodeDecoderProps);
            profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);

            Bundle appConfig = new Bundle();
            appConfig.putString("PACKAGE_NAME", "principle.suite.three");
            appConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});

            Bundle demoAppConfig = new Bundle();
            demoAppConfig.putString("PACKAGE_NAME", "principle.suite.three.demo");
            demoAppConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});

            profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig, demoAppConfig});
            sendDataWedgeIntentWithExtra(context.getResources().getString(R.string.datawedge_action), context.getResources().getString(R.string.datawedge_set_config), profileConfig, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the scheme and authority (host and port) of Constants.SERVER_URL and appends
     * /MiniBrokerAPI/ParcelAPI/, so any path or query in the server address is dropped.
     */
    public static String getMiniBrokerBaseURL() {
        Uri serverUri = Uri.parse(Constants.SERVER_URL);
        String basePath = serverUri.getScheme() + "://" + serverUri.getAuthority() + "/MiniBrokerAPI/ParcelAPI/";
        return basePath;
    }

    /**
     * Single Volley queue shared by all callers; created on first use by getRequestQueue.
     */
    private static RequestQueue requestQueue;

    /**
     * The one Volley queue of the app's broker calls, built on the application context, so that
     * no call starts worker threads of its own.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // The method is synchronized, so two first calls on different threads cannot both build a
        // queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Produces the same base path as getMiniBrokerBaseURL.
     */
    public static String getMiniBrokerBaseURLForPallet() {
        Uri serverUri = Uri.parse(Constants.SERVER_URL);
        String basePath = serverUri.getScheme() + "://" + serverUri.getAuthority() + "/MiniBrokerAPI/ParcelAPI/";
        return basePath;
    }

    public static void showPhotoZoomDialog(Activity gContext, String photoPath) {
        try {
            // Shows the zoom dialog only when no fragment tagged PHOTO_ZOOM_DIALOG exists; if one
            // is already shown, this photoPath is ignored. Both the lookup and the transaction use
            // the platform fragment manager.
            FragmentTransaction ft = gContext.getFragmentManager().beginTransaction();
            PhotoZoomDialog photoZoomDialog = (PhotoZoomDialog) gContext.getFragmentManager().findFragmentByTag("PHOTO_ZOOM_DIALOG");
            if (photoZoomDialog == null) {
                photoZoomDialog = new PhotoZoomDialog();
                photoZoomDialog.setPhotoPath(photoPath);
                photoZoomDialog.show(ft, "PHOTO_ZOOM_DIALOG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param qrCodeText :the text to match
     * @return a boolean which tell if the text matches or not
     * <p>
     * the purpose of this method to check the text of the qrCode or nfcCode
     * for keywords
     */
    public static boolean matchEventText(String qrCodeText) {
        // True for the five keywords NoLoop, Loop, NextPSU, Next and TickDone, case ignored; a
        // null argument throws NullPointerException.
        return qrCodeText.equalsIgnoreCase("NoLoop") || qrCodeText.equalsIgnoreCase("Loop") || qrCodeText.equalsIgnoreCase("NextPSU") ||
            qrCodeText.equalsIgnoreCase("Next") || qrCodeText.equalsIgnoreCase("TickDone");
    }

    /**
     * Tells whether a tick is already recorded for the current period in the lists DAILY_TASK,
     * WEEKLY_TASK, MONTHLY_TASK, QUARTERLY_TASK and YEARLY_TASK. Each list is comma separated: the
     * first element is the date it belongs to, the rest are entries of three '+'-separated parts,
     * or four when a user id comes first. A list whose period has passed is emptied on the way.
     * False when all five are empty, nothing matches, or an error occurs.
     */
    public static boolean addTick(String tickId) {
        try {
            // All five lists empty means nothing has been recorded, so there is nothing to find.
            if (Utils.getStringFromPref(context, "DAILY_TASK").equalsIgnoreCase("") &&
                Utils.getStringFromPref(context, "WEEKLY_TASK").equalsIgnoreCase("") &&
                Utils.getStringFromPref(context, "MONTHLY_TASK").equalsIgnoreCase("") &&
                Utils.getStringFromPref(context, "QUARTERLY_TASK").equalsIgnoreCase("") &&
                Utils.getStringFromPref(context, "YEARLY_TASK").equalsIgnoreCase(""))
            {
                return false;
            }
            else
            {
                // Today's date in the same text format as the first element of each list.
                String stringDate = Utils.getStringDate();
                // The id is looked up as <entityTypeAndId>+<tickId>.
                tickId = AppUtil.entityTypeAndId + "+" + tickId;
                try
                {
                    String dailyTaskData = Utils.getStringFromPref(context, "DAILY_TASK");
                    if ((dailyTaskData != null && !dailyTaskData.equalsIgnoreCase("")))
                    {
                        String[] data = dailyTaskData.split(",");
                        String firstDate = data[0];
                        // Dates are compared as text, so both must come from the same format; any
                        // difference, earlier or later, counts as another day.
                        if ((stringDate.compareTo(firstDate) == 0))
                        {
                            String[] allData = dailyTaskData.split(",");
                            for (String dataList : allData)
                            {
                                String[] singleObject = dataList.split(Pattern.quote("+"));
                                // A four-part entry belongs to one user and matches only as
                                // <active user id>+<id>; a three-part entry matches for every
                                // user.
                                if (singleObject.length == 4)
                                {
                                    if (dataList.equalsIgnoreCase(activeUser.getId() + "+" + tickId))
                                    {
                                        boolean isValid = (stringDate.compareTo(firstDate) == 0);
                                        return isValid;
                                    }
                                }
                                else if (singleObject.length == 3)
                                {
                                    if (dataList.equalsIgnoreCase(tickId))
                                    {
                                        boolean isValid = (stringDate.compareTo(firstDate) == 0);
                                        return isValid;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A list from another day is emptied, and the checks go on to the
                            // longer periods.
                            Utils.insertStringInPref(context, "DAILY_TASK", "");
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    String weeklyTaskData = Utils.getStringFromPref(context, "WEEKLY_TASK");
                    if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                    {
                        String[] data = weeklyTaskData.split(",");
                        String firstDate = data[0];
                        String stringDate1 = stringDate;

                        // Same week means the same WEEK_OF_YEAR on US-locale calendars, whose
                        // weeks start on Sunday.
                        final java.text.DateFormat format = Utils.getDateFormat();
                        final Date dateFrom = format.parse(stringDate1);
                        final Date dateTo = format.parse(firstDate);

                        final Calendar cal1 = Calendar.getInstance(Locale.US);
                        final Calendar cal2 = Calendar.getInstance(Locale.US);
                        cal1.setTime(dateFrom);
                        cal2.setTime(dateTo);

                        final int week1 = cal1.get(Calendar.WEEK_OF_YEAR);
                        final int week2 = cal2.get(Calendar.WEEK_OF_YEAR);

                        int year1 = cal1.get(Calendar.YEAR);
                        int year2 = cal2.get(Calendar.YEAR);

                        if (week1 == week2)
                        {
                            String[] allData = weeklyTaskData.split(",");
                            for (String dataList : allData)
                            {
                                // Entry rules are those of the daily list: four parts need the
                                // active user id in front, three parts match anyone.
                                String[] singleObject = dataList.split(Pattern.quote("+"));
                                if (singleObject.length == 4)
                                {
                                    if (dataList.equalsIgnoreCase(activeUser.getId() + "+" + tickId))
                                    {
                                        return true;
                                    }
                                }
                                else if (singleObject.length == 3)
                                {
                                    if (dataList.equalsIgnoreCase(tickId))
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A list from another week is emptied.
                            Utils.insertStringInPref(context, "WEEKLY_TASK", "");
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    String monthlyTaskData = Utils.getStringFromPref(context, "MONTHLY_TASK");
                    if ((monthlyTaskData != null && !monthlyTaskData.equalsIgnoreCase("")))
                    {
                        String[] data = monthlyTaskData.split(",");
                        String firstDate = data[0];
                        String stringDate1 = stringDate;

                        final java.text.DateFormat format = Utils.getDateFormat();
                        final Date dateFrom = format.parse(stringDate1);
                        final Date dateTo = format.parse(firstDate);

                        final Calendar cal1 = Calendar.getInstance();
                        final Calendar cal2 = Calendar.getInstance();
                        cal1.setTime(dateFrom);
                        cal2.setTime(dateTo);

                        final int week1 = cal1.get(Calendar.MONTH);
                        final int week2 = cal2.get(Calendar.MONTH);
                        final int Y1 = cal1.get(Calendar.YEAR);
                        final int Y2 = cal2.get(Calendar.YEAR);

                        // Same month needs both the month and the year to match.
                        if (Y1 == Y2 && (week1) == (week2))
                        {
                            String[] allData = monthlyTaskData.split(",");
                            for (String dataList : allData)
                            {
                                String[] singleObject = dataList.split(Pattern.quote("+"));
                                if (singleObject.length == 4)
                                {
                                    if (dataList.equalsIgnoreCase(activeUser.getId() + "+" + tickId))
                                    {
                                        if(week1==week2)
                                            return true;
                                    }
                                }
                                else if (singleObject.length == 3)
                                {
                                    if (dataList.equalsIgnoreCase(tickId))
                                    {
                                        if(week1==week2)
                                            return true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A list from another month or year is emptied.
                            Utils.insertStringInPref(context, "MONTHLY_TASK", "");
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                try
                {
                    String quarterlyTaskData = Utils.getStringFromPref(context, "QUARTERLY_TASK");
                    if ((quarterlyTaskData != null && !quarterlyTaskData.equalsIgnoreCase("")))
                    {
                        String[] data = quarterlyTaskData.split(",");
                        String firstDate = data[0];
                        String stringDate1 = stringDate;

                        final java.text.DateFormat format = Utils.getDateFormat();
                        final Date dateFrom = format.parse(stringDate1);
                        final Date dateTo = format.parse(firstDate);

                        final Calendar cal1 = Calendar.getInstance();
                        final Calendar cal2 = Calendar.getInstance();
                        cal1.setTime(dateFrom);
                        cal2.setTime(dateTo);

                        final int week1 = cal1.get(Calendar.MONTH);
                        final int week2 = cal2.get(Calendar.MONTH);
                        final int Y1 = cal1.get(Calendar.YEAR);
                        final int Y2 = cal2.get(Calendar.YEAR);
                        // Calendar months count from 0, so 0-2, 3-5 and 6-8 are the first three
                        // quarters; the list is emptied once today's month is past its quarter, or
                        // when the year differs. A list from months 9-11 is emptied only by a year
                        // change. Example: a list dated in month 1 checked in month 4 is cleared.
                        if (Y1 == Y2)
                        {
                            if (week2 >= 0 && week2 <= 2)
                            {
                                if (week1 >= 3)
                                {
                                    Utils.insertStringInPref(context, "QUARTERLY_TASK", "");
                                }
                            }
                            else if (week2 >= 3 && week2 <= 5)
                            {
                                if (week1 >= 6)
                                {
                                    Utils.insertStringInPref(context, "QUARTERLY_TASK", "");
                                }
                            }
                            else if (week2 >= 6 && week2 <= 8)
                            {
                                if (week1 >= 9)
                                {
                                    Utils.insertStringInPref(context, "QUARTERLY_TASK", "");
                                }
                            }

                        }
                        else if (Y1 != Y2)
                        {
                            Utils.insertStringInPref(context, "QUARTERLY_TASK", "");
                        }

                        // Read again because the block above may have just emptied it.
                        String quarterlyTaskData1 = Utils.getStringFromPref(context, "QUARTERLY_TASK");
                        if ((quarterlyTaskData1 != null && !quarterlyTaskData1.equalsIgnoreCase("")))
                        {
                            String[] allData = quarterlyTaskData1.split(",");
                            for (String dataList : allData)
                            {
                                String[] singleObject = dataList.split(Pattern.quote("+"));
                                if (singleObject.length == 4)
                                {
                                    if (dataList.equalsIgnoreCase(activeUser.getId() + "+" + tickId))
                                    {
                                        return true;
                                    }
                                }
                                else if (singleObject.length == 3)
                                {
                                    if (dataList.equalsIgnoreCase(tickId))
                                    {
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    String yearlyTaskData = Utils.getStringFromPref(context, "YEARLY_TASK");
                    if ((yearlyTaskData != null && !yearlyTaskData.equalsIgnoreCase("")))
                    {
                        String[] data = yearlyTaskData.split(",");
                        String firstDate = data[0];
                        String stringDate1 = stringDate;

                        final java.text.DateFormat format = Utils.getDateFormat();
                        final Date dateFrom = format.parse(stringDate1);
                        final Date dateTo = format.parse(firstDate);

                        final Calendar cal1 = Calendar.getInstance();
                        final Calendar cal2 = Calendar.getInstance();
                        cal1.setTime(dateFrom);
                        cal2.setTime(dateTo);

                        final int year1 = cal1.get(Calendar.YEAR);
                        final int year2 = cal2.get(Calendar.YEAR);
                        // Same year keeps the list; another year empties it.
                        if (year1 == year2)
                        {

                                String[] allData = yearlyTaskData.split(",");
                                for (String dataList : allData)
                                {
                                    String[] singleObject = dataList.split(Pattern.quote("+"));
                                    if (singleObject.length == 4)
                                    {
                                        if (dataList.equalsIgnoreCase(activeUser.getId() + "+" + tickId) && (year1 == year2))
                                        {
                                            return true;
                                        }
                                    }
                                    else if (singleObject.length == 3)
                                    {
                                        if (dataList.equalsIgnoreCase(tickId) && (year1 == year2))
                                        {
                                            return true;
                                        }
                                    }
                                }
                        }
                        else
                        {
                            Utils.insertStringInPref(context, "YEARLY_TASK", "");
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // No current list holds this tick.
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries each pattern in DateFormatsData.dateFormatsData in order and formats the first
     * successful parse with timeformat; count ends as the 1-based position of that pattern. No
     * pattern matching gives an empty string.
     */
    public static String convertDate(String date, DateFormat timeformat) {
        Date d = null;
        String newDateFormat = "";
        boolean isValidDate = false;
        int count = 0;
        for (SimpleDateFormat dtf : DateFormatsData.dateFormatsData) {
            count++;
            try {
                // setLenient(false) changes the shared formatter objects themselves, so they stay
                // strict for every later user of that list.
                dtf.setLenient(false);
                d = dtf.parse(date);
                isValidDate = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (d != null && isValidDate == true) {
            try {
                // Patterns from position 32 on get the current year put in, while month, day and
                // time of day from the parse are kept.
                if (count >= 32) {
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    c.setTime(d);
                    c.set(year, c.get(Calendar.MONTH), c.get(Calendar.DATE));
                    newDateFormat = timeformat.format(c.getTime());
                } else {
                    newDateFormat = timeformat.format(d);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return newDateFormat;
    }

    /**
     * In a background task, reconciles the server's last tick list for one period (type 1 daily, 2
     * weekly, 3 monthly, 4 quarterly, 5 yearly, by the preference keys each uses) with the local
     * list. When both are for the current period, server entries missing locally are appended to
     * the local list, and local entries the server lacks, for the active user or shared, are
     * uploaded. A server list from an earlier period triggers an empty upload for that type; with
     * no server list and a login, the user's current local entries are uploaded.
     */
    public static void greenTickLoadhandling(Context context, final Tick tickObj, final int type) {
        final Context gContext = context;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String todaysTickData = "";
                    String stringDate = Utils.getStringDate();

                    ArrayList<String> newSavedTicks = new ArrayList<>();
                    ArrayList<String> oldSavedTicks = new ArrayList<>();

                    // Type 1: daily lists, with dates compared as text.
                    if (type == 1) {
                        if (tickObj.getLastTickData() != null && !tickObj.getLastTickData().equalsIgnoreCase("")) {
                            String[] data = tickObj.getLastTickData().split(",");
                            String firstDate = data[0];
                            // The server list is for today, so it is merged with the local one.
                            if ((stringDate.compareTo(firstDate) == 0)) {
                                //Update local data
                                String dailyTaskData = Utils.getStringFromPref(gContext, "DAILY_TASK");
                                if ((dailyTaskData != null && !dailyTaskData.equalsIgnoreCase(""))) {
                                    String firstDate1 = dailyTaskData.split(",")[0];
                                    // A local list from another day is dropped before merging.
                                    if ((stringDate.compareTo(firstDate1) != 0)) {
                                        Utils.insertStringInPref(gContext, "DAILY_TASK", "");
                                    }
                                }
                                // Read again because the check above may have emptied it.
                                dailyTaskData = Utils.getStringFromPref(gContext, "DAILY_TASK");
                                if ((dailyTaskData != null && !dailyTaskData.equalsIgnoreCase(""))) {
                                    String[] localTicksDataArray = dailyTaskData.split(",");
                                    String[] oldTickDataArray = tickObj.getLastTickData().split(",");
                                    // Index 0 is the date, so comparison starts at 1. Local
                                    // entries with no counterpart on the server, judged by
                                    // compareNewOldTickStrings, are collected for upload.
                                    for (int c = 1; c < localTicksDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String localTickData = localTicksDataArray[c];
                                        for (int n = 1; n < oldTickDataArray.length; n++) {
                                            String oldTickData = oldTickDataArray[n];
                                            boolean condition = compareNewOldTickStrings(localTickData, oldTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            // Entries with two or fewer '+' parts are neither
                                            // uploaded nor appended.
                                            if (isTickFound == false && localTickData.split(Pattern.quote("+")).length > 2) {
                                                newSavedTicks.add(localTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Server entries missing locally are collected to be appended
                                    // to the local list.
                                    for (int c = 1; c < oldTickDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String oldTickData = oldTickDataArray[c];
                                        for (int n = 1; n < localTicksDataArray.length; n++) {
                                            String localTickData = localTicksDataArray[n];
                                            boolean condition = compareNewOldTickStrings(oldTickData, localTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && oldTickData.split(Pattern.quote("+")).length > 2) {
                                                oldSavedTicks.add(oldTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Appends each missing server entry followed by a comma.
                                    // Example: local 'D,a+b+c,u1+x+y+z,' and server
                                    // 'D,a+b+c,p+q+r,' with active user u1: the local list becomes
                                    // 'D,a+b+c,u1+x+y+z,p+q+r,' and 'u1+x+y+z,' is uploaded.
                                    if (oldSavedTicks.size() > 0) {
                                        String dailyTaskData1 = Utils.getStringFromPref(gContext, "DAILY_TASK");
                                        for (int c = 0; c < oldSavedTicks.size(); c++) {
                                            dailyTaskData1 = dailyTaskData1 + oldSavedTicks.get(c) + ",";
                                        }
                                        Utils.insertStringInPref(gContext, "DAILY_TASK", dailyTaskData1);
                                    }
                                    if (newSavedTicks.size() > 0) {
                                        for (int c = 0; c < newSavedTicks.size(); c++) {
                                            String localTickData = newSavedTicks.get(c);
                                            String[] tickDataArray = localTickData.split(Pattern.quote("+"));
                                            // Four-part entries of other users are left out;
                                            // three-part entries are always sent.
                                            if (tickDataArray.length == 4) {
                                                if (tickDataArray[0].equalsIgnoreCase(AppUtil.activeUser.getId())) {
                                                    todaysTickData = todaysTickData + localTickData + ",";
                                                }
                                            } else {
                                                todaysTickData = todaysTickData + localTickData + ",";
                                            }
                                        }
                                        // Uploads only when at least one entry was added.
                                        if (todaysTickData.contains("+")) {
                                            AppUtil.uploadGreenTickData(gContext, todaysTickData, 1);
                                        }
                                    }
                                } else {
                                    // No local list yet: the server list is stored as it is.
                                    Utils.insertStringInPref(gContext, "DAILY_TASK", tickObj.getLastTickData());
                                }
                            } else {
                                // The server list is from another day, so an empty list is
                                // uploaded for this period.
                                AppUtil.uploadGreenTickData(gContext, "", 1);
                            }
                        } else {
                            // Without a server list, a logged-in session uploads today's local
                            // entries; a list from another day is cleared instead.
                            if (Constants.IS_LOGGED_IN) {
                                String dailyTaskData = Utils.getStringFromPref(gContext, "DAILY_TASK");
                                if ((dailyTaskData != null && !dailyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = dailyTaskData.split(",")[0];
                                    if ((stringDate.compareTo(firstDate1) != 0))
                                    {
                                        Utils.insertStringInPref(gContext, "DAILY_TASK", "");
                                    }
                                    else
                                    {
                                        // allData[0] is the date; it leads the uploaded text,
                                        // followed by the user's four-part entries and every
                                        // three-part entry.
                                        String[] allData = dailyTaskData.split(",");
                                        String userDailyTaskData = allData[0] + ",";

                                        for (int c = 1; c < allData.length; c++)
                                        {
                                            String dataList = allData[c];
                                            String[] singleObject = dataList.split(Pattern.quote("+"));
                                            if (singleObject.length == 4)
                                            {
                                                if (singleObject[0].equalsIgnoreCase(AppUtil.activeUser.getId()))
                                                {
                                                    userDailyTaskData = userDailyTaskData + allData[c] + ",";
                                                }
                                            }
                                            else
                                            {
                                                userDailyTaskData = userDailyTaskData + allData[c] + ",";
                                            }
                                        }
                                        if (userDailyTaskData.contains("+"))
                                        {
                                            AppUtil.uploadGreenTickData(gContext, userDailyTaskData, 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (type == 2)
                    {
                        if (tickObj.getLastTickData() != null && !tickObj.getLastTickData().equalsIgnoreCase("")) {
                            String[] data = tickObj.getLastTickData().split(",");
                            String firstDate = data[0];
                            String stringDate1 = stringDate;

                            final java.text.DateFormat format = Utils.getDateFormat();
                            final Date dateFrom = format.parse(stringDate1);
                            final Date dateTo = format.parse(firstDate);

                            final Calendar cal1 = Calendar.getInstance(Locale.US);
                            final Calendar cal2 = Calendar.getInstance(Locale.US);
                            cal1.setTime(dateFrom);
                            cal2.setTime(dateTo);

                            final int week1 = cal1.get(Calendar.WEEK_OF_YEAR);
                            final int week2 = cal2.get(Calendar.WEEK_OF_YEAR);

                            int year1 = cal1.get(Calendar.YEAR);
                            int year2 = cal2.get(Calendar.YEAR);

                            // Weekly merge, same steps as the daily one; weeks come from
                            // WEEK_OF_YEAR on US-locale calendars.
                            if (week1 == week2) {
                                //Update local data
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "WEEKLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];

                                    // A stored date that cannot be parsed clears the weekly list
                                    // and ends the whole task here, so nothing is merged or
                                    // uploaded on this call.
                                    try {
                                        format.parse(firstDate1);
                                    } catch (Exception e) {
                                        Log.e("Tickkk", "in exception " + firstDate1);
                                        Utils.insertStringInPref(gContext, "WEEKLY_TASK", "");
                                        return null;
                                    }
                                    final Date dateTo1 = format.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance(Locale.US);
                                    final Calendar cal21 = Calendar.getInstance(Locale.US);
                                    cal11.setTime(dateFrom);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.WEEK_OF_YEAR);
                                    final int weekk2 = cal21.get(Calendar.WEEK_OF_YEAR);

                                    int yearr1 = cal11.get(Calendar.YEAR);
                                    int yearr2 = cal21.get(Calendar.YEAR);

                                    // A local list from another week is dropped before merging.
                                    if (weekk1 != weekk2) {
                                        Utils.insertStringInPref(gContext, "WEEKLY_TASK", "");
                                    }
                                }
                                // Read again in case the week check above emptied it.
                                weeklyTaskData = Utils.getStringFromPref(gContext, "WEEKLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String[] localTicksDataArray = weeklyTaskData.split(",");
                                    String[] oldTickDataArray = tickObj.getLastTickData().split(",");
                                    // Same two-way comparison as the daily branch: local-only
                                    // entries to upload, server-only entries to append.
                                    for (int c = 1; c < localTicksDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String localTickData = localTicksDataArray[c];
                                        for (int n = 1; n < oldTickDataArray.length; n++) {
                                            String oldTickData = oldTickDataArray[n];
                                            boolean condition = compareNewOldTickStrings(localTickData, oldTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && localTickData.split(Pattern.quote("+")).length > 2) {
                                                newSavedTicks.add(localTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (int c = 1; c < oldTickDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String oldTickData = oldTickDataArray[c];
                                        for (int n = 1; n < localTicksDataArray.length; n++) {
                                            String localTickData = localTicksDataArray[n];
                                            boolean condition = compareNewOldTickStrings(oldTickData, localTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && oldTickData.split(Pattern.quote("+")).length > 2) {
                                                oldSavedTicks.add(oldTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (oldSavedTicks.size() > 0) {
                                        String weeklyTaskData1 = Utils.getStringFromPref(gContext, "WEEKLY_TASK");
                                        for (int c = 0; c < oldSavedTicks.size(); c++) {
                                            weeklyTaskData1 = weeklyTaskData1 + oldSavedTicks.get(c) + ",";
                                        }
                                        Utils.insertStringInPref(gContext, "WEEKLY_TASK", weeklyTaskData1);
                                    }
                                    if (newSavedTicks.size() > 0) {
                                        for (int c = 0; c < newSavedTicks.size(); c++) {
                                            String localTickData = newSavedTicks.get(c);
                                            String[] tickDataArray = localTickData.split(Pattern.quote("+"));
                                            if (tickDataArray.length == 4) {
                                                if (tickDataArray[0].equalsIgnoreCase(AppUtil.activeUser.getId())) {
                                                    todaysTickData = todaysTickData + localTickData + ",";
                                                }
                                            } else {
                                                todaysTickData = todaysTickData + localTickData + ",";
                                            }
                                        }
                                        if (todaysTickData.contains("+")) {
                                            AppUtil.uploadGreenTickData(gContext, todaysTickData, 2);
                                        }
                                    }
                                } else {
                                    // No local list: the server list becomes the weekly list.
                                    Utils.insertStringInPref(gContext, "WEEKLY_TASK", tickObj.getLastTickData());
                                }
                            } else {
                                // Server list from another week: empty weekly upload.
                                AppUtil.uploadGreenTickData(gContext, "", 2);
                            }
                        } else {
                            // No server list: upload this week's local entries for the user, or
                            // clear a list from an older week.
                            if (Constants.IS_LOGGED_IN)
                            {
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "WEEKLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate1 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate1);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance(Locale.US);
                                    final Calendar cal21 = Calendar.getInstance(Locale.US);
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.WEEK_OF_YEAR);
                                    final int weekk2 = cal21.get(Calendar.WEEK_OF_YEAR);

                                    int yearr1 = cal11.get(Calendar.YEAR);
                                    int yearr2 = cal21.get(Calendar.YEAR);

                                    if (weekk1 != weekk2)
                                    {
                                        Utils.insertStringInPref(gContext, "WEEKLY_TASK", "");
                                    }
                                    else
                                    {
                                        String[] allData = weeklyTaskData.split(",");
                                        String userWeeklyTaskData = allData[0] + ",";

                                        for (int c = 1; c < allData.length; c++)
                                        {
                                            String dataList = allData[c];
                                            String[] singleObject = dataList.split(Pattern.quote("+"));
                                            if (singleObject.length == 4)
                                            {
                                                if (singleObject[0].equalsIgnoreCase(AppUtil.activeUser.getId()))
                                                {
                                                    userWeeklyTaskData = userWeeklyTaskData + allData[c] + ",";
                                                }
                                            }
                                            else
                                            {
                                                userWeeklyTaskData = userWeeklyTaskData + allData[c] + ",";
                                            }
                                        }
                                        if (userWeeklyTaskData.contains("+"))
                                        {
                                            AppUtil.uploadGreenTickData(gContext, userWeeklyTaskData, 2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (type == 3) {
                        if (tickObj.getLastTickData() != null && !tickObj.getLastTickData().equalsIgnoreCase("")) {
                            String[] data = tickObj.getLastTickData().split(",");
                            String firstDate = data[0];
                            String stringDate1 = stringDate;

                            final java.text.DateFormat format = Utils.getDateFormat();
                            final Date dateFrom = format.parse(stringDate1);
                            final Date dateTo = format.parse(firstDate);

                            final Calendar cal1 = Calendar.getInstance();
                            final Calendar cal2 = Calendar.getInstance();
                            cal1.setTime(dateFrom);
                            cal2.setTime(dateTo);

                            final int Y1 = cal1.get(Calendar.YEAR);
                            final int Y2 = cal2.get(Calendar.YEAR);
                            // The monthly merge runs only when the server list has today's year
                            // and month; otherwise an empty monthly upload is sent by one of the
                            // two branches below.
                            if (Y1 == Y2) {
                                final int week1 = cal1.get(Calendar.MONTH);
                                final int week2 = cal2.get(Calendar.MONTH);

                                if (week1 == week2) {
                                    //Update local data
                                    String weeklyTaskData = Utils.getStringFromPref(gContext, "MONTHLY_TASK");
                                    if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                    {
                                        String firstDate1 = weeklyTaskData.split(",")[0];
                                        String stringDate11 = stringDate;

                                        final java.text.DateFormat format1 = Utils.getDateFormat();
                                        final Date dateFrom1 = format1.parse(stringDate11);
                                        final Date dateTo1 = format1.parse(firstDate1);

                                        final Calendar cal11 = Calendar.getInstance();
                                        final Calendar cal21 = Calendar.getInstance();
                                        cal11.setTime(dateFrom1);
                                        cal21.setTime(dateTo1);

                                        final int weekk1 = cal11.get(Calendar.MONTH);
                                        final int weekk2 = cal21.get(Calendar.MONTH);

                                        int yearr1 = cal11.get(Calendar.YEAR);
                                        int yearr2 = cal21.get(Calendar.YEAR);

                                        // A local list from another month or year is dropped
                                        // before merging.
                                        if (weekk1 != weekk2 || yearr1 != yearr2) {
                                            Utils.insertStringInPref(gContext, "MONTHLY_TASK", "");
                                        }
                                    }
                                    weeklyTaskData = Utils.getStringFromPref(gContext, "MONTHLY_TASK");
                                    if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                    {
                                        String[] localTicksDataArray = weeklyTaskData.split(",");
                                        String[] oldTickDataArray = tickObj.getLastTickData().split(",");
                                        // Monthly merge with the same two-way comparison as the
                                        // daily branch.
                                        for (int c = 1; c < localTicksDataArray.length; c++) {
                                            boolean isTickFound = false;
                                            String localTickData = localTicksDataArray[c];
                                            for (int n = 1; n < oldTickDataArray.length; n++) {
                                                String oldTickData = oldTickDataArray[n];
                                                boolean condition = compareNewOldTickStrings(localTickData, oldTickData);
                                                if (condition) {
                                                    isTickFound = true;
                                                    break;
                                                }
                                            }
                                            try {
                                                if (isTickFound == false && localTickData.split(Pattern.quote("+")).length > 2) {
                                                    newSavedTicks.add(localTickData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        for (int c = 1; c < oldTickDataArray.length; c++) {
                                            boolean isTickFound = false;
                                            String oldTickData = oldTickDataArray[c];
                                            for (int n = 1; n < localTicksDataArray.length; n++) {
                                                String localTickData = localTicksDataArray[n];
                                                boolean condition = compareNewOldTickStrings(oldTickData, localTickData);
                                                if (condition) {
                                                    isTickFound = true;
                                                    break;
                                                }
                                            }
                                            try {
                                                if (isTickFound == false && oldTickData.split(Pattern.quote("+")).length > 2) {
                                                    oldSavedTicks.add(oldTickData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (oldSavedTicks.size() > 0) {
                                            String weeklyTaskData1 = Utils.getStringFromPref(gContext, "MONTHLY_TASK");
                                            for (int c = 0; c < oldSavedTicks.size(); c++) {
                                                weeklyTaskData1 = weeklyTaskData1 + oldSavedTicks.get(c) + ",";
                                            }
                                            Utils.insertStringInPref(gContext, "MONTHLY_TASK", weeklyTaskData1);
                                        }
                                        if (newSavedTicks.size() > 0) {
                                            for (int c = 0; c < newSavedTicks.size(); c++) {
                                                String localTickData = newSavedTicks.get(c);
                                                String[] tickDataArray = localTickData.split(Pattern.quote("+"));
                                                if (tickDataArray.length == 4) {
                                                    if (tickDataArray[0].equalsIgnoreCase(AppUtil.activeUser.getId())) {
                                                        todaysTickData = todaysTickData + localTickData + ",";
                                                    }
                                                } else {
                                                    todaysTickData = todaysTickData + localTickData + ",";
                                                }
                                            }
                                            if (todaysTickData.contains("+")) {
                                                AppUtil.uploadGreenTickData(gContext, todaysTickData, 3);
                                            }
                                        }
                                    } else {
                                        // No local list: the server list becomes the monthly list.
                                        Utils.insertStringInPref(gContext, "MONTHLY_TASK", tickObj.getLastTickData());
                                    }
                                } else {
                                    // Same year, another month: empty monthly upload.
                                    AppUtil.uploadGreenTickData(gContext, "", 3);
                                }
                            } else {
                                // Another year: empty monthly upload.
                                AppUtil.uploadGreenTickData(gContext, "", 3);
                            }
                        } else {
                            // No server list: upload this month's local entries for the user, or
                            // clear a list from another month or year.
                            if (Constants.IS_LOGGED_IN)
                            {
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "MONTHLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate11 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate11);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance();
                                    final Calendar cal21 = Calendar.getInstance();
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.MONTH);
                                    final int weekk2 = cal21.get(Calendar.MONTH);

                                    int yearr1 = cal11.get(Calendar.YEAR);
                                    int yearr2 = cal21.get(Calendar.YEAR);

                                    if (weekk1 != weekk2 || yearr1 != yearr2)
                                    {
                                        Utils.insertStringInPref(gContext, "MONTHLY_TASK", "");
                                    }
                                    else
                                    {
                                        String[] allData = weeklyTaskData.split(",");
                                        String userMonthlyTaskData = allData[0] + ",";

                                        for (int c = 1; c < allData.length; c++)
                                        {
                                            String dataList = allData[c];
                                            String[] singleObject = dataList.split(Pattern.quote("+"));
                                            if (singleObject.length == 4)
                                            {
                                                if (singleObject[0].equalsIgnoreCase(AppUtil.activeUser.getId()))
                                                {
                                                    userMonthlyTaskData = userMonthlyTaskData + allData[c] + ",";
                                                }
                                            }
                                            else
                                            {
                                                userMonthlyTaskData = userMonthlyTaskData + allData[c] + ",";
                                            }
                                        }
                                        if (userMonthlyTaskData.contains("+"))
                                        {
                                            AppUtil.uploadGreenTickData(gContext, userMonthlyTaskData, 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (type == 4)
                    {
                        if (tickObj.getLastTickData() != null && !tickObj.getLastTickData().equalsIgnoreCase("")) {
                            String[] data = tickObj.getLastTickData().split(",");
                            String firstDate = data[0];
                            String stringDate1 = stringDate;

                            final java.text.DateFormat format = Utils.getDateFormat();
                            final Date dateFrom = format.parse(stringDate1);
                            final Date dateTo = format.parse(firstDate);

                            final Calendar cal1 = Calendar.getInstance();
                            final Calendar cal2 = Calendar.getInstance();
                            cal1.setTime(dateFrom);
                            cal2.setTime(dateTo);

                            final int week1 = cal1.get(Calendar.MONTH);
                            final int week2 = cal2.get(Calendar.MONTH);
                            final int Y1 = cal1.get(Calendar.YEAR);
                            final int Y2 = cal2.get(Calendar.YEAR);
                            // A server list from an earlier quarter of the same year, or from
                            // another year, triggers an empty quarterly upload; only otherwise are
                            // the lists merged.
                            if (Y1 == Y2 && week2 >= 0 && week2 <= 2 && week1 >= 3)
                            {
                                AppUtil.uploadGreenTickData(gContext, "", 4);
                            }
                            else if (Y1 == Y2 && week2 >= 3 && week2 <= 5 && week1 >= 6)
                            {
                                AppUtil.uploadGreenTickData(gContext, "", 4);
                            }
                            else if (Y1 == Y2 && week2 >= 6 && week2 <= 8 && week1 >= 9)
                            {
                                AppUtil.uploadGreenTickData(gContext, "", 4);
                            }
                            else if (Y1 != Y2)
                            {
                                AppUtil.uploadGreenTickData(gContext, "", 4);
                            }
                            else
                            {
                                //Update local data
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "QUARTERLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate11 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate11);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance();
                                    final Calendar cal21 = Calendar.getInstance();
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.MONTH);
                                    final int weekk2 = cal21.get(Calendar.MONTH);

                                    int year1 = cal11.get(Calendar.YEAR);
                                    int year2 = cal21.get(Calendar.YEAR);

                                    // A local list from an earlier quarter or another year is
                                    // emptied before merging, with the same month ranges as
                                    // addTick.
                                    if (year1 == year2)
                                    {
                                        if (weekk2 >= 0 && weekk2 <= 2)
                                        {
                                            if (weekk1 >= 3)
                                            {
                                                Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                            }
                                        }
                                        else if (weekk2 >= 3 && weekk2 <= 5)
                                        {
                                            if (weekk1 >= 6)
                                            {
                                                Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                            }
                                        }
                                        else if (weekk2 >= 6 && weekk2 <= 8)
                                        {
                                            if (weekk1 >= 9)
                                            {
                                                Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                            }
                                        }
                                    }
                                    else if (year2 != year1)
                                    {
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                    }
                                }

                                weeklyTaskData = Utils.getStringFromPref(gContext, "QUARTERLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String[] localTicksDataArray = weeklyTaskData.split(",");
                                    String[] oldTickDataArray = tickObj.getLastTickData().split(",");
                                    // Quarterly merge with the same two-way comparison as the
                                    // daily branch.
                                    for (int c = 1; c < localTicksDataArray.length; c++)
                                    {
                                        boolean isTickFound = false;
                                        String localTickData = localTicksDataArray[c];
                                        for (int n = 1; n < oldTickDataArray.length; n++)
                                        {
                                            String oldTickData = oldTickDataArray[n];
                                            boolean condition = compareNewOldTickStrings(localTickData, oldTickData);
                                            if (condition)
                                            {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try
                                        {
                                            if (isTickFound == false && localTickData.split(Pattern.quote("+")).length > 2)
                                            {
                                                newSavedTicks.add(localTickData);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (int c = 1; c < oldTickDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String oldTickData = oldTickDataArray[c];
                                        for (int n = 1; n < localTicksDataArray.length; n++) {
                                            String localTickData = localTicksDataArray[n];
                                            boolean condition = compareNewOldTickStrings(oldTickData, localTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && oldTickData.split(Pattern.quote("+")).length > 2) {
                                                oldSavedTicks.add(oldTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (oldSavedTicks.size() > 0) {
                                        String weeklyTaskData1 = Utils.getStringFromPref(gContext, "QUARTERLY_TASK");
                                        for (int c = 0; c < oldSavedTicks.size(); c++) {
                                            weeklyTaskData1 = weeklyTaskData1 + oldSavedTicks.get(c) + ",";
                                        }
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", weeklyTaskData1);
                                    }
                                    if (newSavedTicks.size() > 0) {
                                        for (int c = 0; c < newSavedTicks.size(); c++) {
                                            String localTickData = newSavedTicks.get(c);
                                            String[] tickDataArray = localTickData.split(Pattern.quote("+"));
                                            if (tickDataArray.length == 4) {
                                                if (tickDataArray[0].equalsIgnoreCase(AppUtil.activeUser.getId())) {
                                                    todaysTickData = todaysTickData + localTickData + ",";
                                                }
                                            } else {
                                                todaysTickData = todaysTickData + localTickData + ",";
                                            }
                                        }
                                        if (todaysTickData.contains("+")) {
                                            AppUtil.uploadGreenTickData(gContext, todaysTickData, 4);
                                        }
                                    }
                                } else {
                                    // No local list: the server list becomes the quarterly list.
                                    Utils.insertStringInPref(gContext, "QUARTERLY_TASK", tickObj.getLastTickData());
                                }
                            }
                        }
                        else
                        {
                            // No server list: clear a local list from an earlier quarter or
                            // another year, otherwise upload its current entries for the user.
                            if (Constants.IS_LOGGED_IN)
                            {
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "QUARTERLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate1 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate1);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance();
                                    final Calendar cal21 = Calendar.getInstance();
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.MONTH);
                                    final int weekk2 = cal21.get(Calendar.MONTH);

                                    int year1 = cal11.get(Calendar.YEAR);
                                    int year2 = cal21.get(Calendar.YEAR);

                                    if (year1 == year2 && weekk2 >= 0 && weekk2 <= 2 && weekk1 >= 3)
                                    {
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                    }
                                    else if (year1 == year2 && weekk2 >= 3 && weekk2 <= 5 && weekk1 >= 6)
                                    {
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                    }
                                    else if (year1 == year2 && weekk2 >= 6 && weekk2 <= 8 && weekk1 >= 9)
                                    {
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                    }
                                    else if (year2 != year1)
                                    {
                                        Utils.insertStringInPref(gContext, "QUARTERLY_TASK", "");
                                    }
                                    else
                                    {
                                        String[] allData = weeklyTaskData.split(",");
                                        String userQuaterlyTaskData = allData[0] + ",";

                                        for (int c = 1; c < allData.length; c++)
                                        {
                                            String dataList = allData[c];
                                            String[] singleObject = dataList.split(Pattern.quote("+"));
                                            if (singleObject.length == 4)
                                            {
                                                if (singleObject[0].equalsIgnoreCase(AppUtil.activeUser.getId()))
                                                {
                                                    userQuaterlyTaskData = userQuaterlyTaskData + allData[c] + ",";
                                                }
                                            }
                                            else
                                            {
                                                userQuaterlyTaskData = userQuaterlyTaskData + allData[c] + ",";
                                            }
                                        }
                                        if (userQuaterlyTaskData.contains("+"))
                                        {
                                            AppUtil.uploadGreenTickData(gContext, userQuaterlyTaskData, 4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (type == 5)
                    {
                        if (tickObj.getLastTickData() != null && !tickObj.getLastTickData().equalsIgnoreCase("")) {
                            String[] data = tickObj.getLastTickData().split(",");
                            String firstDate = data[0];
                            String stringDate1 = stringDate;

                            final java.text.DateFormat format = Utils.getDateFormat();
                            final Date dateFrom = format.parse(stringDate1);
                            final Date dateTo = format.parse(firstDate);

                            final Calendar cal1 = Calendar.getInstance();
                            final Calendar cal2 = Calendar.getInstance();
                            cal1.setTime(dateFrom);
                            cal2.setTime(dateTo);

                            final int week1 = cal1.get(Calendar.YEAR);
                            final int week2 = cal2.get(Calendar.YEAR);

                            // Yearly merge when the server list is from this year; otherwise an
                            // empty yearly upload.
                            if (week1 == week2) {
                                //Update local data
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "YEARLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate11 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate11);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance();
                                    final Calendar cal21 = Calendar.getInstance();
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.YEAR);
                                    final int weekk2 = cal21.get(Calendar.YEAR);

                                    // A local list from another year is dropped before merging.
                                    if (weekk1 != weekk2)
                                    {
                                        Utils.insertStringInPref(gContext, "YEARLY_TASK", "");
                                    }
                                }
                                weeklyTaskData = Utils.getStringFromPref(gContext, "YEARLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String[] localTicksDataArray = weeklyTaskData.split(",");
                                    String[] oldTickDataArray = tickObj.getLastTickData().split(",");
                                    // Yearly merge with the same two-way comparison as the daily
                                    // branch.
                                    for (int c = 1; c < localTicksDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String localTickData = localTicksDataArray[c];
                                        for (int n = 1; n < oldTickDataArray.length; n++) {
                                            String oldTickData = oldTickDataArray[n];
                                            boolean condition = compareNewOldTickStrings(localTickData, oldTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && localTickData.split(Pattern.quote("+")).length > 2) {
                                                newSavedTicks.add(localTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (int c = 1; c < oldTickDataArray.length; c++) {
                                        boolean isTickFound = false;
                                        String oldTickData = oldTickDataArray[c];
                                        for (int n = 1; n < localTicksDataArray.length; n++) {
                                            String localTickData = localTicksDataArray[n];
                                            boolean condition = compareNewOldTickStrings(oldTickData, localTickData);
                                            if (condition) {
                                                isTickFound = true;
                                                break;
                                            }
                                        }
                                        try {
                                            if (isTickFound == false && oldTickData.split(Pattern.quote("+")).length > 2) {
                                                oldSavedTicks.add(oldTickData);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (oldSavedTicks.size() > 0) {
                                        String weeklyTaskData1 = Utils.getStringFromPref(gContext, "YEARLY_TASK");
                                        for (int c = 0; c < oldSavedTicks.size(); c++) {
                                            weeklyTaskData1 = weeklyTaskData1 + oldSavedTicks.get(c) + ",";
                                        }
                                        Utils.insertStringInPref(gContext, "YEARLY_TASK", weeklyTaskData1);
                                    }
                                    if (newSavedTicks.size() > 0) {
                                        for (int c = 0; c < newSavedTicks.size(); c++) {
                                            String localTickData = newSavedTicks.get(c);
                                            String[] tickDataArray = localTickData.split(Pattern.quote("+"));
                                            if (tickDataArray.length == 4) {
                                                if (tickDataArray[0].equalsIgnoreCase(AppUtil.activeUser.getId())) {
                                                    todaysTickData = todaysTickData + localTickData + ",";
                                                }
                                            } else {
                                                todaysTickData = todaysTickData + localTickData + ",";
                                            }
                                        }
                                        if (todaysTickData.contains("+")) {
                                            AppUtil.uploadGreenTickData(gContext, todaysTickData, 5);
                                        }
                                    }
                                } else {
                                    // No local list: the server list becomes the yearly list.
                                    Utils.insertStringInPref(gContext, "YEARLY_TASK", tickObj.getLastTickData());
                                }
                            } else {
                                AppUtil.uploadGreenTickData(gContext, "", 5);
                            }
                        } else {
                            // No server list: upload this year's local entries for the user, or
                            // clear a list from another year.
                            if (Constants.IS_LOGGED_IN)
                            {
                                String weeklyTaskData = Utils.getStringFromPref(gContext, "YEARLY_TASK");
                                if ((weeklyTaskData != null && !weeklyTaskData.equalsIgnoreCase("")))
                                {
                                    String firstDate1 = weeklyTaskData.split(",")[0];
                                    String stringDate11 = stringDate;

                                    final java.text.DateFormat format1 = Utils.getDateFormat();
                                    final Date dateFrom1 = format1.parse(stringDate11);
                                    final Date dateTo1 = format1.parse(firstDate1);

                                    final Calendar cal11 = Calendar.getInstance();
                                    final Calendar cal21 = Calendar.getInstance();
                                    cal11.setTime(dateFrom1);
                                    cal21.setTime(dateTo1);

                                    final int weekk1 = cal11.get(Calendar.YEAR);
                                    final int weekk2 = cal21.get(Calendar.YEAR);

                                    if (weekk1 != weekk2)
                                    {
                                        Utils.insertStringInPref(gContext, "YEARLY_TASK", "");
                                    }
                                    else
                                    {
                                        String[] allData = weeklyTaskData.split(",");
                                        String userWeeklyTaskData = allData[0] + ",";

                                        for (int c = 1; c < allData.length; c++)
                                        {
                                            String dataList = allData[c];
                                            String[] singleObject = dataList.split(Pattern.quote("+"));
                                            if (singleObject.length == 4)
                                            {
                                                if (singleObject[0].equalsIgnoreCase(AppUtil.activeUser.getId()))
                                                {
                                                    userWeeklyTaskData = userWeeklyTaskData + allData[c] + ",";
                                                }
                                            }
                                            else
                                            {
                                                userWeeklyTaskData = userWeeklyTaskData + allData[c] + ",";
                                            }
                                        }
                                        if (userWeeklyTaskData.contains("+"))
                                        {
                                            AppUtil.uploadGreenTickData(gContext, userWeeklyTaskData, 5);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error, a date that fails to parse included, ends the task with only a
                    // printed trace; preference changes already made stay.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a GreenTickSave upload on the serial executor, so uploads run one after another in
     * the order queued; that executor is shared with every AsyncTask started with plain execute().
     * An empty string is sent when the server's period has passed.
     */
    public static void uploadGreenTickData(Context gContext, String todaysTickData, int tickType) {
        try {
            final GreenTickSave greenTickSave = new GreenTickSave(gContext, todaysTickData, tickType);
            greenTickSave.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether two tick entries are the same tick. Equal part counts compare the whole text
     * ignoring case; a three-part entry equals a four-part one when the active user id plus '+' in
     * front of it gives the four-part text. Example with user u1: 'a+b+c' and 'u1+a+b+c' match,
     * 'a+b+c' and 'u2+a+b+c' do not. Other part counts, or an error such as no active user, give
     * false.
     */
    public static boolean compareNewOldTickStrings(String newTickData, String oldTickData) {
        try {
            boolean conditionChekResult = false;
            String[] newTickDataArray = newTickData.split(Pattern.quote("+"));
            String[] oldTickDataArray = oldTickData.split(Pattern.quote("+"));
            if (newTickDataArray.length == 3 && oldTickDataArray.length == 3) {
                if (newTickData.equalsIgnoreCase(oldTickData)) {
                    conditionChekResult = true;
                } else {
                    conditionChekResult = false;
                }
            } else if (newTickDataArray.length == 3 && oldTickDataArray.length == 4) {
                if ((AppUtil.activeUser.getId() + "+" + newTickData).equalsIgnoreCase(oldTickData)) {
                    conditionChekResult = true;
                } else {
                    conditionChekResult = false;
                }
            } else if (newTickDataArray.length == 4 && oldTickDataArray.length == 4) {
                if (newTickData.equalsIgnoreCase(oldTickData)) {
                    conditionChekResult = true;
                } else {
                    conditionChekResult = false;
                }
            } else if (newTickDataArray.length == 4 && oldTickDataArray.length == 3) {
                if (newTickData.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + oldTickData)) {
                    conditionChekResult = true;
                } else {
                    conditionChekResult = false;
                }
            }
            return conditionChekResult;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fixed to false, so getParentDirectory always uses the AppliedPrinciples folder.
     */
    public static boolean isBetaVersion() {
        return false;

    }

}
