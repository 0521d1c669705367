/*
 * Builds, once when the class loads, an ordered list of SimpleDateFormat patterns for reading
 * dates written in many layouts. Indices 0 to 31 carry a year: sixteen use a two-digit yy and
 * sixteen use a four-digit yyyy. Each group covers slash, dash, space and dot separators in
 * day-first and month-first order, with numeric or short-name months. From index 32 on, the
 * patterns have no year, and WITHOUT_YEAR_INDEX marks that boundary. The no-year part repeats the
 * same four patterns four times, so the list holds 48 entries in all.
 */
package principle.suite.three.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DateFormatsData {

    /**
     * Equals the count of with-year entries: 2 year widths × 4 separators × 4 orders, which is 32.
     * Adding or removing a with-year pattern shifts the boundary, so this number must change with
     * it.
     */
    public static final int WITHOUT_YEAR_INDEX = 32;

    /**
     * Built by createMap when the class loads. The field is final, but the ArrayList it refers to
     * can still be changed.
     */
    public static final ArrayList<SimpleDateFormat> dateFormatsData = createMap();

    /**
     * Each call builds a fresh list with new format objects; the static field keeps the list from
     * the first call.
     */
    public static ArrayList<SimpleDateFormat> createMap() {

        ArrayList<SimpleDateFormat> dateFormatsData = new ArrayList<>();

        // These constructors use the device's default locale, so MMM month names are matched in
        // that locale's language.
        dateFormatsData.add(new SimpleDateFormat("dd/MM/yy")); //WITH YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("dd/MMM/yy"));
        dateFormatsData.add(new SimpleDateFormat("MM/dd/yy"));
        dateFormatsData.add(new SimpleDateFormat("MMM/dd/yy"));

        dateFormatsData.add(new SimpleDateFormat("dd-MM-yy"));
        dateFormatsData.add(new SimpleDateFormat("dd-MMM-yy"));
        dateFormatsData.add(new SimpleDateFormat("MM-dd-yy"));
        dateFormatsData.add(new SimpleDateFormat("MMM-dd-yy"));

        dateFormatsData.add(new SimpleDateFormat("dd MM yy"));
        dateFormatsData.add(new SimpleDateFormat("dd MMM yy"));
        dateFormatsData.add(new SimpleDateFormat("MM dd yy"));
        dateFormatsData.add(new SimpleDateFormat("MMM dd yy"));

        dateFormatsData.add(new SimpleDateFormat("dd.MM.yy"));
        dateFormatsData.add(new SimpleDateFormat("dd.MMM.yy"));
        dateFormatsData.add(new SimpleDateFormat("MM.dd.yy"));
        dateFormatsData.add(new SimpleDateFormat("MMM.dd.yy"));

        // The four-digit-year half starts here at index 16 and ends at index 31.
        dateFormatsData.add(new SimpleDateFormat("dd/MM/yyyy"));
        dateFormatsData.add(new SimpleDateFormat("dd/MMM/yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MM/dd/yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MMM/dd/yyyy"));


        dateFormatsData.add(new SimpleDateFormat("dd-MM-yyyy"));
        dateFormatsData.add(new SimpleDateFormat("dd-MMM-yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MM-dd-yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MMM-dd-yyyy"));

        dateFormatsData.add(new SimpleDateFormat("dd MM yyyy"));
        dateFormatsData.add(new SimpleDateFormat("dd MMM yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MM dd yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MMM dd yyyy"));

        dateFormatsData.add(new SimpleDateFormat("dd.MM.yyyy"));
        dateFormatsData.add(new SimpleDateFormat("dd.MMM.yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MM.dd.yyyy"));
        dateFormatsData.add(new SimpleDateFormat("MMM.dd.yyyy"));


        //WITHOUT YEAR

        dateFormatsData.add(new SimpleDateFormat("dd MM")); //WITHOUT YEAR ONLY
        // This line and the one above it start the no-year part at index 32, with "dd MM" first.
        dateFormatsData.add(new SimpleDateFormat("dd MMM")); //WITHOUT YEAR ONLY


        dateFormatsData.add(new SimpleDateFormat("MM dd")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("MMM dd")); //WITHOUT YEAR ONLY



        // Repeats the same four no-year patterns added above, as do the two groups below, filling
        // indices 36 to 47.
        dateFormatsData.add(new SimpleDateFormat("dd MM")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("dd MMM"));
        dateFormatsData.add(new SimpleDateFormat("MM dd")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("MMM dd"));


        dateFormatsData.add(new SimpleDateFormat("dd MM")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("dd MMM"));
        dateFormatsData.add(new SimpleDateFormat("MM dd")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("MMM dd"));

        dateFormatsData.add(new SimpleDateFormat("dd MM")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("dd MMM"));
        dateFormatsData.add(new SimpleDateFormat("MM dd")); //WITHOUT YEAR ONLY
        dateFormatsData.add(new SimpleDateFormat("MMM dd"));


        return dateFormatsData;

    }

}
