/*
 * Holds one legend entry: its label, an optional icon, and the rectangle it occupies once laid
 * out. prefferedSize and draw use the same geometry: a 12-unit icon square, a 4-unit gap, then the
 * measured label text. Layout code is expected to set bounds, usually from prefferedSize, before
 * draw paints into them. equals compares only the label and the icon, and ignores bounds and
 * drawInCut. clone gives the copy its own icon and rectangle.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * One entry of a legend: the icon of a series (or trend line) followed by its name.
 */
public class LegendItem implements Serializable, FCloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Both prefferedSize and draw read this value, so changing it keeps the measured size and the
     * painted icon consistent.
     */
    private static final int ICON_SIZE = 12;
    private static final double ICON_GAP = 4;

    private String label;
    private LineMarkerIcon lineMarkerIcon;
    /**
     * Until setBounds is called, this is an empty rectangle at the origin, so draw centres against
     * zero height and puts the icon 6 units above it.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    /**
     * Whether a label wider than the bounds is cut at their edge rather than written whole.
     */
    private boolean drawInCut;

    public LegendItem() {
    }

    public LegendItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public LineMarkerIcon getLineMarkerIcon() {
        return lineMarkerIcon;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public boolean isDrawInCut() {
        return drawInCut;
    }

    public void setDrawInCut(boolean drawInCut) {
        this.drawInCut = drawInCut;
    }

    /**
     * The size of the icon and the label written in the font beside it.
     */
    public Dimension2D prefferedSize(FRFont font, int resolution) {
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(label, new TextAttr(font), resolution);
        // The width adds the icon, the gap and the text. The height is whichever is taller, icon
        // or text. For a label measured 30 by 10, the size is 12+4+30 = 46 by max(12, 10) = 12.
        return new DoubleDimension2D(ICON_SIZE + ICON_GAP + dim.getWidth(), Math.max(ICON_SIZE, dim.getHeight()));
    }

    /**
     * Draws the icon at the start of the bounds and writes the label after it.
     */
    public void draw(Graphics g, FRFont font, int resolution) {
        // A copy of the graphics is used so that the clip and translations below never reach the
        // caller's context. The copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        Shape oldClip = g2d.getClip();
        if (drawInCut) {
            g2d.clip(bounds);
        }
        // The icon is centred vertically in the bounds: with a height of 20, it starts 4 units
        // below the top.
        double iconY = bounds.getY() + (bounds.getHeight() - ICON_SIZE) / 2;
        if (lineMarkerIcon != null) {
            g2d.translate(bounds.getX(), iconY);
            lineMarkerIcon.paint(g2d, ICON_SIZE);
            // The translation is undone here because the label rectangle below is computed in the
            // untranslated coordinates of the bounds.
            g2d.translate(-bounds.getX(), -iconY);
        }
        TextAttr textAttr = new TextAttr(font);
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(label, textAttr, resolution);
        // The label begins 16 units after the bounds' left edge and keeps its full measured width,
        // so only the drawInCut clip stops it running past the right edge.
        Rectangle2D labelBounds = new Rectangle2D.Double(bounds.getX() + ICON_SIZE + ICON_GAP,
                bounds.getY() + (bounds.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight());
        GlyphUtils.drawStrings(g2d, label, textAttr, labelBounds, resolution);
        g2d.setClip(oldClip);
        g2d.dispose();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("label", label);
        if (lineMarkerIcon != null) {
            js.put("lineMarkerIcon", lineMarkerIcon.toJSONObject(repo));
        }
        return js;
    }

    public boolean equals(Object ob) {
        return ob instanceof LegendItem && ComparatorUtils.equals(((LegendItem) ob).label, label)
                && ComparatorUtils.equals(((LegendItem) ob).lineMarkerIcon, lineMarkerIcon);
    }

    public Object clone() throws CloneNotSupportedException {
        LegendItem cloned = (LegendItem) super.clone();
        if (lineMarkerIcon != null) {
            cloned.lineMarkerIcon = (LineMarkerIcon) lineMarkerIcon.clone();
        }
        // The bounds rectangle is cloned so that laying out the copy does not move the original.
        cloned.bounds = (Rectangle2D) bounds.clone();
        return cloned;
    }
}
