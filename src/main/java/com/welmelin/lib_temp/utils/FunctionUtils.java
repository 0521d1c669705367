package com.welmelin.lib_temp.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on the probe's readings.
 */
public class FunctionUtils {

    /** v1 / v2 rounded half up to scale decimals, e.g. div(3595, 100, 1) gives 36.0. */
    public static double div(double v1, double v2, int scale) {
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP)
                .doubleValue();
    }
}
