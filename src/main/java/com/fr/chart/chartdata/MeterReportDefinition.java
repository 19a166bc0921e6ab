/*
 * Describes meter chart data as two report expressions, one for the meter names and one for their
 * values, and turns them into meter data by evaluating both with a calculator. createChartData
 * flattens each result into a list and passes the two arrays to a MeterData made by StableFactory.
 * readXML and writeXML keep the pair under the MeterName and MeterValue children, after the fields
 * the parent class handles.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMeterReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.MeterData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * The data of meters taken from the report: the names of the meters and their values, each a
 * formula or a constant.
 */
public class MeterReportDefinition extends ReportDataDefinition implements BaseMeterReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MeterReportDefinition";

    private Object name;
    private Object value;

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ChartData createChartData(Calculator cal) {
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        // Names and values are evaluated and flattened separately, so their lengths are not
        // matched here; the meter data indexes each array on its own.
        dealFArrayInList(names, calculateChartDataDefinition(name, cal));
        dealFArrayInList(values, calculateChartDataDefinition(value, cal));
        MeterData meterData = (MeterData) StableFactory.createNewObject("MeterData");
        meterData.initsData(names.toArray(), values.toArray());
        return meterData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MeterName".equals(tagName)) {
                name = ChartBaseUtils.readObjectTag(reader);
            } else if ("MeterValue".equals(tagName)) {
                value = ChartBaseUtils.readObjectTag(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Everything, the parent's part included, sits inside one MeterReportDefinition element;
        // readXML matches the children by tag name, so their order does not matter to it.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        ChartBaseUtils.writeObjectTag(writer, "MeterName", name);
        ChartBaseUtils.writeObjectTag(writer, "MeterValue", value);
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MeterReportDefinition && super.equals(ob)
                && ComparatorUtils.equals(((MeterReportDefinition) ob).name, name)
                && ComparatorUtils.equals(((MeterReportDefinition) ob).value, value);
    }
}
