/*
 * Carries an axis's display settings as package-visible fields, which code in the same package
 * sets and reads directly: title, label text, format, grid, tick marks, and optional custom bounds
 * and units held as formulas. clone makes a copy whose object-valued settings are cloned as well.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

/**
 * The settings of an axis that its glyph is made from: title, labels, grid, ticks, range and
 * units.
 */
public class AxisData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    Title title;
    TextAttr textAttr = new TextAttr();
    Format format;
    Formula labelIntervalNumber = new Formula("0");
    boolean isShowAxisLabel = true;
    int mainGridStyle = 0;
    Color mainGridColor = new Color(192, 192, 192);
    int tickMarkType = 2;
    int secTickMarkType = 0;
    boolean isCustomMinValue = false;
    Formula minValue;
    boolean isCustomMaxValue = false;
    Formula maxValue;
    boolean isCustomMainUnit = false;
    Formula mainUnit;
    boolean isCustomSecUnit = false;
    Formula secUnit;

    /**
     * A copy whose title, text attribute, format and formulas are copies too.
     */
    public Object clone() throws CloneNotSupportedException {
        // Object's field-by-field copy already covers the primitives and the Color, which is
        // immutable. Only the fields below are replaced with clones, and null ones stay null.
        AxisData cloned = (AxisData) super.clone();
        if (title != null) {
            cloned.title = (Title) title.clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        cloned.labelIntervalNumber = cloneFormula(labelIntervalNumber);
        cloned.minValue = cloneFormula(minValue);
        cloned.maxValue = cloneFormula(maxValue);
        cloned.mainUnit = cloneFormula(mainUnit);
        cloned.secUnit = cloneFormula(secUnit);
        return cloned;
    }

    /**
     * Null in gives null out, so an unset bound or unit stays unset in the copy.
     */
    private static Formula cloneFormula(Formula formula) throws CloneNotSupportedException {
        return formula == null ? null : (Formula) formula.clone();
    }
}
