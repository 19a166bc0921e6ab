package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * The plot of a chart, as the base layer sees it: what a chart draws its data as.
 */
public interface BasePlot extends XMLable {

    /**
     * The name of the kind of plot, as the user reads it.
     */
    String getPlotName();
}
