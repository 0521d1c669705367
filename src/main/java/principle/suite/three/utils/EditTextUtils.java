/*
 * Static helpers that set titles, lock or limit text fields, and check a typed value against an
 * input mask.
 */
package principle.suite.three.utils;

import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small helpers for the task title and the checks' text fields.
 */
public class EditTextUtils {

    public static void setTaskTitle(TextView title, String taskName) {
        title.setText(taskName);
    }

    public static void setTaskTitleWithLoop(TextView title, String taskName, String loop) {
        // The loop text is appended with no separator.
        title.setText(taskName + loop);
    }

    /**
     * The field shows its text but takes no input.
     */
    public static void disable(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setCursorVisible(false);
        // Removing the key listener is what stops edits; the focus calls keep the field from being
        // selected at all.
        editText.setKeyListener(null);
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces any filters already on the field rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Whether value fits the mask, one character for each: '0', '9' or '#' a digit, 'L' or '?' a
     * letter, 'A' or 'a' a letter or digit, '&' or 'C' any character; '\' makes the next one
     * literal, and any other character stands for itself.
     */
    public static boolean textMaskCheck(String value, String mask) {
        int v = 0;
        // m walks the mask and v walks the value in step, one character each; an escaped mask
        // character advances m twice but v only once.
        for (int m = 0; m < mask.length(); m++, v++) {
            // A value shorter than the mask fails: "12" against mask "000" runs out at m = 2.
            if (v >= value.length()) {
                return false;
            }
            char c = value.charAt(v);
            char k = mask.charAt(m);
            boolean fits;
            switch (k) {
                case '0': case '9': case '#':
                    fits = Character.isDigit(c);
                    break;
                case 'L': case '?':
                    fits = Character.isLetter(c);
                    break;
                case 'A': case 'a':
                    fits = Character.isLetterOrDigit(c);
                    break;
                case '&': case 'C':
                    fits = true;
                    break;
                case '\\':
                    // A backslash at the end of the mask matches nothing, so the check fails.
                    fits = ++m < mask.length() && mask.charAt(m) == c;
                    break;
                default:
                    fits = k == c;
            }
            if (!fits) {
                return false;
            }
        }
        // A value longer than the mask fails: "12-A5" against "00-L" ends with v = 4 of 5. An
        // empty mask accepts only an empty value.
        return v == value.length();
    }
}
