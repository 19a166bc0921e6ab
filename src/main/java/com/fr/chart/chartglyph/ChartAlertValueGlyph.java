package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartattr.ChartAlertValue;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * An alert line as drawn: across the plot at its value on the number axis, with its label at
 * the line's left or right end.
 */
public class ChartAlertValueGlyph extends ChartAlertValue {

    private static final long serialVersionUID = 1L;
    private static final double LABEL_GAP = 2.0;

    private transient NumberAxisGlyph axisGlyph;
    private double indexValue;
    private transient GeneralPath alertLabelPath = new GeneralPath();
    private String labelText;

    public void setAxisGlyph(NumberAxisGlyph axisGlyph) {
        this.axisGlyph = axisGlyph;
    }

    /**
     * The value the line is drawn at.
     */
    public void setIndexValue(double indexValue) {
        this.indexValue = indexValue;
    }

    /**
     * The bounds of the labels already written on this side of the axis.
     */
    public void setAlertLabelPaths(GeneralPath alertLabelPath) {
        this.alertLabelPath = alertLabelPath;
    }

    /**
     * Works out the label of the line: its content and its value in the axis' form.
     */
    public void dealWithAlertLine() {
        // Without an axis glyph the value is shown as a plain double, for example "5.0".
        labelText = getAlertContent() + "(" + (axisGlyph == null ? String.valueOf(indexValue) : axisGlyph.value2String(indexValue)) + ")";
    }

    /**
     * Draws the line across the plot and writes its label, unless the label would cover one
     * written before on its side.
     */
    public void draw(Graphics2D g2d, int resolution) {
        // Without an axis glyph there is nowhere to place the line, so nothing is drawn.
        if (axisGlyph == null) {
            return;
        }
        // With no grid line for the value, neither the line nor its label is drawn.
        Line2D[] lines = axisGlyph.getGridLine(indexValue);
        if (lines.length == 0) {
            return;
        }
        Line2D line = lines[0];
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        Composite oldComposite = g2d.getComposite();
        // A line with no color of its own is drawn red.
        Color color = getLineColor() == null ? Color.red : getLineColor().getSeriesColor();
        g2d.setPaint(color);
        g2d.setStroke(GraphHelper.getStroke(getLineStyle() == null ? 1 : getLineStyle().getLineStyle()));
        // The alpha is clamped to 0..1, since AlphaComposite.getInstance throws for values outside
        // that range.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, getAlertLineAlpha()))));
        g2d.draw(line);
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);

        // The label is worked out here if dealWithAlertLine has not been called.
        if (labelText == null) {
            dealWithAlertLine();
        }
        TextAttr textAttr = new TextAttr();
        textAttr.setFRFont(getAlertFont());
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(labelText, textAttr, resolution);
        // Position 2 puts the label at the line's left end; any other value puts it at the right
        // end.
        boolean left = getAlertPosition() == 2;
        double x = left ? Math.min(line.getX1(), line.getX2()) : Math.max(line.getX1(), line.getX2()) - dim.getWidth();
        // The label sits LABEL_GAP above the line's upper end.
        double y = Math.min(line.getY1(), line.getY2()) - dim.getHeight() - LABEL_GAP;
        Rectangle2D labelBounds = new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
        // Labels are checked and recorded in the shared path, so a later label that would cover
        // this one is skipped. With a null path no check is made.
        if (alertLabelPath != null) {
            if (alertLabelPath.intersects(labelBounds)) {
                return;
            }
            alertLabelPath.append(labelBounds, false);
        }
        GlyphUtils.drawStrings(g2d, labelText, textAttr, labelBounds, resolution);
    }
}
