package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;

import java.math.BigDecimal;

/**
 * Helpers of the axes for picking round steps.
 */
public class AxisHelper {

    private static final int STEPS = 5;

    private AxisHelper() {
    }

    /**
     * The power of ten of the value's first digit, such as 1 for 37, 3 for 1234 and -2 for 0.05;
     * 0 for zero.
     */
    public static double getMoveInt(BigDecimal value) {
        BigDecimal abs = value.abs();
        // Zero is checked first because a zero such as 0.00 would otherwise give a place from its
        // scale alone.
        if (abs.signum() == 0) {
            return 0;
        }
        // The digits count less the scale gives the place of the first digit, e.g. 1234 (4 digits,
        // scale 0) gives 3 and 0.05 (1 digit, scale 2) gives -2.
        return abs.precision() - abs.scale() - 1;
    }

    /**
     * A round step for the range that gives about five steps: 1, 2 or 5 times a power of ten.
     */
    public static BigDecimal calculateIncrement(double minValue, double maxValue) {
        double range = Math.abs(maxValue - minValue);
        // A zero range would make log10 negative infinity, so zero, NaN and infinite ranges step
        // by 1.
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            return new BigDecimal("1");
        }
        double raw = range / STEPS;
        BigDecimal power = BigDecimal.ONE.scaleByPowerOfTen((int) Math.floor(Math.log10(raw)));
        double ratio = raw / power.doubleValue();
        // E.g. range 37: raw 7.4, power 1, ratio 7.4 over 5, so the step is 10.
        int factor = ratio <= 1 ? 1 : (ratio <= 2 ? 2 : (ratio <= 5 ? 5 : 10));
        return power.multiply(new BigDecimal(factor));
    }

    /**
     * The number that values are divided by to be shown in the unit; 1 for no known unit.
     */
    public static double getDivideUnit(String showUnit) {
        return ChartConstants.getUnitDivide(showUnit);
    }
}
