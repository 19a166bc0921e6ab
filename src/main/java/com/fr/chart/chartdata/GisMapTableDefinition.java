/*
 * Builds GIS map data from table rows. columnNames[0] names the address column and columnNames[1]
 * the shown-name column, while each SeriesDefinition in titleValues names a value column through
 * its value and a title through its series name. createChartData walks the address column and
 * pairs each row, by index, with the name and title columns. It then passes the two maps and the
 * isAddress and isLngFirst flags to a GisMapChartData. The parent stores the column names in the
 * Columns element, and readXML and writeMoreXML add the GisAttr and DefinitionList elements.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data of a GIS map taken from a table data: an address for each row of the address column,
 * the name shown for it from the name column, and the value of each title from its column.
 */
public class GisMapTableDefinition extends ColumnTableDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GisMapTableDefinition";
    /**
     * Index 0 is the address column and index 1 the shown-name column, the indices that
     * setAddress, setAddressName and createChartData use.
     */
    private static final String[] KEYS = {"address", "addressName"};

    private List titleValues = new ArrayList();
    private boolean isAddress = true;
    private boolean isLngFirst = true;

    public void setAddress(String column) {
        columnNames[0] = column;
    }

    public void setAddressName(String column) {
        columnNames[1] = column;
    }

    public void addTitleValue(SeriesDefinition definition) {
        titleValues.add(definition);
    }

    public void setIsAddress(boolean isAddress) {
        this.isAddress = isAddress;
    }

    public void setLngFirst(boolean isLngFirst) {
        this.isLngFirst = isLngFirst;
    }

    protected String[] getColumnKeys() {
        return KEYS;
    }

    protected String getXMLTag() {
        return XML_TAG;
    }

    public ChartData createChartData(DataModel resultSet) {
        Object[] addresses = columnValues(resultSet, 0);
        Object[] names = columnValues(resultSet, 1);
        HashMap addressNames = new HashMap();
        HashMap addressTitleValue = new HashMap();
        for (int row = 0; row < addresses.length; row++) {
            // Addresses are keyed by their string form, so values with the same text count as one
            // address. Empty addresses are skipped, and a later row with the same address replaces
            // the earlier row's name and values.
            String address = Utils.objectToString(addresses[row]);
            if (StringUtils.isEmpty(address)) {
                continue;
            }
            // An address row beyond the end of the name column gets no name. This includes every
            // row when the name column is missing, because columnValues then returns nothing.
            if (row < names.length) {
                addressNames.put(address, names[row]);
            }
            MapAreaValue areaValue = new MapAreaValue();
            addressTitleValue.put(address, areaValue);
            for (int i = 0; i < titleValues.size(); i++) {
                SeriesDefinition definition = (SeriesDefinition) titleValues.get(i);
                // The title's column is read in full again for every row. Rows beyond its length,
                // or a column the data lacks, give that title no value, and unlike the report
                // definition an empty title is still added.
                Object[] values = columnValues(resultSet, Utils.objectToString(definition.getValue()));
                if (row < values.length) {
                    Number number = Utils.objectToNumber(values[row], false);
                    areaValue.addTitleValue(new MapTitleValue(Utils.objectToString(definition.getSeriesName()), number.doubleValue()));
                }
            }
        }
        GisMapChartData data = new GisMapChartData();
        data.addGisMapData(addressNames, addressTitleValue, isAddress, isLngFirst);
        return data;
    }

    /**
     * The parent reads the Columns element. Missing GisAttr attributes read as true, and each
     * DefinitionList appends its SeriesDefinition children to the titles already held.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("GisAttr".equals(tagName)) {
                isAddress = reader.getAttrAsBoolean("isAddress", true);
                isLngFirst = reader.getAttrAsBoolean("isLngFirst", true);
            } else if ("DefinitionList".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && SeriesDefinition.XML_TAG.equals(reader.getTagName())) {
                            addTitleValue((SeriesDefinition) reader.readXMLObject(new SeriesDefinition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * The parent's writeXML calls this after the Columns element, inside the definition's tag.
     * Each title is written in its own DefinitionList element.
     */
    protected void writeMoreXML(XMLPrintWriter writer) {
        writer.startTAG("GisAttr").attr("isAddress", isAddress).attr("isLngFirst", isLngFirst).end();
        for (int i = 0; i < titleValues.size(); i++) {
            writer.startTAG("DefinitionList");
            ((SeriesDefinition) titleValues.get(i)).writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof GisMapTableDefinition && super.equals(ob)
                && ComparatorUtils.equals(((GisMapTableDefinition) ob).titleValues, titleValues)
                && ((GisMapTableDefinition) ob).isAddress == isAddress
                && ((GisMapTableDefinition) ob).isLngFirst == isLngFirst;
    }

    /**
     * A new list holding the same SeriesDefinition objects, while the parent's clone copies the
     * column names.
     */
    public Object clone() throws CloneNotSupportedException {
        GisMapTableDefinition cloned = (GisMapTableDefinition) super.clone();
        cloned.titleValues = new ArrayList(titleValues);
        return cloned;
    }
}
