/*
 * Groups the app's shared string keys, server method names, file, folder and table names, and
 * numeric codes as static constants, alongside mutable static fields that act as shared state. The
 * mutable fields are plain statics, so any reader sees whatever value was last assigned. These
 * fields include the registration and login flags, the credentials, the current tabs, the context,
 * the file name and path, two bitmaps and a printer connection. The methods at the end are simple
 * getters and setters over that state. Nothing in this class assigns SERVER_URL, PASSWORD,
 * USER_NAME, context or printerIns, so they stay null until other code sets them.
 */
package principle.suite.three.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zebra.sdk.comm.BluetoothConnection;

public class Constants
{
    public static final String BROKER_VERSION = "3";

    /**
     * Holds the same text as MANUAL, so comparing it with MANUAL by equals gives true, and
     * comparing it with AUTO or BETA gives false.
     */
    public static final String buildType = "MANUAL";

    /**
     * Two names for the update-check call; the second is the chunked form, paired the same way as
     * the two matrix method names below.
     */
    public static final String CHECK_FOR_UPDATES = "CheckForUpdatesv2";
    public static final String CHECK_FOR_UPDATES_CHUNKS = "CheckForUpdates2_chunk";

    public static final int BUILD_NO_BEFORE_CHUNK = 94;

    public static final String ORDER_APP = "order_app";

    /**
     * Mutable flag that starts false; as a plain static it is shared by every caller in the
     * process.
     */
    public static boolean IS_UPDATING = false;

    /**
     * Unlike galleryImage, this field has no getter or setter here, so it is read and written
     * directly.
     */
    public static Bitmap actualImage;

    public static Bitmap galleryImage;

    public static final String DEFAULT_SITE_URL_EP = "/appdadataserver/dataservice.asmx";
    /**
     * Non-final and starting equal to DEFAULT_SITE_URL_EP; the final copy keeps the starting path
     * even after this field is reassigned.
     */
    public static String SITE_URL_EP = DEFAULT_SITE_URL_EP;
    public static final String SITE_NAME = "H&B";
    public static final String AUTO = "AUTO";
    public static final String MANUAL = "MANUAL";
    public static final String BETA = "Beta";

    public static final String DECODED_BARCODE = "DECODED_BARCODE";

    /**
     * Held as a String rather than an int, so it can be joined into URL text without conversion.
     */
    public static final String PORT_NO = "8080";

    public static final String SYSTEM_MATRIX_METHOD_CHUNKS = "GetTaskMatrixAsXml_chunk";
    public static final String SYSTEM_MATRIX_METHOD = "GetTaskMatrixAsXml";
    public static final String USER_MATRIX_METHOD = "GetUserMatrixAsXml";
    /**
     * A key whose value is its own name.
     */
    public static final String IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED = "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED";

    /**
     * Has no default value, unlike SITE_URL_EP, so it reads null until it is assigned.
     */
    public static String SERVER_URL;

    /**
     * The port and path in this fixed URL repeat PORT_NO and DEFAULT_SITE_URL_EP as literal text,
     * so changing those constants does not change this value.
     */
    public static final String SITE_URL = "http://192.168.70.105:8080/appdadataserver/dataservice.asmx";

    public static final String MARKEM_PRINT_ORDER = "MarkemPrintingIntegration";

    /**
     * These three flags start false and are never changed inside this class.
     */
    public static boolean IS_REGISTERED = false;
    public static boolean IS_REGISTERING = false;
    public static boolean IS_TESTING = false;

    public static final String REGISTER_SITE_METHOD = "RegisterDevice";
    public static final String DE_REGISTER_SITE_METHOD = "DeRegisterDevice";
    public static final String GET_TASK_METHOD = "GetTaskXml";
    public static final String SAVE_TASK_SESSION = "SaveTaskSessionXml";
    public static final String SAVE_GROUP_SESSION = "SaveGroupSessionXml";
    public static final String SUSPENDED_ITEMS_FILE_NAME = "SuspendedItems.txt";
    /**
     * Temporary counterparts of the suspended file names, using the zzz ending in place of .txt.
     */
    public static final String SUSPENDED_TEMP_ITEMS_FILE_NAME = "SuspendedItems.zzz";
    public static final String SUSPENDED_TEMP_FILE_NAME = "Suspended.zzz";

