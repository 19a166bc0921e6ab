package com.fr.base.chartdata;

/**
 * The data of an ordinary chart: category names, series names and a value for each series and
 * category, with optional second and third category levels.
 */
public interface NormalData extends ChartData {

    /**
     * Sets the category names, the series names and the values, one row per series.
     */
    void initsData(Object[] categoryArray, Object[] seriesArray, Object[][] seriesValue2D);

    /**
     * The names of the second category level; the first comes from initsData.
     */
    void setSecondCates(Object[] cates);

    void setThirdCates(Object[] cates);

    /**
     * Redeclared from ChartData with the same meaning.
     */
    int getCategoryLabelCount();
}
