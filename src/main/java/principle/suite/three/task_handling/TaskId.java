/*
 * Decimal digit strings used as check type ids, compared against incoming ids by CheckFactory to
 * choose a check class.
 */
package principle.suite.three.task_handling;

/**
 * Values are not declared in numeric order, and some numbers such as "4" and "8" have no constant;
 * all values are distinct, so no two names collide in CheckFactory's lookup.
 */
public class TaskId {
    /**
     * NOT_SET has no branch in CheckFactory.getCheck(String, Context), so that lookup returns null
     * for it.
     */
    public static final String NOT_SET = "0";
    public static final String YES_NO = "1";
    public static final String TRUE_FALSE = "2";
    /**
     * NUMBERS_ONLY, CURRENCY and PERCENTAGE all produce a Currency check.
     */
    public static final String NUMBERS_ONLY = "3";
    public static final String PHOTO_REQUIRED = "5";
    public static final String SIGNATURE = "7";
    public static final String PHOTO_COMBO_LIST = "37";
    public static final String DATE = "9";
    public static final String TIME = "25";
    public static final String TEXT = "10";
    public static final String INSTRUCTIONS = "11";
    /**
     * COMBO_LIST also has no branch there; isAllChecksAvailable skips it, and its class is picked
     * from metadata instead.
     */
    public static final String COMBO_LIST = "12";
    public static final String CURRENCY = "13";
    public static final String YES_NO_DONT_KNOW = "17";
    public static final String TRUE_FALSE_DONT_KNOW = "18";
    public static final String PERCENTAGE = "21";
    public static final String ABORT = "22";
    public static final String ALERT = "23";
    public static final String RED_AMBER_GREEN = "26";
    public static final String BAR_CODE_SCAN = "30";
    public static final String PHOTO_INSTRUCTION = "38";
    public static final String AVERAGE_VALUE = "24";
    public static final String PRODUCT_AVERAGE_WEIGHT = "34";
    public static final String ORDER_PICKING = "39";
    public static final String ORDER_TRAY_BARCODE = "40";
    public static final String ORDER_STATUS_UPDATE = "41";
    public static final String ORDER_NUMBER_CONFIRMATION = "42";
    public static final String TEMPERATURE_REQUIRED = "6";
    public static final String PRODUCT_USE_BY_DATE = "35";
    public static final String TASK_SUSPENSION = "36";
    public static final String ENTITY_SELECTION = "49";
    public static final String PRODUCT_SPECIFICATION = "47";
    public static final String PRODUCT_VALUES = "48";
    public static final String ORDER_PHOTO_CONFIRMATION = "50";
    public static final String PRODUCT_PHOTO_INSTRUCTION = "51";
    public static final String PRODUCT_COMPONENT_WEIGHT = "52";
    public static final String PRODUCT_SPECIFICATION_UPDATE = "54";
    public static final String MARKEM_PRINTING = "53";
    public static final String SCAN_RFID_CODES = "55";
    public static final String PASS_FAIL = "56";
    public static final String STORE_RETURN = "57";
    /**
     * TASK_COMBO maps to TaskCombo in the type-id lookup, the same class the task-combo metadata
     * overload returns for "" or "0".
     */
    public static final String TASK_COMBO = "58";
    public static final String TASK_LABEL_PRINT = "59";
    public static final String CLOSE_TOTE_PRINT = "60";
    public static final String ADD_PARCEL = "61";
    public static final String REMOVE_PARCEL = "62";
    public static final String GROUP_CALCULATION_CHECK = "63";
    public static final String TASK_CALCULATION_CHECK = "64";
    public static final String TASK_COMBO_LOOPING = "65";
    public static final String SITE_SURVEY_ITEM = "66";
    public static final String NFC = "68";
    public static final String PALLET_ADD = "69";
    public static final String PALLET_REMOVE = "70";
    public static final String PALLET_CLOSE = "71";
    public static final String PALLET_SHIP = "72";
    public static final String PRODUCT_TEXT = "75";


}
