/*
 * Maps check type ids and combo metadata strings to new check objects, each built with the
 * caller's Context and returned as a CheckInterface. The type-id lookup getCheck(String, Context)
 * compares an id against the TaskId constants. Combo checks are instead chosen by the two getCheck
 * overloads that read a metadata value. isAllChecksAvailable runs each id through the type-id
 * lookup to find any the factory cannot build. The class holds no state, so its static methods can
 * be called in any order, and every successful lookup returns a fresh instance.
 */
package principle.suite.three.task_handling;

import android.content.Context;

import java.util.List;

import principle.suite.three.check.Abort;
import principle.suite.three.check.Alert;
import principle.suite.three.check.AverageProductWeight;
import principle.suite.three.check.AverageValue;
import principle.suite.three.check.BarcodeScan;
import principle.suite.three.check.ComboAllowAddOther;
import principle.suite.three.check.ComboAllowMultipleAnswers;
import principle.suite.three.check.ComboListButtons;
import principle.suite.three.check.ComboListPhotos;
import principle.suite.three.check.ComboMultipleAddOther;
import principle.suite.three.check.Currency;
import principle.suite.three.check.Date;
import principle.suite.three.check.EntitySelection;
import principle.suite.three.check.GroupCalculationCheck;
import principle.suite.three.check.InstructionsRequired;
import principle.suite.three.check.Nfc;
import principle.suite.three.check.PassFail;
import principle.suite.three.check.PhotoInstruction;
import principle.suite.three.check.PhotoRequired;
import principle.suite.three.check.ProductComponentWeight;
import principle.suite.three.check.ProductPhotoInstruction;
import principle.suite.three.check.ProductSpecificInstruction;
import principle.suite.three.check.ProductSpecificationUpdate;
import principle.suite.three.check.ProductText;
import principle.suite.three.check.ProductUsedByDate;
import principle.suite.three.check.ProductValues;
import principle.suite.three.check.RedAmberGreen;
import principle.suite.three.check.ScanRFIDCodes;
import principle.suite.three.check.Sig;
import principle.suite.three.check.SiteSurveyItem;
import principle.suite.three.check.StoreReturn;
import principle.suite.three.check.Suspend;
import principle.suite.three.check.TaskCalculationCheck;
import principle.suite.three.check.TaskCombo;
import principle.suite.three.check.TaskComboButtons;
import principle.suite.three.check.TaskComboLooping;
import principle.suite.three.check.TaskComboMultipleAnswers;
import principle.suite.three.check.TemperatureRequired;
import principle.suite.three.check.Text;
import principle.suite.three.check.Time;
import principle.suite.three.check.TrueFalse;
import principle.suite.three.check.TrueFalseDontKnow;
import principle.suite.three.check.YesNo;
import principle.suite.three.check.YesNoNotKnow;
import principle.suite.three.check.order.MarkemPrinting;
import principle.suite.three.check.order.OrderBarcodeScan;
import principle.suite.three.check.order.OrderNumberConfirmation;
import principle.suite.three.check.order.OrderPhotoConfirmation;
import principle.suite.three.check.order.OrderStatusUpdate;
import principle.suite.three.check.order.OrderTrayBarcodeScan;
import principle.suite.three.check.pallet.AddPallet;
import principle.suite.three.check.pallet.ClosePalletPrint;
import principle.suite.three.check.pallet.RemovePallet;
import principle.suite.three.check.pallet.ShipPallet;
import principle.suite.three.check.parcelPrinting.AddParcel;
import principle.suite.three.check.parcelPrinting.CloseTotePrint;
import principle.suite.three.check.parcelPrinting.LabelPrint;
import principle.suite.three.check.parcelPrinting.RemoveParcel;
import principle.suite.three.interfaces.CheckInterface;

public class CheckFactory {

