package com.fr.chart.chartglyph;

/**
 * A glyph drawn as a solid, its points projected from three dimensions onto the plane.
 */
public interface Object3D {
}
