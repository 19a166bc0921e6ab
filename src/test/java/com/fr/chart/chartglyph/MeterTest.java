/*
 * Paints meters into white images and samples single pixels to check where the dial and its
 * coloured arc land. It also checks MeterStyle in three ways: the range it derives from a value,
 * its fallback when the bound formulas give no number, and its XML round trip. Each paint sets the
 * meter's bounds just before draw. The optional top offset makes the image taller, so the same
 * dial can be checked further down.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MeterTest {

    /**
     * The expected fill of the middle interval, compared exactly with the RGB pixel read back.
     */
    private static final Color YELLOW = new Color(252, 210, 9);

    /**
     * Category names are turned off, and convertAreaColor2List derives the start, end and
     * intervals from the value itself, as the negative-value test shows.
     */
    private static MeterStyle styleFor(double value) {
        MeterStyle style = new MeterStyle();
        style.setShowCateName(false);
        style.convertAreaColor2List(value);
        return style;
    }

    private static BufferedImage paint(Meter meter, int width, int height) {
        return paint(meter, width, height, 0);
    }

    /**
     * The image is height + top tall and filled white first, so any pixel the meter leaves
     * untouched reads as pure white.
     */
    private static BufferedImage paint(Meter meter, int width, int height, int top) {
        BufferedImage image = new BufferedImage(width, height + top, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, width, height + top);
        meter.setBounds(new Rectangle2D.Double(0, top, width, height));
        meter.draw(g2d, 96);
        g2d.dispose();
        return image;
    }

    @Test
    public void simpleMeterColoursItsArcUpToTheValue() {
        // value 75 of an automatic 0..112.5 range lies in the middle (yellow) interval
        BufferedImage image = paint(new SimpleMeter(null, 75, styleFor(75)), 200, 220);

        // the arc's centre is 0.12 radius under the dial's middle: (100, 122), radius 100
        assertEquals(YELLOW, new Color(image.getRGB(50, 208)));
        // (100, 22) is the top of the arc: centre y 122 less radius 100.
        assertEquals(YELLOW, new Color(image.getRGB(100, 22)));
        // past the value the half-transparent grey track shows
        Color track = new Color(image.getRGB(197, 122));
        // Equal red and blue with red between 200 and 250 accept any grey blended over white
        // without pinning its exact shade.
        assertTrue(track.getRed() > 200 && track.getRed() < 250 && track.getRed() == track.getBlue());
        assertEquals(Color.WHITE, new Color(image.getRGB(2, 2)));
    }

    @Test
    public void blueMeterPaintsItsDialInsideItsBounds() {
        BufferedImage image = paint(new BlueMeter(null, 75, styleFor(75)), 200, 200);

        Color dial = new Color(image.getRGB(40, 100));
        assertTrue(dial.getBlue() > dial.getRed());
        assertEquals(Color.WHITE, new Color(image.getRGB(2, 2)));
    }

    @Test
    public void blueMeterLowerDownKeepsItsDialInItsBounds() {
        BufferedImage image = paint(new BlueMeter(null, 75, styleFor(75)), 200, 200, 100);

        // With top 100 the dial's bounds start 100 pixels down, so the samples of the previous
        // test move 100 down in y.
        Color dial = new Color(image.getRGB(40, 200));
        assertTrue(dial.getBlue() > dial.getRed());
        assertEquals(Color.WHITE, new Color(image.getRGB(2, 102)));
    }

    @Test
    public void negativeValueGivesARangeUpToZero() {
        MeterStyle style = styleFor(-10);

        // -10 gives a range from -30 to 0 split into three intervals of width 10, the first ending
        // at -20.
        assertEquals(-30, style.getStartValueResult(), 1e-9);
        assertEquals(0, style.getEndValueFormula(), 1e-9);
        assertEquals(3, style.getIntervalCount());
        assertEquals(-20, style.getInterval(0).getEndValueResult(), 1e-9);
    }

    @Test
    public void styleWithoutNumbersFallsBackToTheDefaults() {
        MeterStyle style = new MeterStyle();
        // These formulas refer to cells and yield no number here, so the getters are expected to
        // fall back to START and END.
        style.setStartValue(new Formula("=A1"));
        style.setEndValue(new Formula("=B1"));

        assertEquals(MeterStyle.START, style.getStartValueResult(), 1e-9);
        assertEquals(MeterStyle.END, style.getEndValueFormula(), 1e-9);
    }

    @Test
    public void styleSurvivesAnXMLRoundTrip() {
        MeterStyle style = new MeterStyle();
        style.setEndValue(new Formula("=B2"));
        style.setUnits("km");
        MeterInterval interval = new MeterInterval("low", new Formula("0"), new Formula("=B2/2"));
        interval.setBackgroundColor(Color.CYAN);
        style.addInterval(interval);
        style.getValueTextAttr().setFRFontColor(Color.RED);

        MeterStyle read = roundTrip(style);

        assertEquals(style, read);
        assertEquals(Color.RED, read.getValueTextAttr().getFRFont().getForeground());
    }

    @Test
    public void the270DegreeDialShapeSurvivesAnXMLRoundTrip() {
        MeterStyle style = new MeterStyle();
        style.setDialShape(MeterStyle.PIE270);

        assertEquals(MeterStyle.PIE270, roundTrip(style).getDialShape());
    }

    /**
     * Writes the style to a string and reads it back into a fresh MeterStyle; the flush puts the
     * whole XML into the buffer before it is parsed.
     */
    private static MeterStyle roundTrip(MeterStyle style) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        style.writeXML(writer);
        writer.flush();
        return (MeterStyle) XMLableReader.createXMLableReader(new StringReader(out.toString()))
                .readXMLObject(new MeterStyle());
    }
}
