package com.fr.base.chartdata;

/**
 * The report definition of an ordinary chart: the category names, more category levels and its
 * series.
 */
public interface BaseNormalReportDefinition extends BaseReportDefinition {

    /**
     * The category names, a text or a formula.
     */
    Object getCategoryName();

    /**
     * The names of the category level after the first of the index (0 the second level, 1 the
     * third); null past the last.
     */
    Object getMoreCateWithIndex(int index);

    /**
     * The number of series.
     */
    int size();

    /**
     * The series of the index, a BaseSeriesDefinition.
     */
    Object get(int index);
}
