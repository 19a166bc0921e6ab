package com.fr.chart.chartglyph;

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
}