    public static final String SUSPENDED_FILE_NAME = "Suspended.txt";
    public static final String SUSPENDED_FILE_EXTENSION = ".spd";
    /**
     * Has no leading dot, unlike SUSPENDED_FILE_EXTENSION, so appending it directly to "Suspended"
     * gives "Suspendedzzz" rather than "Suspended.zzz".
     */
    public static final String SUSPENDED_TEMP_FILE_EXTENSION = "zzz";
    public static final String GET_PRODUCT_MATRIX = "GetProductMatrix";
    public static final String GET_PRODUCT_IMAGES = "GetProductImageByUID";
    public static final String GET_TASK_IMAGES = "GetImageByUID";

    public static final String LOCK_ORDER = "LockOrder";
    public static final String LOCK_NEW_ORDER = "LockNewOrder";

    public static final String GET_ACTIVE_SCHEDULES = "GetActiveScheduleInstances";

    public static final String RESUME_SCHEDULE = "ResumeInstance";

    public static final String STOP_SCHEDULE = "StopInstance";

    public static final String SUSPEND_SCHEDULE = "SuspendInstance";

    public static final String TEST_SCHEDULING_CONNECTION = "TestSchedulingConnection";

    public static final String START_SCHEDULE = "StartSchedule";

    public static final String START_SCHEDULE_TASK = "StartScheduledTask";

    public static final int SCANNER_TRIGGER_BUTTON = 280;

    /**
     * Credentials held as plain statics; both are null until assigned.
     */
    public static String PASSWORD;

    public static String USER_NAME;

    public static final String TEST_SITE_METHOD = "Ping";

    /**
     * Left without an initializer, so both flags default to false.
     */
    public static boolean IS_LOGGED_IN;

    public static boolean IS_LOGIN_ACTIVITY;

    public static final double TOTAL = 1.5;

    public static final String CURRENT_FOLDER = "Current";
    public static final String QUEUE_FOLDER = "Queue";
    public static final String TASKS_FOLDER = "Tasks";
    public static final String TASK_GROUP_FOLDER = "Groups";

    public static final String NAMESPACE = "http://appdadatabroker/";

    //Database Files
    public static final String TASK_TEMPLATES = "TaskTemplates";
    /**
     * Each table name here has a matching Temp name, so data can be written under the Temp name
     * while the main name is still held.
     */
    public static final String TASK_IMAGES = "TaskImages";
    public static final String TASK_IMAGES_TEMP = "TaskImagesTemp";
    public static final String SYSTEM_MATRIX_TEMP = "SystemMatrixTemp";
    public static final String SYSTEM_MATRIX_TEMP_VERSION_FOR_DOWNLOADED_FILES = "SYSTEM_MATRIX_TEMP_VERSION_FOR_DOWNLOADED_FILES";
    public static final String USER_MATRIX_TEMP = "UserMatrixTemp";
    public static final String TASK_TEMPLATES_TEMP = "TaskTemplatesTemp";
    public static final String SYSTEM_MATRIX = "SystemMatrix";
    public static final String USER_MATRIX = "UserMatrix";
    public static final String TASK_SESSIONS = "TaskSessions";
    public static final String PRODUCT_MATRIX = "ProductMatrix";
    public static final String PRODUCT_MATRIX_TEMP = "ProductMatrixTemp";
    public static final String DATE_MATRIX = "DateMatrix";
    public static final String Daily_Calc = "Daily_Calc";
    public static final String Weekly_Calc = "Weekly_Calc";
    public static final String Monthly_Calc = "Monthly_Calc";
    public static final String Quarterly_Calc = "Quarterly_Calc";
    public static final String Yearly_Calc = "Yearly_Calc";
    public static final String DAILY_TASK = "DAILY_TASK";
    public static final String WEEKLY_TASK = "WEEKLY_TASK";
    public static final String MONTHLY_TASK = "MONTHLY_TASK";
    public static final String QUARTERLY_TASK = "QUARTERLY_TASK";
    public static final String YEARLY_TASK = "YEARLY_TASK";
    public static final String PRODUCT_IMAGES = "ProductImages";
    public static final String PRODUCT_IMAGES_TEMP = "ProductImagesTemp";
    public static final String DATE_MATRIX_TEMP = "DateMatrixTemp";
    /**
     * The value ends with a space, so it only matches a key stored with that same trailing space.
     */
    public static final String PRODUCT_IMAGES_DOWNLOADING_TIME = "PRODUCT_IMAGES_DOWNLOADING_TIME ";
    public static final String SYSTEM_USER_MATRIX_DOWNLOADING_TIME = "SYSTEM_USER_MATRIX_DOWNLOADING_TIME";
    public static final String TASK_IMAGES_DOWNLOADING_TIME = "TASK_IMAGES_DOWNLOADING_TIME";
    public static final String TASK_TEMPLATES_DOWNLOADING_TIME = "TASK_TEMPLATES_DOWNLOADING_TIME";
    public static final String PRODUCTS_DOWNLOADING_TIME = "PRODUCTS_DOWNLOADING_TIME";
    public static final String ELIS = "ELIS";

