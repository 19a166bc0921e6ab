package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * The data that a chart draws: category and series names and their values.
 */
public interface ChartData {

    /**
     * Keeps the first topCate categories and topSeries series (-1 keeps all), merging or
     * discarding the others, and drops the empty ones when asked.
     */
    void dealDiscard(int topCate, int topSeries, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                     boolean isDiscardNullCate, boolean isDiscardNullSeries);

    /**
     * Turns the category and series names into the values their presents show; a null present
     * leaves its names alone.
     */
    void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator);

    /**
     * Cuts the data down when it has too many categories to draw.
     */
    void dealHugeData();

    /**
     * The number of categories (labels along the category axis, or areas of a map).
     */
    int getCategoryLabelCount();
}
