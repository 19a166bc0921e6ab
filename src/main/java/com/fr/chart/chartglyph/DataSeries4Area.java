package com.fr.chart.chartglyph;

/**
 * A series drawn as an area: the band between the values of the series under it and its own
 * values, filled in its background.
 */
public class DataSeries4Area extends DataSeries {

    private static final long serialVersionUID = 1L;

    /**
     * Only its type sets it apart; it adds no state to DataSeries.
     */
    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }
}
