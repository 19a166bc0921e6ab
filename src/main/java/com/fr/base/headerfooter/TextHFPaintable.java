/*
 * Draws a text element's text in its font scaled to the resolution, then puts back the
 * Graphics2D's font and paint so the caller's settings are as before.
 */
package com.fr.base.headerfooter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

/**
 * Paints a text element in its font's color, its line's top at the paint location.
 */
public class TextHFPaintable extends HFPaintable {

    public TextHFPaintable(TextHFElement textHFElement) {
        super(textHFElement);
    }

    public void paint(Graphics2D g2d, int resolution) {
        TextHFElement element = (TextHFElement) getHFElement();
        String text = element.getText();
        // An empty text draws nothing and leaves the graphics untouched.
        if (text.length() == 0) {
            return;
        }
        Font oldFont = g2d.getFont();
        Paint oldPaint = g2d.getPaint();
        Font font = element.getPaintFont(resolution);
        g2d.setFont(font);
        g2d.setPaint(element.getFont().getForeground());
        FontRenderContext frc = g2d.getFontRenderContext();
        // drawString puts the baseline at y, so adding the ascent puts the top of the line at the
        // paint location.
        float ascent = font.getLineMetrics(text, frc).getAscent();
        Point2D location = getPaintLocation();
        g2d.drawString(text, (float) location.getX(), (float) location.getY() + ascent);
        g2d.setFont(oldFont);
        g2d.setPaint(oldPaint);
    }
}
