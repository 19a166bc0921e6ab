package com.fr.report.cell.painter.shape;

import com.fr.base.Painter;
import com.fr.base.Style;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A floating shape: filled with its style's background and outlined in its style's font colour.
 * This one is a rectangle; the subclasses give other shapes.
 */
public class ShapePainter implements Painter {

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        Style s = style == null ? Style.DEFAULT_STYLE : style;
        // One less than the area, so the outline's right and bottom edges fall inside it. A 10 by
        // 10 area gives a shape from 0 to 9.
        Shape shape = getShape(width - 1, height - 1);
        // With no background, only the outline is drawn.
        if (s.getBackground() != null) {
            s.getBackground().paint(g2d, shape);
        }
        Color color = s.getFRFont().getForeground();
        // The outline is black when the font sets no colour.
        g2d.setPaint(color == null ? Color.BLACK : color);
        g2d.draw(shape);
    }

    /**
     * The shape in the area from (0, 0) of the width and height.
     */
    protected Shape getShape(int width, int height) {
        return new Rectangle2D.Double(0, 0, width, height);
    }
}
