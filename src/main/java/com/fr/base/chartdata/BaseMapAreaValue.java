package com.fr.base.chartdata;

/**
 * The indicator values of one area of a map.
 */
public interface BaseMapAreaValue {

    /**
     * Adds the value of one more indicator to the area.
     */
    void addTitleValue(BaseMapTitleValue titleValue);
}
