/*
 * Shows the mask rules textMaskCheck keeps: L takes letters, 0 takes digits but not X, a backslash
 * makes the next mask character literal, other characters must match exactly, and the lengths must
 * be equal.
 */
package principle.suite.three.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditTextUtilsTest {

    @Test
    public void aTextFitsItsMaskCharacterByCharacter() {
        assertTrue(EditTextUtils.textMaskCheck("AB-123", "LL-000"));
        assertTrue(EditTextUtils.textMaskCheck("L7", "\\L#"));
        assertFalse(EditTextUtils.textMaskCheck("AB-12X", "LL-000"));
        assertFalse(EditTextUtils.textMaskCheck("AB_123", "LL-000"));
        assertFalse(EditTextUtils.textMaskCheck("AB-12", "LL-000"));
        assertFalse(EditTextUtils.textMaskCheck("AB-1234", "LL-000"));
    }
}
