/*
 * Draws single glyphs onto white images and checks chosen pixels: a 3D box, a legend icon of a
 * line and marker, a category axis, a filled radar plot and its grid, and a pie plot. whiteImage
 * gives each test a fresh canvas, and at reads a pixel back, so any pixel nothing painted stays
 * white. Axes and plots get their bounds from the test and are laid out before drawing, so the
 * expected pixel positions follow from those bounds.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GlyphPaintTest {

    /**
     * A new TYPE_INT_RGB image starts black, so it is filled white first.
     */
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

        // The test expects a strongly red pixel at (30, 60) and a reddish one at (30, 35), while
        // the corner (5, 5) stays white.
        Color front = at(image, 30, 60);
        Color top = at(image, 30, 35);
        assertTrue(front.getRed() > 150 && front.getGreen() < 100 && front.getBlue() < 100);
        assertTrue(top.getRed() > 100 && top.getGreen() < 100);
        assertEquals(Color.WHITE, at(image, 5, 5));
    }

    @Test
    public void cubicWithoutAPlainColorPaintsNothing() {
        // No background is set on this box.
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
        // The icon fills a 16 pixel square; its centre (8, 8) holds the red marker.
        icon.paint(g2d, 16);
        g2d.dispose();

        assertEquals(Color.RED, at(image, 8, 8));
        // the marker's background also colours the line
        assertEquals(Color.RED, at(image, 1, 8));
        assertEquals(Color.WHITE, at(image, 1, 1));
    }

    @Test
    public void lineMarkerIconWithoutLineOrMarkerFillsItsSquare() {
        // No line width and no marker, so the icon should fall back to filling its square with the
        // background.
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(Color.GREEN), 0, null);
        BufferedImage image = whiteImage(20, 20);
        Graphics2D g2d = image.createGraphics();
        // The fill covers 0 to 15 in each direction, so (18, 18), outside the square, stays white.
        icon.paint(g2d, 16);
        g2d.dispose();

        assertEquals(Color.GREEN, at(image, 1, 1));
        assertEquals(Color.GREEN, at(image, 15, 15));
        assertEquals(Color.WHITE, at(image, 18, 18));
    }

    @Test
    public void categoryAxisDrawsItsLineTicksBetweenCategoriesAndLabels() {
        CategoryAxisGlyph axis = new CategoryAxisGlyph();
        axis.setPosition(3);
        axis.setLineColor(Color.BLACK);
        axis.setLineStyle(1);
        axis.setTickMarkType(2);
        String[] labels = {"A", "B", "C", "D"};
        for (int i = 0; i < labels.length; i++) {
            axis.addCategoryLabel(labels[i]);
        }
        // Four categories across a 200-pixel width give 50 pixels each: the first spans x 10 to
        // 60, with its centre at 35.
        axis.initMinMaxValue(0, labels.length);
        axis.setBounds(new Rectangle2D.Double(10, 50, 200, 30));
        // This runs after the bounds and range are set, so the length per category comes from the
        // 200-pixel width.
        axis.calculateAxisLengthUnit();
        BufferedImage image = whiteImage(220, 100);
        Graphics2D g2d = image.createGraphics();
        axis.draw(g2d, 96);
        g2d.dispose();

        // the line along the top of the bounds, a tick every 50 pixels below it
        assertEquals(Color.BLACK, at(image, 100, 50));
        assertEquals(Color.BLACK, at(image, 60, 53));
        // x 40 lies inside the first category, away from any tick.
        assertEquals(Color.WHITE, at(image, 40, 53));
        // label "A" centred on the first category, below the ticks
        boolean written = false;
        // The scan covers x 28 to 42 around the centre at 35, just below the tick rows.
        for (int x = 28; x < 43; x++) {
            for (int y = 56; y < 75; y++) {
                written |= !Color.WHITE.equals(at(image, x, y));
            }
        }
        assertTrue(written);
    }

    /**
     * An unlabelled radar axis of four categories from 0 to 10, a main unit of 5.
     */
    private static RadarAxisGlyph fourSpokeAxis() {
        RadarAxisGlyph axis = new RadarAxisGlyph();
        String[] categories = {"north", "east", "south", "west"};
        for (int i = 0; i < categories.length; i++) {
            axis.addCategoryLabel(categories[i]);
        }
        axis.setMinValue(0);
        axis.setMaxValue(10);
        axis.setMainUnit(new BigDecimal(5));
        axis.setShowAxisLabel(false);
        return axis;
    }

    @Test
    public void filledRadarPlotFillsThePolygonOfTheValuesOnTheSpokes() {
        RadarAxisGlyph axis = fourSpokeAxis();
        RadarPlotGlyph plot = new RadarPlotGlyph();
        plot.setRadarAxisGlyph(axis);
        plot.setFilled(true);
        // A 200 by 220 bound puts the centre at (100, 110).
        plot.setBounds(new Rectangle2D.Double(0, 0, 200, 220));
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrColor(Color.RED));
        DataSeries series = new DataSeries(0);
        // Spokes follow the order north, east, south, west, so only east stops at half of the
        // maximum.
        double[] values = {10, 5, 10, 10};
        for (int i = 0; i < values.length; i++) {
            DataPoint point = new DataPoint();
            point.setCategoryIndex(i);
            point.setValue(values[i]);
            series.addDataPoint(point);
        }
        plot.addSeries(series);
        // The axis is laid out first, then the series, and both before draw; the grid test below
        // lays out only the axis.
        plot.layoutAxisGlyph(96);
        plot.layoutDataSeriesGlyph(96);
        BufferedImage image = whiteImage(200, 220);
        Graphics2D g2d = image.createGraphics();
        plot.draw(g2d, 96);
        g2d.dispose();

        // centre (100, 110), spokes 96 long: east reaches only half way, west all the way
        assertEquals(Color.RED, at(image, 100, 110));
        // (30, 110) is 70 pixels west of the centre, within the full 96-pixel west reach; (170,
        // 110) is 70 pixels east, beyond the 48 pixels that east's value of 5 reaches.
        assertEquals(Color.RED, at(image, 30, 110));
        assertEquals(Color.WHITE, at(image, 170, 110));
    }

    @Test
    public void radarGridLinesStayOverTheIntervalColor() {
        RadarAxisGlyph axis = fourSpokeAxis();
        axis.setMainGridStyle(1);
        axis.setMainGridColor(Color.BLUE);
        RadarPlotGlyph plot = new RadarPlotGlyph();
        plot.setRadarAxisGlyph(axis);
        // The interval colour fills the bands between grid rings.
        plot.setIntervalColor(Color.GREEN);
        plot.setBounds(new Rectangle2D.Double(0, 0, 200, 220));
        plot.layoutAxisGlyph(96);
        BufferedImage image = whiteImage(200, 220);
        Graphics2D g2d = image.createGraphics();
        // drawInfo draws the bands and the grid with no series present.
        plot.drawInfo(g2d);
        g2d.dispose();

        // the band from 0 to 5 is green; the grid at 5 crosses the west spoke 48 from the centre
        assertEquals(Color.GREEN, at(image, 70, 110));
        // The grid ring at 5 crosses the west spoke at x 100 - 48 = 52.
        assertEquals(Color.BLUE, at(image, 52, 110));
    }

    @Test
    public void pieSlicesTakeTheirShareClockwiseFromTwelveInTheSeriesColors() {
        PiePlotGlyph plot = new PiePlotGlyph();
        // Bounds of 200 square put the pie's centre at (100, 100).
        plot.setBounds(new Rectangle2D.Double(0, 0, 200, 200));
        // Values 3 and 1 give shares of three quarters and one quarter.
        double[] values = {3, 1};
        for (int i = 0; i < values.length; i++) {
            DataSeries series = new DataSeries(i);
            DataPoint4Pie point = new DataPoint4Pie();
            point.setSeriesIndex(i);
            point.setValue(values[i]);
            series.addDataPoint(point);
            plot.addSeries(series);
        }
        plot.layoutDataSeriesGlyph(96);
        BufferedImage image = whiteImage(200, 200);
        Graphics2D g2d = image.createGraphics();
        plot.draw(g2d, 96);
        g2d.dispose();

        // the first series takes three quarters counter-clockwise from twelve o'clock, the second
        // the quarter from three o'clock to twelve
        Color[] colors = plot.createColors4Series();
        // The lower-left and lower-right samples fall in the first series' share, and the
        // upper-right sample in the second's.
        assertEquals(colors[0], at(image, 60, 140));
        assertEquals(colors[0], at(image, 140, 140));
        assertEquals(colors[1], at(image, 140, 60));
        assertEquals(Color.WHITE, at(image, 5, 5));
    }
}
