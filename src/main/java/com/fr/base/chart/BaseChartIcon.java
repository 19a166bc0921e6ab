package com.fr.base.chart;

import javax.swing.Icon;

/**
 * An icon that shows a chart.
 */
public interface BaseChartIcon extends Icon {
}
