package com.fr.base.chartdata;

import java.util.HashMap;

/**
 * The calculated data of a GIS map chart.
 */
public interface GisMapData extends ChartData {

    /**
     * Takes the display name of each address and the titled values of each address
     * ({@link BaseMapAreaValue}), with how the places are given.
     */
    void addGisMapData(HashMap addressName, HashMap addressTitleValue, boolean isAddress, boolean isLngFirst);
}
