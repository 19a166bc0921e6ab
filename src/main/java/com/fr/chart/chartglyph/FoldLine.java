/*
 * Draws a path, such as a series' line or a trend line added through DataSeries.addTrendLine, with
 * the stroke, color and opacity its LineStyleInfo gives. draw saves the stroke, paint and
 * composite of the Graphics2D, sets its own, draws the path and then puts the saved ones back, so
 * glyphs drawn later are unaffected. There is no setter for the style: callers change it in place
 * through getLineStyleInfo.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.LineStyleInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Collections;
import java.util.Iterator;

/**
 * The line of a series through its points, drawn in the color, opacity and style of its line
 * style; a line style of 0 draws nothing.
 */
public class FoldLine extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    private GeneralPath path;
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public FoldLine(GeneralPath path) {
        this.path = path;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    public Shape getShape() {
        return path;
    }

    public void draw(Graphics g, int resolution) {
        int lineStyle = lineStyleInfo.getAttrLineStyle().getLineStyle();
        Color color = lineStyleInfo.getAttrLineColor().getSeriesColor();
        if (path == null || lineStyle == 0 || color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        float alpha = lineStyleInfo.getSeriesAttrAlpha().getAlpha();
        // AlphaComposite.getInstance rejects an alpha outside 0 to 1, so the value is clamped
        // first; for example 1.5 draws fully opaque and -0.2 fully transparent.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
        g2d.setStroke(GraphHelper.getStroke(lineStyle));
        g2d.setPaint(color);
        g2d.draw(path);
        // Restores the composite, stroke and paint in any order, since all three were saved before
        // any was changed.
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * The line has no parts that can be selected on their own.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Copies the path and the style info so that changing the clone's line neither moves nor
     * restyles the original.
     */
    public Object clone() throws CloneNotSupportedException {
        FoldLine cloned = (FoldLine) super.clone();
        if (path != null) {
            cloned.path = (GeneralPath) path.clone();
        }
        if (lineStyleInfo != null) {
            cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        }
        return cloned;
    }
}
