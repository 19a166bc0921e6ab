package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseBubbleReportDefinition;
import com.fr.base.chartdata.BubbleData;
import com.fr.base.chartdata.ChartData;
import com.fr.stable.bridge.StableFactory;

/**
 * The data of a bubble chart taken from the report: its series, each with its name and the x, y
 * and size of its bubbles.
 */
public class BubbleReportDefinition extends ScatterReportDefinition implements BaseBubbleReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "BubbleReportDefinition";

    protected ChartData createData(Object[] names, Object[][] xValues, Object[][] yValues, Object[][] sizes) {
        // The data object is made by the factory under the name "BubbleData". What is registered
        // there has to be a BubbleData for the cast to hold.
        BubbleData bubbleData = (BubbleData) StableFactory.createNewObject("BubbleData");
        bubbleData.initsData(names, xValues, yValues, sizes);
        return bubbleData;
    }

    protected ScatterSeriesValue createSeriesValue() {
        // Series are made as bubble series, so their sizes are read and written too.
        return new BubbleSeriesValue();
    }

    protected String getXMLTag() {
        return XML_TAG;
    }
}
