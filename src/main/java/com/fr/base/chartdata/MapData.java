package com.fr.base.chartdata;

/**
 * The data of a map chart: the indicator values of each area.
 */
public interface MapData extends ChartData {

    /**
     * Gives the area its values, replacing any it had.
     */
    void addMapData(Object areaName, BaseMapAreaValue areaValue);

    /**
     * Marks the data as the first layer of a map whose areas lead to further layers.
     */
    void setHasLayerTo(boolean hasLayerTo);
}
