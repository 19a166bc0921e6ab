package com.fr.chart.chartglyph;

import java.math.BigDecimal;

/**
 * The glyph of an axis of numbers: a linear or logarithmic range, shown in a unit, with alert
 * lines across the plot.
 */
public abstract class NumberAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = 1L;

    protected boolean isLog;
    protected double baseLog = 10.0;
    protected String showUnit;
    protected ChartAlertValueGlyph[] alertValues = new ChartAlertValueGlyph[0];
    /**
     * The widest alert label left and right of the axis (above and below on a horizontal one).
     */
    protected double maxLeftAlert;
    protected double maxRightAlert;

    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public double getBaseLog() {
        return baseLog;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues;
    }

    public void setAlertValues(ChartAlertValueGlyph[] alertValues) {
        // Null is taken as no alert values. Each value is tied to this axis.
        this.alertValues = alertValues == null ? new ChartAlertValueGlyph[0] : alertValues;
        for (int i = 0; i < this.alertValues.length; i++) {
            this.alertValues[i].setAxisGlyph(this);
        }
    }

    /**
     * Takes the range of the data: round ends and a round main unit, where they are not custom.
     * A range of zero width is widened to hold the value.
     */
    public void initMinMaxValue(double autoMin, double autoMax) {
        // The automatic range always takes in zero: data from 5 to 40 starts as 0 to 40.
        double min = Math.min(autoMin, 0);
        double max = Math.max(autoMax, 0);
        if (isCustomMinValue) {
            min = minValue;
        }
        if (isCustomMaxValue) {
            max = maxValue;
        }
        // An empty or reversed range is widened by one: custom ends 5 and 5 become 5 to 6.
        if (max <= min) {
            max = min + 1;
        }
        if (!isCustomMainUnit) {
            // A log axis steps by its base.
            mainUnit = isLog ? new BigDecimal(Double.toString(baseLog)) : AxisHelper.calculateIncrement(min, max);
        }
        double unit = mainUnit.doubleValue();
        if (!isLog && unit > 0) {
            if (!isCustomMinValue) {
                // Only a linear axis is rounded out to whole units. With unit 10, the range -3 to
                // 47 becomes -10 to 50.
                min = Math.floor(min / unit) * unit;
            }
            if (!isCustomMaxValue) {
                max = Math.ceil(max / unit) * unit;
            }
        }
        if (isLog && !isCustomMinValue) {
            // A log axis starts at 1 unless its minimum is custom.
            min = 1;
        }
        minValue = min;
        maxValue = max;
        if (!isCustomSecUnit) {
            // The secondary unit is a fifth of the main one: 10 gives 2.
            secUnit = unit / 5;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        NumberAxisGlyph cloned = (NumberAxisGlyph) super.clone();
        // The copy gets its own array, holding the same alert values.
        cloned.alertValues = (ChartAlertValueGlyph[]) alertValues.clone();
        return cloned;
    }
}
