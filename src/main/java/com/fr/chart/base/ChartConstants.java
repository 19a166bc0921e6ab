package com.fr.chart.base;

import com.fr.general.Inter;

/**
 * Constants of the charts: the units an axis' values can be shown in.
 */
public class ChartConstants {

    /**
     * The keys of the units, in the order of their size.
     */
    public static final String[] UNIT_KEYS = {
            "Chart_Unit_Hundred", "Chart_Unit_Thousand", "Chart_Unit_Ten_Thousand",
            "Chart_Unit_Million", "Chart_Unit_Ten_Million", "Chart_Unit_Hundred_Million"
    };
    /**
     * Must stay index for index with UNIT_KEYS: "Chart_Unit_Ten_Thousand" divides by 1.0E4.
     */
    private static final double[] UNIT_DIVIDES = {1.0E2, 1.0E3, 1.0E4, 1.0E6, 1.0E7, 1.0E8};

    private ChartConstants() {
    }

    /**
     * The text a unit is written with.
     */
    public static String getUnitKey2Value(String unitKey) {
        return Inter.getLocText(unitKey);
    }

    /**
     * The number a value is divided by to be shown in the unit; 1 for no known unit.
     */
    public static double getUnitDivide(String unitKey) {
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            // equals is called on the known key, so a null unitKey just falls through to 1.
            if (UNIT_KEYS[i].equals(unitKey)) {
                return UNIT_DIVIDES[i];
            }
        }
        return 1.0;
    }
}
