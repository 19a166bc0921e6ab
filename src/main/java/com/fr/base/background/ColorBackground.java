package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A background of one solid color.
 */
public class ColorBackground extends AbstractBackground {

    private static final long serialVersionUID = 1L;

    private Color color;

    /**
     * Leaves the color null for reading, so nothing is painted until a color is read.
     */
    public ColorBackground() {
    }

    private ColorBackground(Color color) {
        this.color = color;
    }

    /**
     * A background of the color.
     */
    public static ColorBackground getInstance(Color color) {
        // A new object on each call; two of them are equal when their colors are.
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Fills the shape with the color; nothing without a color.
     */
    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        // The cast assumes the caller passes a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        // The old paint is put back so later drawing on the same Graphics isn't done in this
        // color.
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the outline of the shape in the color; nothing without a color.
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    /**
     * Holds the color under "color" as "#rrggbb" and its alpha under "alpha".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        if (color != null) {
            // Same form as AreaColor: six hex digits without alpha, and alpha as a fraction of
            // 255.
            js.put("color", String.format("#%06x", color.getRGB() & 0xFFFFFF));
            js.put("alpha", color.getAlpha() / 255.0);
        }
        return js;
    }

    public String getBackgroundType() {
        return "ColorBackground";
    }

    /**
     * Reads the color from the "color" attribute, its RGB number with alpha.
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        // A missing attribute gives null, which paints nothing.
        this.color = reader.getAttrAsColor("color", null);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        super.writeAdditionalAttr(writer);
        if (color != null) {
            // Nothing is written for a null color, and reading then gives null again, so a null
            // color survives the round trip.
            writer.attr("color", color.getRGB());
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ColorBackground && ComparatorUtils.equals(((ColorBackground) obj).color, this.color);
    }

    public int hashCode() {
        // Agrees with equals: equal colors give equal hashes, and null gives 0.
        return color == null ? 0 : color.hashCode();
    }
}
