/*
 * Holds one titled number for a map area, a mutable pair of a text and a double; the no-argument
 * constructor leaves the title null and the value zero until the setters fill them.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapTitleValue;

/**
 * The value of one indicator of a map area.
 */
public class MapTitleValue implements BaseMapTitleValue {

    private String title;
    private double value;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
