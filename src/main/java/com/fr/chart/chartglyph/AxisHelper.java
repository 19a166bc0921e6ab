package com.fr.chart.chartglyph;

import java.math.BigDecimal;

/**
 * Helpers of the axes for picking round steps.
 */
public class AxisHelper {

    private AxisHelper() {
    }

    /**
     * The power of ten of the value's first digit, such as 1 for 37, 3 for 1234 and -2 for 0.05;
     * 0 for zero.
     */
    public static double getMoveInt(BigDecimal value) {
        BigDecimal abs = value.abs();
        if (abs.signum() == 0) {
            return 0;
        }
        return abs.precision() - abs.scale() - 1;
    }
}
