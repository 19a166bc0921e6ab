package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GlyphPaintTest {

    private static BufferedImage whiteImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height);
        g2d.dispose();
        return image;
    }

    private static Color at(BufferedImage image, int x, int y) {
        return new Color(image.getRGB(x, y));
    }

    @Test
    public void cubicPaintsItsFrontAndTopInShadesOfItsColor() {
        Cubic cubic = new Cubic(10, 40, 40, 40);
        cubic.setBackground(ColorBackground.getInstance(Color.RED));
        BufferedImage image = whiteImage(100, 100);
        Graphics2D g2d = image.createGraphics();
        cubic.draw(g2d, 96);
        g2d.dispose();

        Color front = at(image, 30, 60);
        Color top = at(image, 30, 35);
        assertTrue(front.getRed() > 150 && front.getGreen() < 100 && front.getBlue() < 100);
        assertTrue(top.getRed() > 100 && top.getGreen() < 100);
        assertEquals(Color.WHITE, at(image, 5, 5));
    }

    @Test
    public void cubicWithoutAPlainColorPaintsNothing() {
        Cubic cubic = new Cubic(10, 40, 40, 40);
        BufferedImage image = whiteImage(100, 100);
        Graphics2D g2d = image.createGraphics();
        cubic.draw(g2d, 96);
        g2d.dispose();
        assertEquals(Color.WHITE, at(image, 30, 60));
    }

    @Test
    public void lineMarkerIconDrawsTheLineAndTheMarkerOverIt() {
        RoundMarker marker = new RoundMarker();
        marker.setBackground(ColorBackground.getInstance(Color.RED));
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(Color.BLUE), 5, marker);
        BufferedImage image = whiteImage(16, 16);
        Graphics2D g2d = image.createGraphics();
        icon.paint(g2d, 16);
        g2d.dispose();

        assertEquals(Color.RED, at(image, 8, 8));
        // the marker's background also colours the line
        assertEquals(Color.RED, at(image, 1, 8));
        assertEquals(Color.WHITE, at(image, 1, 1));
    }

    @Test
    public void lineMarkerIconWithoutLineOrMarkerFillsItsSquare() {
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(Color.GREEN), 0, null);
        BufferedImage image = whiteImage(20, 20);
        Graphics2D g2d = image.createGraphics();
        icon.paint(g2d, 16);
        g2d.dispose();

        assertEquals(Color.GREEN, at(image, 1, 1));
        assertEquals(Color.GREEN, at(image, 15, 15));
        assertEquals(Color.WHITE, at(image, 18, 18));
    }
}