    /**
     * Get an instance of a given check to represent it
     *
     * @param checkType The check's unique check type id.
     * @param context   The context passed to the check.
     * @return An instance of the requested check represented by a CheckInterface, or null if the type is unknown.
     */
    public static CheckInterface getCheck(String checkType, Context context) {


        // Branches are tried top to bottom and the first match wins; each TaskId value is
        // distinct, so reordering them does not change which class is returned. A null checkType
        // throws NullPointerException here, since equals is called on it.
        if (checkType.equals(TaskId.YES_NO)) {
            return new YesNo(context);
        } else if (checkType.equals(TaskId.SIGNATURE)) {
            return new Sig(context);
        } else if (checkType.equals(TaskId.ALERT)) {
            return new Alert(context);
        } else if (checkType.equals(TaskId.BAR_CODE_SCAN)) {
            return new BarcodeScan(context);
        } else if (checkType.equals(TaskId.PHOTO_INSTRUCTION)) {
            return new PhotoInstruction(context);
        } else if (checkType.equals(TaskId.PHOTO_REQUIRED)) {
            return new PhotoRequired(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TRUE_FALSE)) {
            return new TrueFalse(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TRUE_FALSE_DONT_KNOW)) {
            return new TrueFalseDontKnow(context);
        } else if (checkType.equalsIgnoreCase(TaskId.YES_NO_DONT_KNOW)) {
            return new YesNoNotKnow(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TEMPERATURE_REQUIRED)) {
            return new TemperatureRequired(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TEXT)) {
            return new Text(context);
        } else if (checkType.equalsIgnoreCase(TaskId.INSTRUCTIONS)) {
            return new InstructionsRequired(context);
        } else if (checkType.equalsIgnoreCase(TaskId.RED_AMBER_GREEN)) {
            return new RedAmberGreen(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ABORT)) {
            return new Abort(context);
        } else if (checkType.equalsIgnoreCase(TaskId.CURRENCY)) {
            return new Currency(context);
        } else if (checkType.equalsIgnoreCase(TaskId.NUMBERS_ONLY)) {
            return new Currency(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PERCENTAGE)) {
            return new Currency(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TIME)) {
            return new Time(context);
        } else if (checkType.equalsIgnoreCase(TaskId.DATE)) {
            return new Date(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PHOTO_COMBO_LIST)) {
            return new ComboListPhotos(context);
        } else if (checkType.equalsIgnoreCase(TaskId.AVERAGE_VALUE)) {
            return new AverageValue(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_AVERAGE_WEIGHT)) {
            return new AverageProductWeight(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_USE_BY_DATE)) {
            return new ProductUsedByDate(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TASK_SUSPENSION)) {
            return new Suspend(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ORDER_PICKING)) {
            return new OrderBarcodeScan(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ORDER_TRAY_BARCODE)) {
            return new OrderTrayBarcodeScan(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ORDER_STATUS_UPDATE)) {
            return new OrderStatusUpdate(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ORDER_NUMBER_CONFIRMATION)) {
            return new OrderNumberConfirmation(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ENTITY_SELECTION)) {
            return new EntitySelection(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_SPECIFICATION)) {
            return new ProductSpecificInstruction(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_VALUES)) {
            return new ProductValues(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ORDER_PHOTO_CONFIRMATION)) {
            return new OrderPhotoConfirmation(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_PHOTO_INSTRUCTION)) {
            return new ProductPhotoInstruction(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_COMPONENT_WEIGHT)) {
            return new ProductComponentWeight(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PRODUCT_SPECIFICATION_UPDATE)) {
            return new ProductSpecificationUpdate(context);
        } else if (checkType.equalsIgnoreCase(TaskId.MARKEM_PRINTING)) {
            return new MarkemPrinting(context);
        } else if (checkType.equalsIgnoreCase(TaskId.SCAN_RFID_CODES)) {
            return new ScanRFIDCodes(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PASS_FAIL)) {
            return new PassFail(context);
        } else if (checkType.equalsIgnoreCase(TaskId.STORE_RETURN)) {
            return new StoreReturn(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TASK_COMBO)) {
            return new TaskCombo(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TASK_LABEL_PRINT)) {
            return new LabelPrint(context);
        } else if (checkType.equalsIgnoreCase(TaskId.CLOSE_TOTE_PRINT)) {
            return new CloseTotePrint(context);
        } else if (checkType.equalsIgnoreCase(TaskId.ADD_PARCEL)) {
            return new AddParcel(context);
        } else if (checkType.equalsIgnoreCase(TaskId.REMOVE_PARCEL)) {
            return new RemoveParcel(context);
        } else if (checkType.equalsIgnoreCase(TaskId.GROUP_CALCULATION_CHECK)) {
            return new GroupCalculationCheck(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TASK_CALCULATION_CHECK)) {
            return new TaskCalculationCheck(context);
        } else if (checkType.equalsIgnoreCase(TaskId.TASK_COMBO_LOOPING)) {
            return new TaskComboLooping(context);
        } else if (checkType.equalsIgnoreCase(TaskId.SITE_SURVEY_ITEM)) {
            return new SiteSurveyItem(context);
        } else if (checkType.equalsIgnoreCase(TaskId.NFC)) {
            return new Nfc(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PALLET_ADD)) {
            return new AddPallet(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PALLET_REMOVE)) {
            return new RemovePallet(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PALLET_CLOSE)) {
            return new ClosePalletPrint(context);
        } else if (checkType.equalsIgnoreCase(TaskId.PALLET_SHIP)) {
            return new ShipPallet(context);
        } else if(checkType.equalsIgnoreCase(TaskId.PRODUCT_TEXT)){
            return new ProductText(context);
        }

        // Reached for any id with no branch, including NOT_SET ("0") and COMBO_LIST ("12"), and
        // for padded ids such as " 1"; callers must handle the null.
        return null;
    }

