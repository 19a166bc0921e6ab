package com.fr.base;

import java.awt.Graphics;

/**
 * A cell value that draws itself, such as a chart.
 */
public interface Painter {

    /**
     * Draws into the area from (0, 0) of the width and height, in pixels of the resolution
     * (dots per inch), with the style of its cell.
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