    public static final int DEVICE_TYPE = 10;
    public static final String OTHER = "OTHER";

    public static final String SERIAL_NUMBER = "serial_number";

    public static final String SHARED_PREFERENCES = "applied_principles"; // Tag for shared preferences.

    public static final String SESSION_LAST_USED_TIME = "SESSION_LAST_USED_TIME";

    public static final String CP_LOCATION_BARCODE = "CP_LOCATION_BARCODE";

    public static final String CT_LOCATION_BARCODE = "CT_LOCATION_BARCODE";

    /**
     * The space after encoding= is valid, because XML allows whitespace around the equals sign in
     * the declaration.
     */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding= \"UTF-8\" ?>";

    //SESSION'S KEYS
    public static final String TAG_COUNT = "tagCount"; //Counts number of tag found

    public static final String ITEM_REFERENCE = "item_reference";

    public static final String EMPTY_STRING = ""; // Empty String if no data is found.

    public static final String EPC = "EPC";

    public static final String DATE_MATRIX_METHOD = "GetSystemMetrics";

    public static final String LOAD_TICK_DATA = "LoadTickData";
    public static final String SAVE_TICK_DATA = "SaveTickData";
    public static final String MANIFEST_PALLET = "Pallet_Manifest";
    public static final String PICK_ORDER = "PickAnOrder";
    public static final String PICK_ORDER_TRAY = "ScanAnOrderTray";

    public static final String SEARCH_PALLET = "Search";
    public static final String SHIP_PALLET = "Pallet_Ship";
    public static final String ADD_PALLET = "Pallet_Add";
    public static final String REMOVE_PALLET = "Pallet_Remove";
    public static final String CANCEL_CONSIGNMENT_PALLET = "Pallet_Cancel";

    public static final String CLOSE_PALLET_PRINT = "Pallet_Close";

    public static final String MANIFEST = "Manifest";
    public static final String CLOSE_TOTE_PRINT = "CloseTotePrint";
    public static final String ADD_PARCEL = "AddParcel";
    public static final String REMOVE_PARCEL = "RemoveParcel";
    public static final String CANCEL_CONSIGNMENT = "Cancel";
    public static final String SEARCH_ORDER = "SearchOrder";

    public static final String PRODUCT = "Product";
    public static final String FIXED_ITEM = "Fixed_Item";
    /**
     * The pallet prefix leaves out the MiniBrokerAPI segment that the parcel prefix carries.
     */
    public static final String MINI_BROKER_PATH_URL = "/MiniBrokerAPI/ParcelAPI/";
    public static final String MINI_BROKER_PATH_URL_PALLET = "/ParcelAPI/";

    public static final String EAN13 = "EAN13";

    public static final String LABEL_PRINTER_ID = "LABEL_PRINTER_ID";

    public static final String TEMPERATURE_PROBE_ID = "TEMPERATURE_PROBE_ID";


    public static final String CP_LABEL_PRINTER_ID = "CP_LABEL_PRINTER_ID";
    public static final String CP_DMC = "CP_DMC"; // true false values
    public static final String CT_DMC = "CT_DMC"; // true false values

