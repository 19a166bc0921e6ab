/*
 * Defines a GIS map's data from report values. The value from getCategoryName gives the addresses,
 * addressName gives the names shown for them, and each SeriesDefinition in titleValues gives a
 * titled number for each address. createChartData calculates all of these with a Calculator, pairs
 * them by position, and hands the result to a GisMapData together with the isAddress and
 * isLngFirst flags. readXML and writeXML keep the same pieces in the AddressName, GisAttr and
 * DefinitionList elements.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.GisMapData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data of a GIS map taken from the report: the addresses (the category, or longitude and
 * latitude pairs), the names shown for them, and the values of each title at them.
 */
public class GisMapReportDefinition extends ReportDataDefinition implements BaseGisMapReportDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GisMapReportDefinition";

    private Object addressName;
    /**
     * Title definitions in the order they were added, which is also the order their values are
     * added to each area.
     */
    private List titleValues = new ArrayList();
    private boolean isAddress = true;
    private boolean isLngFirst = true;

    public Object getAddressName() {
        return addressName;
    }

    public void setAddressName(Object addressName) {
        this.addressName = addressName;
    }

    public void addTitleValue(SeriesDefinition definition) {
        titleValues.add(definition);
    }

    public int getTitleValueSize() {
        return titleValues.size();
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public SeriesDefinition getTitleValueWithIndex(int index) {
        return index < 0 || index >= titleValues.size() ? null : (SeriesDefinition) titleValues.get(index);
    }

    public boolean isAddress() {
        return isAddress;
    }

    public void setAddress(boolean isAddress) {
        this.isAddress = isAddress;
    }

    public boolean isLngFirst() {
        return isLngFirst;
    }

    public void setLngFirst(boolean isLngFirst) {
        this.isLngFirst = isLngFirst;
    }

    /**
     * An area value for every address, holding the value of each title at the address's
     * position; the shown names when there is one for every address.
     */
    public ChartData createChartData(Calculator cal) {
        ArrayList addresses = new ArrayList();
        dealFArrayInList(addresses, calculateChartDataDefinition(getCategoryName(), cal));
        HashMap addressTitleValue = new HashMap();
        // Each address gets its own MapAreaValue. When an address repeats, the later put replaces
        // the earlier area in the HashMap, so only the values of its last position remain.
        for (int i = 0; i < addresses.size(); i++) {
            MapAreaValue areaValue = new MapAreaValue();
            addressTitleValue.put(addresses.get(i), areaValue);
            // Every title's value is calculated again for each address, so with n addresses and m
            // titles there are n times m calculations.
            for (int j = 0; j < titleValues.size(); j++) {
                SeriesDefinition definition = (SeriesDefinition) titleValues.get(j);
                String title = Utils.objectToString(definition.getSeriesName());
                ArrayList values = new ArrayList();
                dealFArrayInList(values, calculateChartDataDefinition(definition.getValue(), cal));
                // A title adds a value to address i only when its values reach position i and its
                // name is not empty. For example, with three addresses and a title that gives two
                // values, the third address gets no value for that title.
                if (i < values.size() && StringUtils.isNotEmpty(title)) {
                    Number number = Utils.objectToNumber(values.get(i), false);
                    areaValue.addTitleValue(new MapTitleValue(title, number.doubleValue()));
                }
            }
        }
        HashMap addressNames = new HashMap();
        ArrayList names = new ArrayList();
        dealFArrayInList(names, calculateChartDataDefinition(addressName, cal));
        // Names are paired only when their count equals the address count, so a mismatch of even
        // one leaves every address without a name.
        if (names.size() == addresses.size()) {
            for (int i = 0; i < addresses.size(); i++) {
                addressNames.put(addresses.get(i), names.get(i));
            }
        }
        // Created through StableFactory under the name "GisMapData" and cast to GisMapData.
        GisMapData gisMapData = (GisMapData) StableFactory.createNewObject("GisMapData");
        gisMapData.addGisMapData(addressNames, addressTitleValue, isAddress, isLngFirst);
        return gisMapData;
    }

    /**
     * Missing GisAttr attributes read as true, which matches the field defaults. Each
     * DefinitionList is read by an inner reader that appends every SeriesDefinition child it
     * finds, so titles build up across several DefinitionList elements and are added to any
     * already held.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("AddressName".equals(tagName)) {
                addressName = ChartBaseUtils.readObjectTag(reader);
            } else if ("GisAttr".equals(tagName)) {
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

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        ChartBaseUtils.writeObjectTag(writer, "AddressName", addressName);
        writer.startTAG("GisAttr").attr("isAddress", isAddress).attr("isLngFirst", isLngFirst).end();
        // Each title gets its own DefinitionList element, which readXML accepts because it appends
        // from every DefinitionList it meets.
        for (int i = 0; i < titleValues.size(); i++) {
            writer.startTAG("DefinitionList");
            ((SeriesDefinition) titleValues.get(i)).writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof GisMapReportDefinition && super.equals(ob)
                && ComparatorUtils.equals(((GisMapReportDefinition) ob).addressName, addressName)
                && ComparatorUtils.equals(((GisMapReportDefinition) ob).titleValues, titleValues)
                && ((GisMapReportDefinition) ob).isAddress == isAddress
                && ((GisMapReportDefinition) ob).isLngFirst == isLngFirst;
    }

    /**
     * A new list holding the same SeriesDefinition objects, so adding a title to the clone leaves
     * the original alone, but editing a shared definition affects both.
     */
    public Object clone() throws CloneNotSupportedException {
        GisMapReportDefinition cloned = (GisMapReportDefinition) super.clone();
        cloned.titleValues = new ArrayList(titleValues);
        return cloned;
    }
}
