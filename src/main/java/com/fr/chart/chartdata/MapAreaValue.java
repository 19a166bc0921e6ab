package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapTitleValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The indicator values of one area of a map, in the order they were added.
 */
public class MapAreaValue implements BaseMapAreaValue {

    private List titleValues = new ArrayList();

    public void addTitleValue(BaseMapTitleValue titleValue) {
        titleValues.add(titleValue);
    }

    public int getTitleValueSize() {
        return titleValues.size();
    }

    /**
     * The index must be within the list. The cast means only MapTitleValue instances may be added,
     * even though addTitleValue takes any BaseMapTitleValue.
     */
    public MapTitleValue getTitleValueWithIndex(int index) {
        return (MapTitleValue) titleValues.get(index);
    }
}
