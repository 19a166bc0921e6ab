package com.fr.chart.chartglyph;

import java.awt.Color;

/**
 * A style painting its shape as a lit plane of a solid, from the color.
 */
public abstract class Plane3DChart extends ChartStyle {

    private static final long serialVersionUID = 1L;

    /**
     * The color the planes are painted from.
     */
    protected Color color;
}
