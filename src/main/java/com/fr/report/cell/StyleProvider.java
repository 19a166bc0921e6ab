package com.fr.report.cell;

import com.fr.base.Style;

/**
 * Something that carries a style: a cell, a run of rich text.
 */
public interface StyleProvider {

    Style getStyle();

    /**
     * FloatElement writes no style index once this is set to null.
     */
    void setStyle(Style style);
}
