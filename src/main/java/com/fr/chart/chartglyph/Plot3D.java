package com.fr.chart.chartglyph;

/**
 * A plot drawn in three dimensions, on a box whose back and floor it fills.
 */
public interface Plot3D {
}
