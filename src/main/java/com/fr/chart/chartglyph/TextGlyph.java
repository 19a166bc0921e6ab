/*
 * Holds a text, its text attribute and its own bounds, and paints them. draw fills the bounds with
 * the background and then writes the text, unless the glyph is hidden. Its size is measured from
 * the text and attribute, rotation included, while the bounds, which also serve as its shape, come
 * through setBounds. JSON, equality and cloning cover the text and attribute.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A text of a chart, such as a title, written with its text attribute in its bounds.
 */
public class TextGlyph extends GeneralGlyph {

    private static final long serialVersionUID = 1L;

    private String text = "";
    private TextAttr textAttr = new TextAttr();
    /**
     * getBounds, setBounds, getShape and draw all read this field.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    private boolean visible = true;

    public TextGlyph() {
    }

    /**
     * The attribute is kept as given. If it is null, toJSONObject and clone skip it.
     */
    public TextGlyph(String text, TextAttr textAttr) {
        this.text = text;
        this.textAttr = textAttr;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The size the text takes written with its attributes.
     */
    public Dimension2D preferredDimension(int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    public String getText() {
        return text;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * Fills the bounds with the background, then writes the text in them.
     */
    public void draw(Graphics g, int resolution) {
        // A hidden glyph paints neither its background nor its text.
        if (!visible) {
            return;
        }
        if (getBackground() != null) {
            getBackground().paint(g, bounds);
        }
        GlyphUtils.drawStrings((Graphics2D) g, text, textAttr, bounds, resolution);
    }

    public Shape getShape() {
        return bounds;
    }

    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Adds the text and its attribute.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = super.toJSONObject(repo);
        js.put("text", text);
        // A null attribute leaves the key out of the JSON rather than writing null.
        if (textAttr != null) {
            js.put("textAttr", textAttr.toJSONObject());
        }
        return js;
    }

    public boolean equals(Object ob) {
        // Visibility and bounds do not take part here; only the text, the attribute and what the
        // parent compares.
        return ob instanceof TextGlyph
                && ComparatorUtils.equals(((TextGlyph) ob).text, this.text)
                && ComparatorUtils.equals(((TextGlyph) ob).textAttr, this.textAttr)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        TextGlyph cloned = (TextGlyph) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        // The attribute and bounds are cloned, so changing the copy's rectangle in place does not
        // move the original.
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }
}
