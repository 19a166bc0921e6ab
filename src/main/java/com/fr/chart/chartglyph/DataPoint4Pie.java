package com.fr.chart.chartglyph;

/**
 * A point of a pie: its slice.
 */
public class DataPoint4Pie extends DataPoint {

    private static final long serialVersionUID = 1L;

    /**
     * Overridden so the type tells a pie slice from a plain point.
     */
    public String getType() {
        return "DataPoint4Pie";
    }
}
