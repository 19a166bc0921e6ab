package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

/**
 * Drawing helpers of the base layer.
 */
public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * The stroke that draws a line of the style, the border styles' numbers: 0 none, 1 thin,
     * 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash dot,
     * 10 medium dash dot, 11 dash dot dot, 12 medium dash dot dot, 13 slanted dash dot; other
     * numbers draw thin.
     */
    public static Stroke getStroke(int lineStyle) {
        switch (lineStyle) {
            case 0:
                // A width of 0 is the thinnest line the device can draw, so a style-0 shape drawn
                // here still shows a line.
                return new BasicStroke(0f);
            case 2:
                return new BasicStroke(2f);
            case 3:
                return dashed(1f, new float[]{4f, 2f});
            case 4:
                return dashed(1f, new float[]{1f, 1f});
            case 5:
                return new BasicStroke(3f);
            case 7:
                return new BasicStroke(0.5f);
            case 8:
                return dashed(2f, new float[]{6f, 3f});
            case 9:
                return dashed(1f, new float[]{4f, 2f, 1f, 2f});
            case 10:
            // Slanted dash dot is drawn the same as medium dash dot.
            case 13:
                return dashed(2f, new float[]{6f, 3f, 2f, 3f});
            case 11:
                return dashed(1f, new float[]{4f, 2f, 1f, 2f, 1f, 2f});
            case 12:
                return dashed(2f, new float[]{6f, 3f, 2f, 3f, 2f, 3f});
            // Thin: style 1, double (6) and any unlisted number.
            default:
                return new BasicStroke(1f);
        }
    }

    /**
     * The width in pixels of a line of the style (numbered as for {@link #getStroke}): 0 for none,
     * 2 for the medium styles, 3 for thick and double, 1 for the others.
     */
    public static int getLineStyleSize(int lineStyle) {
        switch (lineStyle) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            // Double takes 3 pixels of space, as thick does.
            case 6:
                return 3;
            default:
                return 1;
        }
    }

    private static Stroke dashed(float width, float[] dash) {
        // Butt caps and mitre joins with limit 10, with the dash pattern starting at phase 0. The
        // array alternates on and off lengths in pixels.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }

    /**
     * Paints the image into the area of width by height at the origin. Layout 0 tiles it, 1 centres
     * it, 4 stretches it over the area; any other layout places it by the alignments, the
     * SwingConstants values (LEFT, CENTER, RIGHT; TOP, CENTER, BOTTOM; -1 for left or top). A
     * positive image width or height is the size it is drawn at instead of its own.
     */
    public static void paintImage(Graphics2D g2d, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int imageWidth, int imageHeight) {
        if (image == null) {
            return;
        }
        // Image.getWidth(null) is -1 while the size is still unknown, so such an image is skipped
        // below.
        int w = imageWidth > 0 ? imageWidth : image.getWidth(null);
        int h = imageHeight > 0 ? imageHeight : image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return;
        }
        Shape oldClip = g2d.getClip();
        // The clip keeps tiled or oversized images inside the area; the caller's clip is put back
        // at the end.
        g2d.clipRect(0, 0, width, height);
        if (layout == 0) {
            // Tiles start at the origin, and the clip cuts the last row and column. For example, a
            // 30-wide image in a width of 100 is drawn at x 0, 30, 60 and 90.
            for (int y = 0; y < height; y += h) {
                for (int x = 0; x < width; x += w) {
                    g2d.drawImage(image, x, y, w, h, null);
                }
            }
        } else if (layout == 1) {
            // An image larger than the area gets a negative start and is cropped on both sides:
            // 120 in 100 starts at -10.
            g2d.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        } else if (layout == 4) {
            // Stretching ignores the image width and height passed in.
            g2d.drawImage(image, 0, 0, width, height, null);
        } else {
            g2d.drawImage(image, alignedStart(hAlign, width, w), alignedStart(vAlign, height, h), w, h, null);
        }
        g2d.setClip(oldClip);
    }

    private static int alignedStart(int align, int space, int size) {
        if (align == SwingConstants.CENTER) {
            // Integer division rounds toward zero: a space of 101 and a size of 50 start at 25.
            return (space - size) / 2;
        } else if (align == SwingConstants.RIGHT || align == SwingConstants.BOTTOM) {
            return space - size;
        }
        // LEFT, TOP, -1 and any other value start at 0.
        return 0;
    }

    /**
     * Draws the shape with the stroke of the line style, in the current color.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        Graphics2D g2d = (Graphics2D) g;
        // The caller's stroke is put back afterwards so the line style doesn't carry into later
        // drawing.
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(getStroke(lineStyle));
        g2d.draw(shape);
        g2d.setStroke(oldStroke);
    }

    /**
     * Fills the shape with the graphics' paint.
     */
    public static void fill(Graphics2D g2d, Shape shape) {
        g2d.fill(shape);
    }

    /**
     * Fills the rectangle, keeping its fractional position and size.
     */
    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        ((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * A new ARGB image of the width and height holding the image laid out in it as the style's
     * image layout and alignments say.
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        // BufferedImage rejects a size of zero or less, so at least 1x1 is made; the painting
        // still uses the given width and height.
        BufferedImage buffered = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        Style s = style == null ? Style.DEFAULT_STYLE : style;
        // Sizes of -1 mean the image is drawn at its own size.
        paintImage(g2d, width, height, image, s.getImageLayout(), s.getHorizontalAlignment(), s.getVerticalAlignment(), -1, -1);
        g2d.dispose();
        return buffered;
    }

    /**
     * A new ARGB image of the same size holding the image drawn at (0, 0).
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        // A width or height of -1 (size not yet known) makes the BufferedImage constructor throw.
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();
        return buffered;
    }
}
