package com.fr.chart.base;

import com.fr.stable.xml.XMLReadable;

/**
 * One attribute of how a series or its points are drawn (color, alpha, line style...), kept in
 * the default attributes of a plot or in its conditional ones.
 */
public interface DataSeriesCondition extends XMLReadable {
}
