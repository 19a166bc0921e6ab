package com.fr.base.chartdata;

/**
 * The value of one indicator of a map area.
 */
public interface BaseMapTitleValue {

    void setTitle(String title);

    /**
     * A primitive double, so the value can't be set to null.
     */
    void setValue(double value);
}
