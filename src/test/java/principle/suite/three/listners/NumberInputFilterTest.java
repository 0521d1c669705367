/*
 * Checks NumberInputFilter by typing into a real EditText one key at a time, so the filter judges
 * each key against the text kept so far, as it would a user's.
 */
package principle.suite.three.listners;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The number checks (AverageValue, AverageProductWeight, ProductValues, Currency) keep their
 * fields to the numbers their metadata configures through this filter.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberInputFilterTest {

    /** Types the keys one by one into a field that carries the filter. */
    private static String type(InputFilter filter, String keys) {
        // A new field per call, so no case sees another's text.
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new InputFilter[]{filter});
        for (char key : keys.toCharArray()) {
            text.append(String.valueOf(key));
        }
        return text.getText().toString();
    }

    @Test
    public void decimalDigitsLimitTheFractionAndNegativesNeedTheFlag() {
        // Without the negative flag the minus goes, the second point is refused and one decimal
        // fits: "-12.3.45" keeps "12.3".
        assertEquals("12.3", type(new NumberInputFilter(false, "1"), "-12.3.45"));
        // With the flag only the leading minus stays: "-1-2.345" keeps "-12.34".
        assertEquals("-12.34", type(new NumberInputFilter(true, "2"), "-1-2.345"));
        // Zero digits refuse the point but keep the digit after it, giving "-125".
        assertEquals("-125", type(new NumberInputFilter(true, "0"), "-12.5"));
    }

    @Test
    public void emptyDigitsAllowTwoDecimals() {
        assertEquals("7.25", type(new NumberInputFilter(true, ""), "7.259"));
    }

    @Test
    public void currencyKeepsTwoDecimalsAndNoSymbol() {
        assertEquals("9.99", type(new NumberInputFilter(false, "$", true), "$9.999"));
    }
}
