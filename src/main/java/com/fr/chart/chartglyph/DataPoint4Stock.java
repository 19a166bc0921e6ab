package com.fr.chart.chartglyph;

/**
 * A point of a stock chart: the volume, open, high, low and close of its category, in that
 * order.
 */
public class DataPoint4Stock extends DataPoint {

    private static final long serialVersionUID = 1L;
    public static final int VOLUME = 0;
    public static final int OPEN = 1;
    public static final int HIGH = 2;
    public static final int LOW = 3;
    public static final int CLOSE = 4;

    /**
     * Indexed by VOLUME to CLOSE; all five are 0 until set.
     */
    private double[] stockValues = new double[5];

    public double[] getStockValues() {
        return stockValues;
    }

    /**
     * Keeps the caller's array itself, so later writes to it show in the point.
     */
    public void setStockValues(double[] stockValues) {
        this.stockValues = stockValues;
    }

    public Object clone() throws CloneNotSupportedException {
        DataPoint4Stock cloned = (DataPoint4Stock) super.clone();
        // The copy gets its own array.
        cloned.stockValues = (double[]) stockValues.clone();
        return cloned;
    }
}
