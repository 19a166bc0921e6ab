package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A column of a table data summed up into a series: its name, the name the series is shown
 * under, and the function that sums its values up (none: they are added).
 */
public class ChartSummaryColumn implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartSummaryColumn";

    private String name;
    private String customName;
    private DataFunction function;

    public ChartSummaryColumn() {
    }

    public ChartSummaryColumn(String name, String customName, DataFunction function) {
        this.name = name;
        this.customName = customName;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    /**
     * The name the series is shown under: the custom one, else the column's.
     */
    public String getCustomName() {
        // An empty custom name also falls back. A column "sales" with a custom name of "" is shown
        // as "sales".
        return customName == null || customName.length() == 0 ? name : customName;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void readXML(XMLableReader reader) {
        // Only the "Attr" child carries data.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
            customName = reader.getAttrAsString("customName", null);
            // The function is stored only by its class name and is made anew on reading. Any
            // settings it had are not kept.
            function = createFunction(reader.getAttrAsString("function", null));
        }
    }

    /**
     * A new function of the class; none for no class or one that cannot be made.
     */
    static DataFunction createFunction(String className) {
        if (className == null) {
            return null;
        }
        try {
            // The class needs a public constructor with no arguments. An unknown class, one that
            // is not a DataFunction, or one that cannot be made is logged and gives null. The
            // column then reads as having no function.
            return (DataFunction) Class.forName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("name", name);
        if (customName != null) {
            writer.attr("customName", customName);
        }
        if (function != null) {
            // Only the class name is written, the form createFunction reads back.
            writer.attr("function", function.getClass().getName());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof ChartSummaryColumn
                && ComparatorUtils.equals(((ChartSummaryColumn) ob).name, name)
                && ComparatorUtils.equals(((ChartSummaryColumn) ob).customName, customName)
                && ComparatorUtils.equals(functionName(((ChartSummaryColumn) ob).function), functionName(function));
    }

    private static String functionName(DataFunction function) {
        return function == null ? null : function.getClass().getName();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same function object.
        return super.clone();
    }
}
