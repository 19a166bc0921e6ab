package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph that takes up a rectangle of the chart: its bounds, filled and outlined as a general
 * glyph.
 */
public abstract class RectangleGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    protected Rectangle2D bounds = new Rectangle2D.Double();

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * The glyph's shape: its bounds.
     */
    public Shape getShape() {
        return bounds;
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
        return ob instanceof RectangleGlyph && ComparatorUtils.equals(((RectangleGlyph) ob).bounds, this.bounds)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }
}
