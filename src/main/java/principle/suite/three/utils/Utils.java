/*
 * Static helpers shared across the app, mostly reading global state held in AppUtil. One group
 * scans the loaded system matrix (tasks, products, fixed items, sub-locations) by id and returns
 * an object, a name or a list position. Another group replaces brace placeholders in check limits
 * with product fields or dates relative to now; comma-separated pairs are split and only their
 * first two parts are resolved. The rest covers one private preferences file, session timing, XML
 * well-formedness, rounding, and Android screens, keyboard and version info. Methods that read
 * AppUtil.systemMatrix without a null check need the matrix loaded first.
 */
package principle.suite.three.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.models.Site;
import principle.suite.three.taskgroup.ReaderWriter;

/**
 * Utility methods used across the application.
 */

public final class Utils {

	/**
	 * Returns the task whose id matches, or null when no id matches.
	 */
	public static TaskList isTaskExist(String id) {

		/*
		 * Look up the task with the given id in the system matrix.
		 */
		TaskList taskListToOpen = null;

		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getTaskList() != null) {

				for (int u2 = 0; u2 < AppUtil.systemMatrix.getTaskList().size(); u2++) {

					TaskList taskList2 = AppUtil.systemMatrix.getTaskList().get(u2);

					// Tasks are scanned in list order and the first equal id wins, so duplicate
					// ids resolve to the earliest task; stored ids must be non-null because equals
					// is called on them.
					if (taskList2.getId().equals(id)) {
						taskListToOpen = taskList2;
						break;

					}

				}

			}

		}
		// An empty or missing task list returns null.
		return taskListToOpen;

	}

	/**
	 * Returns the position of the first task whose id matches, or -1 when the matrix or its task
	 * list is missing or nothing matches; the position refers to getTaskList() as it stands at
	 * call time.
	 */
	public static int getIndexFromSystemMatrixById(String idTaskList) {

		int taskIndex = -1;
		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getTaskList() != null) {

				for (int u = 0; u < AppUtil.systemMatrix.getTaskList().size(); u++) {

					TaskList taskList1 = AppUtil.systemMatrix.getTaskList().get(u);

					if (taskList1.getId().equals(idTaskList)) {
						taskIndex = u;
						break;
					}
				}

			}
		}
		return taskIndex;
	}

	/**
	 * Returns the name of the first product whose id matches; null covers a missing matrix, a
	 * missing product list and no match alike, so callers cannot tell these cases apart.
	 */
	public static String getProductNameFromSystemMatrixById(String idProduct) {

		String productName = null;

		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getProducts() != null) {

				for (int i = 0; i < AppUtil.systemMatrix.getProducts().size(); i++) {

					Product p1 = AppUtil.systemMatrix.getProducts().get(i);

					if (p1.getId().equals(idProduct)) {
						productName = p1.getProductName();
						break;
					}
				}

			}
		}
		return productName;
	}

	/**
	 * Same scan as the product name lookup, over fixed items, with null for every not-found case.
	 */
	public static String getFixItemNameFromSystemMatrixById(String idFixItem) {

		String fixItemName = null;

		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getFixedItems() != null) {

				for (int i = 0; i < AppUtil.systemMatrix.getFixedItems().size(); i++) {

					FixedItem p1 = AppUtil.systemMatrix.getFixedItems().get(i);

					if (p1.getId().equals(idFixItem)) {
						fixItemName = p1.getFixedItemName();
						break;
					}
				}

			}
		}
		return fixItemName;
	}

	/**
	 * Same scan over sub-locations, returning the sub-location name or null.
	 */
	public static String getLocationNameFromSystemMatrixById(String idLocation) {

		String locationName = null;

		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getSubLocations() != null) {

				for (int i = 0; i < AppUtil.systemMatrix.getSubLocations().size(); i++) {

					SubLocation l1 = AppUtil.systemMatrix.getSubLocations().get(i);

					if (l1.getId().equals(idLocation)) {
						locationName = l1.getSubLocationName();
						break;
					}
				}

			}
		}
		return locationName;
	}

	/**
	 * Yields the list position instead of the name, or -1 when absent; pairing the result with
	 * getProducts().get(index) only holds while that list is unchanged.
	 */
	public static int getProductIndexFromSystemMatrixById(String idProduct) {

		int productIndex = -1;
		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getProducts() != null) {

				for (int u = 0; u < AppUtil.systemMatrix.getProducts().size(); u++) {

					Product p1 = AppUtil.systemMatrix.getProducts().get(u);

					if (p1.getId().equals(idProduct)) {
						productIndex = u;
						break;
					}
				}

			}
		}
		return productIndex;
	}

	public static int getFixItemIndexFromSystemMatrixById(String idFixItem) {

		int fixItemIndex = -1;
		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getFixedItems() != null) {

				for (int u = 0; u < AppUtil.systemMatrix.getFixedItems().size(); u++) {

					FixedItem f1 = AppUtil.systemMatrix.getFixedItems().get(u);

					if (f1.getId().equals(idFixItem)) {
						fixItemIndex = u;
						break;
					}
				}

			}
		}
		return fixItemIndex;
	}

	public static int getLocationIndexFromSystemMatrixById(String idLocation) {

		int locationIndex = -1;
		if (AppUtil.systemMatrix != null) {

			if (AppUtil.systemMatrix.getSubLocations() != null) {

				for (int u = 0; u < AppUtil.systemMatrix.getSubLocations().size(); u++) {

					SubLocation s1 = AppUtil.systemMatrix.getSubLocations().get(u);

					if (s1.getId().equals(idLocation)) {
						locationIndex = u;
						break;
					}
				}

			}
		}
		return locationIndex;
	}

	/**
	 * Closes the soft keyboard for the window that holds the view, with no extra hide flags.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * An empty value is returned as is. A value containing a comma is treated as a range and each
	 * side goes through DateUtils.parseTime, e.g. "a,b" gives parseTime(a) + "," + parseTime(b);
	 * both sides must be non-empty because split drops trailing empty pieces, and parts after the
	 * second are dropped.
	 */
	public static String formatTimeValue(String timeLimit) {
		String time = "";
		if (timeLimit.isEmpty()) {
			time = timeLimit;
		} else if (timeLimit.contains(",")) {
			String[] times = timeLimit.split(",");
			time = DateUtils.parseTime(times[0]) + "," + DateUtils.parseTime(times[1]);
		} else {
			time = DateUtils.parseTime(timeLimit);
		}
		return time;
	}

	/**
	 * Each part first has its placeholder resolved by formatDate and is then passed to
	 * DateUtils.parseCheckTriggerDate; any exception from that parse propagates to the caller.
	 */
	public static String formatDateValue(String date) throws Exception {
		if (date.contains(",")) {
			String[] dates = date.split(",");
			return DateUtils.parseCheckTriggerDate(formatDate(dates[0])) + ","
					+ DateUtils.parseCheckTriggerDate(formatDate(dates[1]));
		} else {
			return DateUtils.parseCheckTriggerDate(formatDate(date));
		}
	}

	/**
	 * Same comma handling as formatDateValue, but placeholders are resolved against the product
	 * and the result stays in check-trigger format with no parse step.
	 */
	public static String formatProductDate(String date, principle.suite.three.output.parsing.upload.Product product) {
		if (date.contains(",")) {
			String[] dates = date.split(",");
			return formatDate(dates[0], product) + "," + formatDate(dates[1], product);
		} else {
			return formatDate(date, product);
		}
	}

	/**
	 * Text without a brace is returned untouched. Any braced value becomes today's date from
	 * DateUtils.formatCheckTriggerDate, except {Tomorrow} (any case), which adds one day; an
	 * unrecognised placeholder therefore yields today rather than an error.
	 */
	public static String formatDate(String date) {
		if (!date.contains("{")) {
			return date;
		}
		DateTime dateTime = DateTime.now();
		if (date.equalsIgnoreCase("{Tomorrow}")) {
			dateTime = dateTime.plusDays(1);
		}
		return DateUtils.formatCheckTriggerDate(dateTime.getMillis());
	}

	/**
	 * Each use-by placeholder adds that product's day count to now, e.g. a use-by target of "3"
	 * gives today plus three days. A null product or an unknown placeholder falls through to
	 * today's date.
	 */
	public static String formatDate(String date, principle.suite.three.output.parsing.upload.Product product) {
		if (!date.contains("{")) {
			return date;
		}
		DateTime dateTime = DateTime.now();
		if (product != null) {
			if (date.equalsIgnoreCase("{Product.UBDLow}")) {
				dateTime = addDays(dateTime, product.getUseByLow());
			} else if (date.equalsIgnoreCase("{Product.UBDHigh}")) {
				dateTime = addDays(dateTime, product.getUseByHigh());
			} else if (date.equalsIgnoreCase("{Product.UBDTgt}")) {
				dateTime = addDays(dateTime, product.getUseByTarget());
			}
		}
		return DateUtils.formatCheckTriggerDate(dateTime.getMillis());
	}

	/**
	 * A day count that Integer.parseInt rejects (null, empty or non-numeric) is logged and the
	 * date is returned unchanged, so a bad product field silently means today; negative counts
	 * move the date back.
	 */
	private static DateTime addDays(DateTime dateTime, String days) {
		try {
			return dateTime.plusDays(Integer.parseInt(days));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * Null signals a placeholder that cannot be resolved because there is no product, while
	 * literal values pass through without one. Each half of a pair resolves separately, e.g.
	 * "{Product.AMin},{Product.AMax}" becomes "<avg min>,<avg max>".
	 */
	public static String formatAvgValue(String value, principle.suite.three.output.parsing.upload.Product product) {
		if (value.contains("{") && product == null) {
			return null;
		}
		if (value.contains(",")) {
			String[] values = value.split(",");
			return formatProductValue(values[0], product) + "," + formatProductValue(values[1], product);
		} else {
			return formatProductValue(value, product);
		}
	}

	/**
	 * Weights are converted with Double.toString, so a weight of 12 becomes "12.0"; unknown
	 * placeholders are returned with their braces intact.
	 */
	public static String formatProductValue(String value, principle.suite.three.output.parsing.upload.Product product) {
		if (value.contains("{") && product != null) {
			if (value.equalsIgnoreCase("{Product.AMax}")) {
				value = Double.toString(product.getAverageMaxWeight());
			} else if (value.equalsIgnoreCase("{Product.AMin}")) {
				value = Double.toString(product.getAverageMinWeight());
			} else if (value.equalsIgnoreCase("{Product.Max}")) {
				value = Double.toString(product.getMaxWeight());
			} else if (value.equalsIgnoreCase("{Product.Min}")) {
				value = Double.toString(product.getMinWeight());
			}
		}
		return value;
	}

	/**
	 * Same null and pair rules as formatAvgValue, but each part resolves only the product-level
	 * component placeholders.
	 */
	public static String formatAvgValueForComponents(String value, principle.suite.three.output.parsing.upload.Product product) {
		if (value.contains("{") && product == null) {
			return null;
		}
		if (value.contains(",")) {
			String[] values = value.split(",");
			return formatProductComponentValue(values[0], product) + "," + formatProductComponentValue(values[1], product);
		} else {
			return formatProductComponentValue(value, product);
		}
	}

	/** Overload that reads the component value at the given position.
	 */
	public static String formatAvgValueForComponents(String value, Product product, int position) {
		// Here Product is the system-matrix type, not the upload type, and the same position is
		// used for both halves of a pair.
		if (value.contains("{") && product == null) {
			return null;
		}
		if (value.contains(",")) {
			String[] values = value.split(",");
			return formatProductComponentValue(values[0], product, position) + "," + formatProductComponentValue(values[1], product, position);
		} else {
			return formatProductComponentValue(value, product, position);
		}
	}

	/** Overload that reads the component value at the given position.
	 */
	public static String formatProductComponentValue(String value, Product product, int position) {
		// The position indexes the target, min and max arrays in parallel and must be within their
		// size; the stored string is returned without numeric conversion.
		if (value.contains("{") && product != null) {
			if (value.equalsIgnoreCase("{Component.Target}")) {
				value = product.getComponents().getTargetValueArray().get(position);
			} else if (value.equalsIgnoreCase("{Component.Min}")) {
				value = product.getComponents().getMinValueArray().get(position);
			} else if (value.equalsIgnoreCase("{Component.Max}")) {
				value = product.getComponents().getMaxValueArray().get(position);
			}
		}
		return value;
	}

	/**
	 * Only the product's overall max and min weights are reachable here, so {Component.Target} and
	 * similar placeholders are left unresolved by this overload.
	 */
	public static String formatProductComponentValue(String value, principle.suite.three.output.parsing.upload.Product product) {
		if (value.contains("{") && product != null) {
			if (value.equalsIgnoreCase("{Component.ProdMax}")) {
				value = Double.toString(product.getMaxWeight());
			} else if (value.equalsIgnoreCase("{Component.ProdMin}")) {
				value = Double.toString(product.getMinWeight());
			}
		}
		return value;
	}

	public static boolean isCheck(String value) {

		/*
		 * Returns true unless the value has a fractional part other than ".0".
		 */
		boolean isDouble = true;

		// Only the text after the last dot is examined: "5.0" and "5" give true, "5.00" and "5.5"
		// give false, and "5." gives true because nothing follows the dot.
		int index = value.lastIndexOf(".");
		if ((index != -1) && (index + 1 < value.length())) {
			int zeroIndex = index + 1;
			String matchZero = value.substring(zeroIndex);

			if (!(matchZero.equals("0"))) {
				isDouble = false;
			}

		}

		return isDouble;
	}

	/**
	 * Only the last line's ellipsis count is read. A null TextView, a layout that is not yet
	 * built, or zero lines all count as not ellipsized.
	 */
	public static boolean hasEllipsize(TextView mText) {
		if (mText == null)
			return false;
		Layout layout = mText.getLayout();
		if (layout != null) {
			int lines = layout.getLineCount();
			if (lines > 0) {
				int ellipsisCount = layout.getEllipsisCount(lines - 1);
				if (ellipsisCount > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens this app's details screen by its package URI; if no activity handles that, it falls
	 * back to the general application list. Both launches use request code 1246, which the
	 * activity receives back in onActivityResult.
	 */
	public static void startAndroidSettings(Activity context) {
        try{
            Intent closeNotificationShadeIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            closeNotificationShadeIntent.setData(Uri.parse("package:" +context.getPackageName()));
            context.startActivityForResult(closeNotificationShadeIntent, 1246);
        }catch(ActivityNotFoundException e){
            context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 1246);
        }
    }

	/**
	 * Same screens and fallback as startAndroidSettings, but started without a result, so it takes
	 * any Context.
	 */
	public static void startJustAndroidSettings(Context context) {
        try{
            Intent closeNotificationShadeIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            closeNotificationShadeIntent.setData(Uri.parse("package:" +context.getPackageName()));
            context.startActivity(closeNotificationShadeIntent);
        }catch(ActivityNotFoundException e){
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

	public static boolean containAsterik(String str) {
		return (str.contains("*"));
	}

	/**
	 * Removes every asterisk, not only the first.
	 */
	public static String replaceAsterik(String str) {
		return str.replace("*", "");
	}
	
	/**
	 * True while the number of suspended sessions is below the device suspend limit, e.g. limit 5
	 * with 4 sessions gives true and 5 gives false. A null session list gives false;
	 * suspendedItems and the matrix device settings must already be loaded because neither is
	 * null-checked.
	 */
	public static boolean hasSuspendLimit() {
		
		return ((AppUtil.suspendedItems.getTaskSessions() != null) && ((AppUtil.suspendedItems.getTaskSessions().size()) 
				< (AppUtil.systemMatrix.getDeviceSettings().getSuspendTaskLimit())));		
	}
	
	/**
	 * Counts plain files and skips subdirectories, then compares the count against the same
	 * suspend limit; suspendDir must be an existing directory because the loop iterates the result
	 * of listFiles directly.
	 */
	private static boolean hasFileLimit(File suspendDir) {
		File files [] = suspendDir.listFiles();
		int count = 0;
		for(File file : files) {
			if(!file.isDirectory()) {
				count++;
			}
		}
		return count < AppUtil.systemMatrix.getDeviceSettings().getSuspendTaskLimit();
	}
	
	/**
	 * Returns "" instead of null when there is no active site or it has no matrix UID.
	 */
	public static String getSystemMatrixUID() {
		
		Site site = AppUtil.getActiveSite();
		if ((site != null) && (site.getTaskMatrixUID() != null)) {
			return site.getTaskMatrixUID();
		} else {
			return "";
		}
	}
	
	/**
	 * Adds the individual suspended sessions (0 when they are not loaded) to ReaderWriter's count
	 * of suspended groups.
	 */
	public static int getTaskSessionSize() {
		return (((AppUtil.suspendedItems != null && AppUtil.suspendedItems.getTaskSessions() != null)? AppUtil.suspendedItems.getTaskSessions().size(): 0))
				+ ReaderWriter.getGroupSuspendedSize();
	}
	
	/**
	 * Counts ".zzz" files in the task-session directory; when an active user has an id, a name
	 * must also start with that id. Any exception, including a null listing for a missing
	 * directory, is logged and gives 0.
	 */
	public static int getProgressTaskCount() {

		try {
			File taskSessionDirectory = AppUtil.getTaskSessionDirectory();
			String[] files = taskSessionDirectory.list(new FilenameFilter() {
				@Override
				public boolean accept(File directory, String filename) {
					if(AppUtil.activeUser != null && AppUtil.activeUser.getId() != null)
						return filename.startsWith(AppUtil.activeUser.getId()) && filename.endsWith(".zzz");
					else
						return filename.endsWith(".zzz");
				}
			});
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Flag 0 asks for basic package info only; NameNotFoundException is passed on to the caller
	 * rather than handled.
	 */
	public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(
				context.getPackageName(), 0);
		String version = info.versionName;
		return version;
	}

	public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(
				context.getPackageName(), 0);
		int version = info.versionCode;
		return version;
	}

	/**
	 * Below API 17 getSize is used, which excludes system decoration areas; from API 17
	 * getRealSize gives the full display width. The result is in pixels for the current
	 * orientation.
	 */
	public static int getScreenWidth(Activity activity) {
		Point size = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activity.getWindowManager().getDefaultDisplay().getSize(size);
		} else {
			activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		}
		int width = size.x;
		return width;
	}

	public static void print(String toPrint) {
	}

	/**
	 * Plain int multiplication: 2,147,483 seconds is the largest value that fits, and anything
	 * larger overflows.
	 */
	public static int secondsToMiliseconds(int seconds) {
		return seconds * 1000;
	}

	/**
	 * Integer division truncates toward zero, e.g. 1999 ms gives 1 and -1500 gives -1.
	 */
	public static int msToSeconds(int ms) {
		return ms/1000;
	}

	/**
	 * Checks only well-formedness: the string is parsed into a DOM with no schema validation, and
	 * any parse or configuration failure is logged and reported as false.
	 */
	public static boolean validateXML(String xml) {
		boolean isValid = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities while checking the document.
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// The parser does not support these features.
		}
		InputSource inputSource = new InputSource(new StringReader(xml));
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			isValid = true;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * The product comes from AppUtil.getUpdatedProductPSI only when AppUtil.productIndexPSI is
	 * below the product count; the matrix and its product list are read unguarded, so they must
	 * exist. Returns null when the value contains a placeholder and no product is selected.
	 */
	public static String formatProductValues(String value) {
		Product product;
		if(AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size())
			product = AppUtil.getUpdatedProductPSI();
		else
			product = null;
		if (value.contains("{") && product == null) {
			return null;
		}
		if (value.contains(",")) {
			String[] values = value.split(",");
			return formatProductValueForValuesCheck(values[0], product) + "," + formatProductValueForValuesCheck(values[1], product);
		} else {
			return formatProductValueForValuesCheck(value, product);
		}
	}

	/**
	 * Each letter maps to the same-named getter of product.getValues(), and empty stored values
	 * become "0". The match ignores case but needs the exact spacing, e.g. "{value c}" resolves
	 * while "{ValueC}" is returned unchanged.
	 */
	public static String formatProductValueForValuesCheck(String value, Product product) {
		if (value.contains("{") && product != null) {
			if (value.equalsIgnoreCase("{Value A}")) {
				value = getDefaultProductValue(product.getValues().getValueA());
			} else if (value.equalsIgnoreCase("{Value B}")) {
				value = getDefaultProductValue(product.getValues().getValueB());
			} else if (value.equalsIgnoreCase("{Value C}")) {
				value = getDefaultProductValue(product.getValues().getValueC());
			} else if (value.equalsIgnoreCase("{Value D}")) {
				value = getDefaultProductValue(product.getValues().getValueD());
			} else if (value.equalsIgnoreCase("{Value E}")) {
				value = getDefaultProductValue(product.getValues().getValueE());
			} else if (value.equalsIgnoreCase("{Value F}")) {
				value = getDefaultProductValue(product.getValues().getValueF());
			} else if (value.equalsIgnoreCase("{Value G}")) {
				value = getDefaultProductValue(product.getValues().getValueG());
			} else if (value.equalsIgnoreCase("{Value H}")) {
				value = getDefaultProductValue(product.getValues().getValueH());
			} else if (value.equalsIgnoreCase("{Value I}")) {
				value = getDefaultProductValue(product.getValues().getValueI());
			} else if (value.equalsIgnoreCase("{Value J}")) {
				value = getDefaultProductValue(product.getValues().getValueJ());
			} else if (value.equalsIgnoreCase("{Value K}")) {
				value = getDefaultProductValue(product.getValues().getValueK());
			} else if (value.equalsIgnoreCase("{Value L}")) {
				value = getDefaultProductValue(product.getValues().getValueL());
			} else if (value.equalsIgnoreCase("{Value M}")) {
				value = getDefaultProductValue(product.getValues().getValueM());
			} else if (value.equalsIgnoreCase("{Value N}")) {
				value = getDefaultProductValue(product.getValues().getValueN());
			} else if (value.equalsIgnoreCase("{Value O}")) {
				value = getDefaultProductValue(product.getValues().getValueO());
			} else if (value.equalsIgnoreCase("{Value P}")) {
				value = getDefaultProductValue(product.getValues().getValueP());
			} else if (value.equalsIgnoreCase("{Value Q}")) {
				value = getDefaultProductValue(product.getValues().getValueQ());
			} else if (value.equalsIgnoreCase("{Value R}")) {
				value = getDefaultProductValue(product.getValues().getValueR());
			} else if (value.equalsIgnoreCase("{Value S}")) {
				value = getDefaultProductValue(product.getValues().getValueS());
			} else if (value.equalsIgnoreCase("{Value T}")) {
				value = getDefaultProductValue(product.getValues().getValueT());
			} else if (value.equalsIgnoreCase("{Value U}")) {
				value = getDefaultProductValue(product.getValues().getValueU());
			} else if (value.equalsIgnoreCase("{Value V}")) {
				value = getDefaultProductValue(product.getValues().getValueV());
			} else if (value.equalsIgnoreCase("{Value W}")) {
				value = getDefaultProductValue(product.getValues().getValueW());
			} else if (value.equalsIgnoreCase("{Value X}")) {
				value = getDefaultProductValue(product.getValues().getValueX());
			} else if (value.equalsIgnoreCase("{Value Y}")) {
				value = getDefaultProductValue(product.getValues().getValueY());
			} else if (value.equalsIgnoreCase("{Value Z}")) {
				value = getDefaultProductValue(product.getValues().getValueZ());
			}
		}
		return value;
	}

	/**
	 * An empty value becomes "0"; the value must be non-null because equalsIgnoreCase is called on
	 * it.
	 */
	public static String getDefaultProductValue(String value) {
		if(value.equalsIgnoreCase("")) {
			value = "0";
		}
		return value;
	}

	/**
	 * Same product selection and null rule as formatProductValues, applied to text placeholders.
	 */
	public static String formatProductText(String value) {
		Product product;
		if(AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size())
			product = AppUtil.getUpdatedProductPSI();
		else
			product = null;
		if (value.contains("{") && product == null) {
			return null;
		}
		if (value.contains(",")) {
			String[] values = value.split(",");
			return formatProductTextForTextCheck(values[0], product) + "," + formatProductTextForTextCheck(values[1], product);
		} else {
			return formatProductTextForTextCheck(value, product);
		}
	}

	/**
	 * Only letters A to M exist for text, so "{Text N}" and later letters pass through unchanged.
	 */
	public static String formatProductTextForTextCheck(String value, Product product) {
		if (value.contains("{") && product != null) {
			if (value.equalsIgnoreCase("{Text A}")) {
				value = getDefaultProductText(product.getProductText().getValueA());
			} else if (value.equalsIgnoreCase("{Text B}")) {
				value = getDefaultProductText(product.getProductText().getValueB());
			} else if (value.equalsIgnoreCase("{Text C}")) {
				value = getDefaultProductText(product.getProductText().getValueC());
			} else if (value.equalsIgnoreCase("{Text D}")) {
				value = getDefaultProductText(product.getProductText().getValueD());
			} else if (value.equalsIgnoreCase("{Text E}")) {
				value = getDefaultProductText(product.getProductText().getValueE());
			} else if (value.equalsIgnoreCase("{Text F}")) {
				value = getDefaultProductText(product.getProductText().getValueF());
			} else if (value.equalsIgnoreCase("{Text G}")) {
				value = getDefaultProductText(product.getProductText().getValueG());
			} else if (value.equalsIgnoreCase("{Text H}")) {
				value = getDefaultProductText(product.getProductText().getValueH());
			} else if (value.equalsIgnoreCase("{Text I}")) {
				value = getDefaultProductText(product.getProductText().getValueI());
			} else if (value.equalsIgnoreCase("{Text J}")) {
				value = getDefaultProductText(product.getProductText().getValueJ());
			} else if (value.equalsIgnoreCase("{Text K}")) {
				value = getDefaultProductText(product.getProductText().getValueK());
			} else if (value.equalsIgnoreCase("{Text L}")) {
				value = getDefaultProductText(product.getProductText().getValueL());
			} else if (value.equalsIgnoreCase("{Text M}")) {
				value = getDefaultProductText(product.getProductText().getValueM());
			}
		}
		return value;
	}

	/**
	 * As with product values, an empty text becomes "0" rather than staying empty.
	 */
	public static String getDefaultProductText(String value) {
		if(value.equalsIgnoreCase("")) {
			value = "0";
		}
		return value;
	}

	/**
     * Rounds a float half-up to the given number of decimal places.
     * @param value Value to round
     * @param places Number of decimal places
     * @return Rounded float
     */
    public static float round(float value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Going through Float.toString rounds the shortest decimal form, so 2.675f at two places
        // becomes 2.68 rather than being rounded from its exact binary value.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

	/**
     * Rounds a double half-up to the given number of decimal places.
     * @param value Value to round
     * @param places Number of decimal places
     * @return Rounded double
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Double.toString(1.005) is "1.005", which rounds to 1.01 at two places; building the
        // BigDecimal from the double itself would give 1.00.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static void insertStringInPref(Context context, String key, String value) {
        // Every preference helper shares the private "applied_principles" file; commit writes
        // synchronously on the calling thread.
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getStringFromPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        String signal = pref.getString(key, "");
        return signal;
    }

    public static void insertLongInPref(Context context, String key, Long value) {
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // The Long is unboxed for putLong, so the value must be non-null.
        edit.putLong(key, value);
        edit.commit();

    }

    public static Long getLongFromPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        // A missing key reads as 0, which isSessionExpired treats as never stored.
        Long signal = pref.getLong(key, 0);
        return signal;
    }

    public static void insertBooleanInPref(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();

    }

    public static Boolean getBooleanFromPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        // A missing key reads as false.
        Boolean signal = pref.getBoolean(key, false);
        return signal;
    }
    
    public static String calculateTimeTaken(long timeFinish, long timeStart) {
    	// The difference is formatted as a UTC instant so no time-zone offset is added, e.g. start
    	// 0 and finish 83,250 give "01:23:250". Hours are not in the pattern, so durations of an
    	// hour or more wrap.
    	SimpleDateFormat format = new SimpleDateFormat("mm:ss:SSS");
    	format.setTimeZone(TimeZone.getTimeZone("UTC"));
    	String totalTime = format.format(new Date(timeFinish - timeStart));
    	return totalTime;
    }

    public static boolean isSessionExpired(Context context){
        // A stored value of 0, which is also what an unset key reads as, means not expired.
        Long lastUsedTime = getLongFromPref(context,"SESSION_LAST_USED_TIME");
        if(lastUsedTime == 0)
            return false;
        Calendar calendar =  Calendar.getInstance();
        Long currentTime = calendar.getTimeInMillis();
        Long diff = currentTime - lastUsedTime;
        // Expired only when more than 5000 ms have passed, e.g. stored 10,000 gives true at 15,001
        // and false at 15,000.
        return (diff > 5000);
    }

    public static String getStringDate(){
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // The locale is fixed to US English so month abbreviations do not change with the device
        // language; the device's default time zone still applies.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", new Locale("en", "US"));
        String strDate = df.format(date);
        return strDate;
    }

    public static DateFormat getDateFormat() {
        // A new formatter is created on each call, so a caller can change it or keep it without
        // affecting others.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", new Locale("en", "US"));
        return format;
    }

}
