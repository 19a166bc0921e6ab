package com.fr.base.chart;

/**
 * The name of a kind of chart, as offered for choosing.
 */
public interface BaseChartNameInt {
}
