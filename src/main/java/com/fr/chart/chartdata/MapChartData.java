package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.MapData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a map chart: the indicator values of each area, by area name in the order the
 * areas were added.
 */
public class MapChartData implements MapData {

    /**
     * Keeps area order. Adding a name again replaces its value but keeps its first position.
     */
    private Map areaValues = new LinkedHashMap();
    private boolean hasLayerTo;

    public void addMapData(Object areaName, BaseMapAreaValue areaValue) {
        areaValues.put(areaName, areaValue);
    }

    /**
     * The values of the area; null for an area without data.
     */
    public MapAreaValue getAreaValue(Object areaName) {
        // The cast means only MapAreaValue instances may be added under a name.
        return (MapAreaValue) areaValues.get(areaName);
    }

    /**
     * The names of the areas with data, in the order they were added.
     */
    public Iterator areaNameIterator() {
        // The iterator is over the live key set, so areas must not be added while it is in use.
        return areaValues.keySet().iterator();
    }

    /**
     * The number of areas.
     */
    public int getCategoryLabelCount() {
        return areaValues.size();
    }

    /**
     * Marks the data as the first layer of a map whose areas lead to further layers.
     */
    public void setHasLayerTo(boolean hasLayerTo) {
        this.hasLayerTo = hasLayerTo;
    }

    /**
     * A map shows every area, so no area is dropped.
     */
    public void dealDiscard(int topCate, int topSeries, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                            boolean isDiscardNullCate, boolean isDiscardNullSeries) {
    }

    /**
     * Area names must match the map's own names, so they are not changed.
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
    }

    /**
     * A map has as many areas as its map has, so there is nothing to cut.
     */
    public void dealHugeData() {
    }
}
