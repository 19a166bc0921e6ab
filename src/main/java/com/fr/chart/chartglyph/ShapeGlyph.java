/*
 * Paints one shape of a chart point. The background is filled at the glyph's opacity, which a
 * series condition may set. The outline is then drawn with the border style and color at full
 * opacity. A null shape draws nothing.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.AttrAlpha;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Collections;
import java.util.Iterator;

/**
 * A shape filled with its background at its opacity, and outlined with its border.
 */
public class ShapeGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    private Shape shape;
    /**
     * Starts fully opaque. draw clamps the value into 0..1 before using it.
     */
    private float alpha = 1.0f;

    public ShapeGlyph() {
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Takes the background, border and opacity that apply to the point's series.
     */
    public void dealCondition(ConditionCollection conditionCollection, DataPoint dataPoint, Color[] defaultColors) {
        super.dealCondition(conditionCollection, dataPoint, defaultColors);
        // Only an AttrAlpha condition that applies changes the opacity. Otherwise the current
        // alpha, 1 by default, stays.
        AttrAlpha attrAlpha = (AttrAlpha) conditionCollection.getDataSeriesCondition(AttrAlpha.class, dataPoint, defaultColors);
        if (attrAlpha != null) {
            setAlpha(attrAlpha.getAlpha());
        }
    }

    public void draw(Graphics g, int resolution) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Composite oldComposite = g2d.getComposite();
        // Clamping keeps AlphaComposite from rejecting a value outside 0..1. An alpha of 1.5 is
        // used as 1, and -0.2 as 0.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
        if (getBackground() != null) {
            getBackground().paint(g2d, shape);
        }
        // The composite is restored before the border is drawn, so the outline is not faded.
        g2d.setComposite(oldComposite);
        if (getBorderStyle() != 0 && getBorderColor() != null) {
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getBorderStyle()));
            g2d.setPaint(getBorderColor());
            g2d.draw(shape);
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }
}
