/*
 * Describes stock chart data as report expressions for the categories and for the volume, open,
 * high, low and close, and evaluates them with a calculator into StockData. The five values sit in
 * one array indexed like TAGS, so reading, writing, equality and cloning each walk that array, and
 * the XML child tags match its slots one to one. The categories come from the category name the
 * parent class keeps.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseStockReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.StockData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * The data of a stock chart taken from the report: for the categories, the volume, open, high,
 * low and close, each a formula or a constant.
 */
public class StockReportDefinition extends ReportDataDefinition implements BaseStockReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "StockReportDefinition";
    private static final String[] TAGS = {"Volumn", "Open", "High", "Low", "Close"};

    /**
     * The volume, open, high, low and close, in that order.
     */
    private Object[] values = new Object[TAGS.length];

    public Object getStockVolumn() {
        return values[0];
    }

    public void setStockVolumn(Object volumn) {
        values[0] = volumn;
    }

    public Object getStockOpen() {
        return values[1];
    }

    public void setStockOpen(Object open) {
        values[1] = open;
    }

    public Object getStockHigh() {
        return values[2];
    }

    public void setStockHigh(Object high) {
        values[2] = high;
    }

    public Object getStockLow() {
        return values[3];
    }

    public void setStockLow(Object low) {
        values[3] = low;
    }

    public Object getStockClose() {
        return values[4];
    }

    public void setStockClose(Object close) {
        values[4] = close;
    }

    public ChartData createChartData(Calculator cal) {
        ArrayList categories = new ArrayList();
        dealFArrayInList(categories, calculateChartDataDefinition(getCategoryName(), cal));
        // Each value is evaluated and flattened into its own list at the same index as its tag, so
        // lists[0] is the volume and lists[4] the close.
        ArrayList[] lists = new ArrayList[TAGS.length];
        for (int i = 0; i < TAGS.length; i++) {
            lists[i] = new ArrayList();
            dealFArrayInList(lists[i], calculateChartDataDefinition(values[i], cal));
        }
        StockData stockData = (StockData) StableFactory.createNewObject("StockData");
        // initsData takes open, high, low and close before volume, so the lists are passed in the
        // order 1, 2, 3, 4 and then 0.
        stockData.initsData(categories.toArray(), lists[1].toArray(), lists[2].toArray(), lists[3].toArray(),
                lists[4].toArray(), lists[0].toArray());
        return stockData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            for (int i = 0; i < TAGS.length; i++) {
                // A child whose tag is not in TAGS sets nothing.
                if (TAGS[i].equals(reader.getTagName())) {
                    values[i] = ChartBaseUtils.readObjectTag(reader);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < TAGS.length; i++) {
            ChartBaseUtils.writeObjectTag(writer, TAGS[i], values[i]);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof StockReportDefinition && super.equals(ob)
                && ComparatorUtils.equals(((StockReportDefinition) ob).values, values);
    }

    public Object clone() throws CloneNotSupportedException {
        StockReportDefinition cloned = (StockReportDefinition) super.clone();
        // Copying the array keeps the setters of the clone from changing this definition; the five
        // value objects are shared.
        cloned.values = (Object[]) values.clone();
        return cloned;
    }
}
