package com.fr.base.chartdata;

/**
 * The definition of a stock chart's data taken from report cells: the formulas or cells of its
 * categories, volumes and open, high, low and close prices.
 */
public interface BaseStockReportDefinition extends BaseReportDefinition {

    /**
     * Typed Object, each a formula or a cell; prices and volume run along the categories.
     */
    Object getCategoryName();

    Object getStockVolumn();

    Object getStockOpen();

    Object getStockHigh();

    Object getStockLow();

    Object getStockClose();
}
