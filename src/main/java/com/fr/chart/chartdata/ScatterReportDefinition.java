/*
 * Describes scatter data as a list of series, each with report expressions for its name, its x
 * values and its y values, and evaluates them into chart data with a calculator. createChartData
 * evaluates the series in list order and passes the names and the x and y arrays to createData;
 * for bubble series it also gathers sizes. createSeriesValue and getXMLTag are the hooks a
 * subclass overrides so that the same reading and writing serve its own series type and tag.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseScatterReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.ScatterData;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a scatter chart taken from the report: its series, each with its name and the x
 * and y of its points.
 */
public class ScatterReportDefinition extends ReportDataDefinition implements BaseScatterReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ScatterReportDefinition";

    protected List seriesList = new ArrayList();

    public void add(ScatterSeriesValue value) {
        seriesList.add(value);
    }

    public int size() {
        return seriesList.size();
    }

    public Object get(int index) {
        return seriesList.get(index);
    }

    /**
     * One series of points for each series name the series' name gives, the x and y lists of
     * the series shared by them.
     */
    public ChartData createChartData(Calculator cal) {
        ArrayList names = new ArrayList();
        ArrayList xValues = new ArrayList();
        ArrayList yValues = new ArrayList();
        ArrayList sizes = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            ScatterSeriesValue value = (ScatterSeriesValue) seriesList.get(i);
            ArrayList name = new ArrayList();
            dealFArrayInList(name, calculateChartDataDefinition(value.getScatterSeriesName(), cal));
            // Only the first item of an evaluated name is used, and a name that evaluates to
            // nothing becomes an empty string, so names stays aligned with xValues and yValues.
            names.add(name.isEmpty() ? "" : name.get(0));
            ArrayList x = new ArrayList();
            dealFArrayInList(x, calculateChartDataDefinition(value.getScatterSeriesX(), cal));
            xValues.add(x.toArray());
            ArrayList y = new ArrayList();
            dealFArrayInList(y, calculateChartDataDefinition(value.getScatterSeriesY(), cal));
            yValues.add(y.toArray());
            // Sizes are added only for BubbleSeriesValue entries, so if the list mixes series
            // kinds, the sizes array is shorter than names and its indexes do not line up with
            // them.
            if (value instanceof BubbleSeriesValue) {
                ArrayList size = new ArrayList();
                dealFArrayInList(size, calculateChartDataDefinition(((BubbleSeriesValue) value).getBubbleSeriesSize(), cal));
                sizes.add(size.toArray());
            }
        }
        return createData(names.toArray(), (Object[][]) xValues.toArray(new Object[0][]),
                (Object[][]) yValues.toArray(new Object[0][]), (Object[][]) sizes.toArray(new Object[0][]));
    }

    /**
     * Builds scatter data from the names and the x and y arrays through StableFactory; a subclass
     * that overrides this also receives the bubble sizes.
     */
    protected ChartData createData(Object[] names, Object[][] xValues, Object[][] yValues, Object[][] sizes) {
        ScatterData scatterData = (ScatterData) StableFactory.createNewObject("ScatterData");
        scatterData.initsData(names, xValues, yValues);
        return scatterData;
    }

    /**
     * A new series value read from the element.
     */
    protected ScatterSeriesValue createSeriesValue() {
        return new ScatterSeriesValue();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each ScatterSeriesValue child becomes a new series from createSeriesValue, which then
        // reads its own SeriesName, SeriesX and SeriesY children.
        if (reader.isChildNode() && ScatterSeriesValue.XML_TAG.equals(reader.getTagName())) {
            seriesList.add(reader.readXMLObject(createSeriesValue()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(getXMLTag());
        super.writeXML(writer);
        for (int i = 0; i < seriesList.size(); i++) {
            // The series writes only its inner children, so the ScatterSeriesValue wrapper is
            // opened and closed here; readXML looks for that same tag.
            writer.startTAG(ScatterSeriesValue.XML_TAG);
            ((ScatterSeriesValue) seriesList.get(i)).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    public boolean equals(Object ob) {
        // The class check keeps an instance of a subclass from equalling a plain instance, even
        // when both hold the same series.
        return ob instanceof ScatterReportDefinition && ob.getClass() == getClass() && super.equals(ob)
                && ComparatorUtils.equals(((ScatterReportDefinition) ob).seriesList, seriesList);
    }

    public Object clone() throws CloneNotSupportedException {
        ScatterReportDefinition cloned = (ScatterReportDefinition) super.clone();
        // A new list keeps series added to the clone out of this definition; the series objects
        // themselves are shared.
        cloned.seriesList = new ArrayList(seriesList);
        return cloned;
    }
}
