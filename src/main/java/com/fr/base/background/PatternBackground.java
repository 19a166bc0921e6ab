/*
 * Fills or outlines shapes with a texture tiled from an 8x8 image that is rebuilt on every call.
 * The pattern index and both colours are stored as attributes of the background element. Both
 * drawing methods put back the caller's previous paint afterwards.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a two-colour pattern: dots of the foreground colour on the background colour,
 * the pattern's index telling how densely (0 the sparsest).
 */
public class PatternBackground extends AbstractBackground {

    private static final long serialVersionUID = 1L;
    /**
     * Size of the tile in pixels; the texture repeats every TILE pixels from the user-space
     * origin.
     */
    private static final int TILE = 8;

    private int patternIndex;
    /**
     * These black-on-white defaults are also the fallbacks readAdditionalAttr uses.
     */
    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        // The paint is saved here and put back after the fill, so the caller's Graphics keeps its
        // own paint.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    public void drawWithGradientLine(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    // One tile of TILE x TILE pixels; every (patternIndex + 2)th pixel takes the foreground.
    private Paint createPaint() {
        BufferedImage tile = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        // Clamping a negative index to 0 keeps step at 2 or more, so the modulo never divides by
        // zero.
        int step = Math.max(0, patternIndex) + 2;
        for (int y = 0; y < TILE; y++) {
            for (int x = 0; x < TILE; x++) {
                // With index 0, step is 2, and since TILE is even, (x + 8y) % 2 equals x % 2,
                // giving alternate foreground columns; with index 1, step is 3, and pixel offsets
                // 0, 3 and 6 of row 0 are foreground.
                Color c = (x + y * TILE) % step == 0 ? foreground : background;
                // A null colour becomes 0, a fully transparent pixel in this ARGB image.
                tile.setRGB(x, y, c == null ? 0 : c.getRGB());
            }
        }
        return new TexturePaint(tile, new Rectangle(0, 0, TILE, TILE));
    }

    public String getBackgroundType() {
        return "PatternBackground";
    }

    /**
     * Reads the index from "patternIndex" and the colours, RGB numbers with alpha, from
     * "foreground" and "background".
     */
    public Background readAdditionalAttr(XMLableReader reader) {
        this.patternIndex = reader.getAttrAsInt("patternIndex", 0);
        this.foreground = reader.getAttrAsColor("foreground", Color.BLACK);
        this.background = reader.getAttrAsColor("background", Color.WHITE);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        super.writeAdditionalAttr(writer);
        writer.attr("patternIndex", patternIndex);
        // A null colour isn't written, so reading it back yields the black or white default
        // instead of null.
        if (foreground != null) {
            writer.attr("foreground", foreground.getRGB());
        }
        if (background != null) {
            writer.attr("background", background.getRGB());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PatternBackground)) {
            return false;
        }
        PatternBackground other = (PatternBackground) obj;
        return patternIndex == other.patternIndex && ComparatorUtils.equals(foreground, other.foreground)
                && ComparatorUtils.equals(background, other.background);
    }

    /**
     * The hash uses only the index; objects that are equal share the index, so the hash stays
     * consistent with equals.
     */
    public int hashCode() {
        return patternIndex;
    }
}
