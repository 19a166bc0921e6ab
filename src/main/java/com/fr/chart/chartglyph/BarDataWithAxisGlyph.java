package com.fr.chart.chartglyph;

/**
 * What a bar of a series is laid out by: the category axis, the value axis of the series, the
 * number of series and the index of the series.
 */
public class BarDataWithAxisGlyph {

    private AxisGlyph categoryAxisGlyph;
    private AxisGlyph valueAxisGlyph;
    private int seriesSize;
    /**
     * The place of this series among the others; getBarShape treats a series size below 1 as 1.
     */
    private int seriesIndex;

    public BarDataWithAxisGlyph(AxisGlyph categoryAxisGlyph, AxisGlyph valueAxisGlyph, int seriesSize, int seriesIndex) {
        this.categoryAxisGlyph = categoryAxisGlyph;
        this.valueAxisGlyph = valueAxisGlyph;
        this.seriesSize = seriesSize;
        this.seriesIndex = seriesIndex;
    }

    public AxisGlyph getCategoryAxisGlyph() {
        return categoryAxisGlyph;
    }

    public AxisGlyph getValueAxisGlyph() {
        return valueAxisGlyph;
    }

    public int getSeriesSize() {
        return seriesSize;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }
}
