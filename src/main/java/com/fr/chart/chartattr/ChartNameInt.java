package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartNameInt;

/**
 * The name of a kind of chart with its index among the kinds, the index ChartFactory gives its
 * charts by.
 */
public class ChartNameInt implements BaseChartNameInt {

    private String name;
    private int index;

    /**
     * The index is the ChartFactory constant of the kind, e.g. 2 for pies.
     */
    public ChartNameInt(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
