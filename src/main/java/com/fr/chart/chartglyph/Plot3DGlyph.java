package com.fr.chart.chartglyph;

/**
 * The glyph of a 3D plot: the depth of its box, given or worked out from a base, and the
 * projection the box is drawn in.
 */
public interface Plot3DGlyph extends Plot3D {

    /**
     * The depth of the box; -1 to work it out from the base.
     */
    int getDeep();

    /**
     * The base the depth is worked out from when getDeep gives -1.
     */
    int getDeepBase();

    void set3DDeepBase(int deepBase);

    Projection getProjection();
}
