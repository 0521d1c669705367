/*
 * Applies the display density and rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px.
 */
package principle.suite.three.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes given in dp, turned into pixels for the screen.
 */
public class PixelUtils {

    public static int pxToDp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