    public static final String CP_MARGIN_TOP = "CP_MARGIN_TOP";
    public static final String CP_MARGIN_LEFT = "CP_MARGIN_LEFT";

    public static final String CT_MARGIN_TOP = "CT_MARGIN_TOP";
    public static final String CT_MARGIN_LEFT = "CT_MARGIN_LEFT";

    public static final String CP_DIMENSION = "CP_DIMENSION"; // zpl display data values

    public static final String CP_DPI = "CP_DPI"; // zpl display data values


    public static final String CP_FORMAT = "CP_FORMAT"; // zpl display data values



    public static final String CT_ZPL_CODE= "CT_ZPL_CODE"; // zpl printable data
    public static final String CP_ZPL_CODE = "CP_ZPL_CODE"; // zpl printable data

    public static final String OCR_PHOTO_NAME ="OCR_PHOTO_NAME";

    public static final String TRIGGER_BUTTON_PRESSED ="TRIGGER_BUTTON_PRESSED";

    public static boolean IS_SYNCH_SERVER;

    public static final String CONFIG_FILE_NAME = "APPDAConfig.txt";

    /**
     * Starts with a slash, so it is meant to be appended to a base directory path.
     */
    public static final String rootFolderPath = "/AppliedPrinciples";

    public static String fileName;

    public static String filePath;

    /**
     * Non-final, even though its value is a key name like the final keys around it.
     */
    public static String ACTIVE_SITE_NAME = "active_site_name";

    public static final String SUB_LOCATION = "Sub_Location";

    /**
     * One shared printer connection for the whole process; it stays null until it is assigned.
     */
    public static BluetoothConnection printerIns;

    public static final String UNREGISTERED_TAGS = "Unregistered Tags";

    public static final String UNKNOWN_TAGS = "Unknown Tags";

    /**
     * Three distinct codes, 1, 2 and 3, held as doubles rather than ints.
     */
    public static final double ELIS_REGISTERED_TAGS = 1;

    public static final double ELIS_UNREGISTERED_TAGS = 2;

    public static final double ELIS_UNKNOWN_TAGS = 3;

    // CURRENT_TABS
    public static final int Daily_TT = 1;
    /**
     * The five tab codes run from 1 (daily) to 5 (yearly) in order of increasing period.
     */
    public static final int Weekly_TT = 2;
    public static final int Monthly_TT = 3;
    public static final int Quarterly_TT = 4;
    public static final int Yearly_TT = 5;



    /**
     * Starts at Weekly_TT, which is 2.
     */
    public static int CURRENT_TAB = Weekly_TT; // Default weekly

    /**
     * Starts at 0, which is not one of the tab codes 1 to 5 defined above.
     */
    public static int CURRENT_TASK_SCHEDULE_TAB = 0;

    /**
     * Both first-print flags start true.
     */
    public static boolean firstPrintSettings=true;

    /**
     * Non-final, unlike SCANNER_TRIGGER_BUTTON, so the side-button code can be reassigned at run
     * time.
     */
    public static int SCAN_SIDE_BUTTON = 139;

    public static boolean firstprint=true;


    public static boolean addSiteIsActive;


    public static Context context;

    public static boolean isRefresh = false;

    /**
     * Each call replaces the stored context, so the last call wins.
     */
    public static void insertContext(Context context) {
        Constants.context = context;
    }

    /**
     * Returns null if insertContext has not been called yet.
     */
    public static Context getContext(){
        return context;
    }

    public static String getFileName() {
        return fileName;
    }

    public static void setFileName(String fileName) {
        Constants.fileName = fileName;
    }

    /**
     * The filePath field is also public, so assigning it directly and calling setFilepath have the
     * same effect.
     */
    public static String getFilepath() {
        return filePath;
    }

    public static void setFilepath(String filepath) {
        Constants.filePath = filepath;
    }

    public static Bitmap getGalleryImage() {
        return galleryImage;
    }

    /**
     * Stores the given bitmap reference in the shared field; null clears it.
     */
    public static void setGalleryImage(Bitmap galleryImage) {
        Constants.galleryImage = galleryImage;
    }

}
