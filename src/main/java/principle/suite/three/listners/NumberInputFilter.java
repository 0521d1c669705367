/*
 * An Android InputFilter that tests each edit against one regular expression built in the
 * constructor from the sign rule and the decimal digits. filter rebuilds the text the edit would
 * leave and either lets the whole edit through or drops it.
 */
package principle.suite.three.listners;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a number field to a plain number: digits, at most one decimal point with a limited
 * number of digits after it, and a leading '-' only where negatives are allowed. A change that
 * would break that is dropped. Parts of a number such as "-", "." or "12." are kept, so that
 * it can be typed; the checks treat a lone "." as empty. Nothing else enters the text, so
 * AppUtil.convertStringToDouble can read it.
 */
public class NumberInputFilter implements InputFilter {

    /** Digits after the point when the metadata gives none, as the checks format their values. */
    private static final int DEFAULT_DECIMAL_DIGITS = 2;

    private final Pattern number;

    /**
     * @param decimalDigits digits allowed after the decimal point; "0" allows whole numbers
     *                      only, and an empty or unreadable value gives two.
     */
    public NumberInputFilter(boolean allowNegative, String decimalDigits) {
        // Starts at the default, so that a value that does not parse falls through to two digits.
        int digits = DEFAULT_DECIMAL_DIGITS;
        try {
            // trim lets " 3 " parse as 3.
            digits = Integer.parseInt(decimalDigits.trim());
        } catch (NumberFormatException e) {
            // keeps the default
        }
        // A negative count such as "-1" is treated like an unreadable one.
        if (digits < 0) {
            digits = DEFAULT_DECIMAL_DIGITS;
        }
        // With negatives allowed and three digits this gives -?\d*(\.\d{0,3})?, so "-1.234" and
        // "." pass but "1.2345" and "1-2" do not; with zero digits the point group is left out, so
        // "1.5" fails.
        number = Pattern.compile((allowNegative ? "-?" : "") + "\\d*"
                + (digits > 0 ? "(\\.\\d{0," + digits + "})?" : ""));
    }

    /**
     * An amount of money: two digits after the point. The symbol is not typed into the field,
     * whose text must stay a number.
     */
    public NumberInputFilter(boolean allowNegative, String currencySymbol, boolean isCurrency) {
        // currencySymbol and isCurrency have no effect here; the result is the same as the
        // two-digit constructor.
        this(allowNegative, "2");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the new characters into the current text where the edit falls; with dest "12.3",
        // typing "4" at position 4 gives "12.34", and a deletion, where source is empty, is tested
        // just the same.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the change as it is; "" drops it.
        return number.matcher(result).matches() ? null : "";
    }
}