    /**
     * Metadata values compared in the combo-list overload: "4" selects ComboAllowMultipleAnswers
     * and "6" selects ComboMultipleAddOther.
     */
    public static final String COMBO_LIST_MULTIPLE_ALLOW = "4";
    public static final String COMBO_LIST_MULTIPLE_ALLOW_OTHER = "6";

    /**
     * Chooses a combo-list check; only the value half of the first pair decides the class, and the
     * key is ignored.
     */
    public static CheckInterface getCheck(Context context, String metaData) {

        // The combo type is the value of the first key=value pair in the metadata.
        String metaDetail = metaData.split(",")[0];
        // metaData must be non-null and its first segment must contain '=' followed by a value.
        // For "" or "type=", split drops trailing empty strings and leaves one element, so reading
        // index 1 throws ArrayIndexOutOfBoundsException. For "a=b=c" the value read is "b".
        String metaSlit[] = metaDetail.split("=");
        // Trace: "type=4,x=y" gives "type=4", then ["type", "4"], and falls through to the
        // COMBO_LIST_MULTIPLE_ALLOW branch. Matching is exact, so " 4" with a leading space
        // matches nothing and yields null.
        if (metaSlit[1].equals("1")) {
            return new ComboListButtons(context);
        } else if (metaSlit[1].equals("2") || metaSlit[1].equals("0")) {
            return new ComboAllowAddOther(context);
        } else if (metaSlit[1].equals(COMBO_LIST_MULTIPLE_ALLOW)) {
            return new ComboAllowMultipleAnswers(context);
        } else if (metaSlit[1].equals(COMBO_LIST_MULTIPLE_ALLOW_OTHER)) {
            return new ComboMultipleAddOther(context);
        }
        // Any other value, such as "3" or "5", returns null.
        return null;

    }

    // The flag only selects this overload; its value is not used.
    public static CheckInterface getCheck(Context context, String metaData, boolean isMetaData) {
        // Chooses a task-combo check from the whole metaData string with no parsing. "" or "0"
        // gives TaskCombo, "2" gives TaskComboButtons, "1" gives TaskComboMultipleAnswers, and
        // anything else gives null. The digits mean different things than in the combo-list
        // overload, where "1" selects buttons and "2" allows other. A null metaData throws
        // NullPointerException.
        if (metaData.equals("0") || metaData.equals("")) {
            return new TaskCombo(context);
        } else if (metaData.equals("2")) {
            return new TaskComboButtons(context);
        } else if (metaData.equals("1")) {
            return new TaskComboMultipleAnswers(context);
        }
        return null;

    }


    /**
     * Returns true only if getCheck(String, Context) builds a non-null check for every id in the
     * list, stopping at the first failure; an empty list returns true. Each check is constructed
     * with the given context just for this test and then discarded.
     */
    public static boolean isAllChecksAvailable(List<String> allCheckIds, Context context) {

        for (String checkType : allCheckIds) {
            // COMBO_LIST is skipped because the type-id lookup has no branch for it and would
            // return null; the combo-list classes are built only by the metadata overload. A null
            // element throws NullPointerException here.
            if (!checkType.equalsIgnoreCase(TaskId.COMBO_LIST)) {

                CheckInterface iCheck = CheckFactory.getCheck(checkType, context);
                if (iCheck == null) {
                    return false;
                }
            }
        }
        return true;
    }

}
