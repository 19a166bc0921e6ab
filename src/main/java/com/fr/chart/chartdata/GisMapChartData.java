package com.fr.chart.chartdata;

import com.fr.base.chartdata.GisMapData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a GIS map: the name and the values shown at each address (or longitude and
 * latitude pair, in the order the map says).
 */
public class GisMapChartData extends ArrayChartData implements GisMapData {

    /**
     * Insertion order is kept, but it is the iteration order of the HashMaps passed in.
     */
    private Map addressNames = new LinkedHashMap();
    private Map addressTitleValues = new LinkedHashMap();
    private boolean isAddress = true;
    private boolean isLngFirst = true;

    public void addGisMapData(HashMap addressName, HashMap addressTitleValue, boolean isAddress, boolean isLngFirst) {
        // Data is added to what is already held. An address given again takes its newer value.
        this.addressNames.putAll(addressName);
        this.addressTitleValues.putAll(addressTitleValue);
        this.isAddress = isAddress;
        this.isLngFirst = isLngFirst;
    }

    public Object getAddressName(Object address) {
        return addressNames.get(address);
    }

    public Object getTitleValue(Object address) {
        return addressTitleValues.get(address);
    }

    public boolean isAddress() {
        return isAddress;
    }

    public boolean isLngFirst() {
        return isLngFirst;
    }

    /**
     * Only addresses with area values are counted; names alone add nothing.
     */
    public int getCategoryLabelCount() {
        return addressTitleValues.size();
    }
}
