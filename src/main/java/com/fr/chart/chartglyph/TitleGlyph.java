package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

import com.fr.chart.base.TextAttr;

/**
 * The glyph of a title of a chart or of an axis.
 */
public class TitleGlyph extends TextGlyph {

    private static final long serialVersionUID = 1L;

    public TitleGlyph() {
    }

    public TitleGlyph(String text, TextAttr textAttr) {
        super(text, textAttr);
    }

    /**
     * Writes the title of an axis in its bounds.
     */
    public void drawAxisTitle(Graphics2D g2d, int resolution) {
        // An axis title is written like any text, so an invisible title draws nothing.
        draw(g2d, resolution);
    }
}
