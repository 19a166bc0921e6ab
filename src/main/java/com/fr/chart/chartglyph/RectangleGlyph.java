package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph that takes up a rectangle of the chart: its bounds, filled and outlined as a general
 * glyph.
 */
public abstract class RectangleGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    protected Rectangle2D bounds = new Rectangle2D.Double();
    private RoundRectangle2D roundBounds;
    private boolean is3DIE6;

    /**
     * Marks the glyph as shown in an old Internet Explorer, which shows 3D plots through VML.
     */
    public void is3DIE6(boolean is3DIE6) {
        this.is3DIE6 = is3DIE6;
    }

    public boolean isDraw3DIE6() {
        return is3DIE6;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
        // Plain bounds drop any rounded ones, so the shape follows the new bounds.
        this.roundBounds = null;
    }

    /**
     * Takes rounded bounds: the glyph lies in their frame and takes their shape.
     */
    public void setBounds(RoundRectangle2D bounds) {
        // This must come first: it clears roundBounds, which is set only after it.
        setBounds(bounds.getFrame());
        this.roundBounds = bounds;
    }

    /**
     * The glyph's shape: its bounds, rounded when they were given rounded.
     */
    public Shape getShape() {
        // Rounded only when the bounds were last given rounded.
        return roundBounds != null ? roundBounds : bounds;
    }

    /**
     * Fills the shape with the background and draws the border round it.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        if (getBackground() != null) {
            getBackground().paint(g2d, getShape());
        }
        if (getBorderStyle() != 0 && getBorderColor() != null) {
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            g2d.setStroke(GraphHelper.getStroke(getBorderStyle()));
            g2d.setPaint(getBorderColor());
            g2d.draw(getShape());
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    /**
     * No children here.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Holds the bounds under "bounds" as x, y, width and height.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        // With null bounds the "bounds" key is left out.
        if (bounds != null) {
            JSONObject b = new JSONObject();
            b.put("x", bounds.getX());
            b.put("y", bounds.getY());
            b.put("width", bounds.getWidth());
            b.put("height", bounds.getHeight());
            js.put("bounds", b);
        }
        return js;
    }

    public boolean equals(Object ob) {
        // Equal when the bounds match and the glyphs are equal as general glyphs.
        return ob instanceof RectangleGlyph && ComparatorUtils.equals(((RectangleGlyph) ob).bounds, this.bounds)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (bounds != null) {
            // The copy gets its own bounds, so moving one glyph never moves the other.
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        if (roundBounds != null) {
            cloned.roundBounds = (RoundRectangle2D) roundBounds.clone();
        }
        return cloned;
    }
}
