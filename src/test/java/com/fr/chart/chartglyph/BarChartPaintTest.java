/*
 * Paints hand-built bar plot glyphs and checks the shapes and pixels of the result. fill() turns a
 * table of values into series and points over three categories, and attaches a category axis and a
 * value axis. chart() puts the plot on a white chart, and paint() renders it at 400 by 300 and 96
 * dpi. barCentre and countHue then read colours back, either at one bar's centre or as a count of
 * pixels near a series hue.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BarChartPaintTest {

    private static final String[] CATEGORIES = {"north", "south", "east"};

    /**
     * Row i of values becomes series i, and NaN marks a null point. The value axis runs from 0 to
     * the largest non-NaN value, or 0 to 0 when there are none; the category axis spans 0 to 3.
     */
    private static void fill(CategoryPlotGlyph plot, double[][] values) {
        CategoryAxisGlyph xAxis = new CategoryAxisGlyph();
        xAxis.setPosition(3);
        xAxis.setLineColor(Color.BLACK);
        xAxis.setLineStyle(1);
        ValueAxisGlyph yAxis = new ValueAxisGlyph();
        yAxis.setPosition(2);
        double max = 0;
        for (int i = 0; i < values.length; i++) {
            DataSeries series = new DataSeries(i);
            series.setSeriesName("series" + i);
            for (int j = 0; j < CATEGORIES.length; j++) {
                DataPoint point = new DataPoint();
                point.setSeriesIndex(i);
                point.setCategoryIndex(j);
                point.setCategoryName(CATEGORIES[j]);
                // NaN is never stored as a value; the point is only flagged as null.
                if (Double.isNaN(values[i][j])) {
                    point.setValueIsNull(true);
                } else {
                    point.setValue(values[i][j]);
                    max = Math.max(max, values[i][j]);
                }
                series.addDataPoint(point);
            }
            plot.addSeries(series);
        }
        for (int j = 0; j < CATEGORIES.length; j++) {
            xAxis.addCategoryLabel(CATEGORIES[j]);
        }
        // One axis unit per category.
        xAxis.initMinMaxValue(0, CATEGORIES.length);
        yAxis.initMinMaxValue(0, max);
        plot.setxAxisGlyph(xAxis);
        plot.setyAxisGlyph(yAxis);
    }

    private static ChartGlyph chart(PlotGlyph plot) {
        ChartGlyph chart = new ChartGlyph();
        chart.setBackground(ColorBackground.getInstance(Color.WHITE));
        chart.setPlotGlyph(plot);
        return chart;
    }

    private static BufferedImage paint(ChartGlyph chart) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(chart.toImage(400, 300, 96), 0, 0, null);
        g2d.dispose();
        return image;
    }

    /**
     * The centre of the point's bar in the chart.
     */
    private static Color barCentre(BufferedImage image, PlotGlyph plot, int series, int category) {
        // The point must have a shape, which null points lack. Shape bounds are relative to the
        // plot, so the plot's origin is added to reach image coordinates.
        Rectangle2D bar = plot.getSeries(series).getDataPoint(category).getShape().getBounds2D();
        return new Color(image.getRGB((int) (plot.getBounds().getX() + bar.getCenterX()),
                (int) (plot.getBounds().getY() + bar.getCenterY())));
    }

    private static int countHue(BufferedImage image, Color color) {
        // Only the hue of the target colour is compared; brightness may vary with shading.
        float hue = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[0];
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
                // Pixels with saturation at or below 0.3 are skipped, so white, black and grey
                // pixels are never counted; the 0.02 hue window accepts shaded variants of the
                // series colour.
                if (hsb[1] > 0.3f && Math.abs(hsb[0] - hue) < 0.02f) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void bar2DChartPaintsEachSeriesBarInItsColorUpToItsValue() {
        Bar2DPlotGlyph plot = new Bar2DPlotGlyph();
        fill(plot, new double[][]{{10, 40, 20}, {30, 5, 25}});
        BufferedImage image = paint(chart(plot));

        Color[] colors = plot.createColors4Series();
        assertEquals(colors[0], barCentre(image, plot, 0, 1));
        assertEquals(colors[1], barCentre(image, plot, 1, 0));
        Rectangle2D high = plot.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        Rectangle2D low = plot.getSeries(1).getDataPoint(1).getShape().getBounds2D();
        // 40 over 5 gives 8, so bar heights scale with value, and both bars share one baseline, so
        // their bottoms match.
        assertEquals(8, high.getHeight() / low.getHeight(), 0.01);
        assertEquals(high.getMaxY(), low.getMaxY(), 0.01);
    }

    @Test
    public void bar3DChartPaintsItsBoxesInTheSeriesColors() {
        Bar3DPlotGlyph plot = new Bar3DPlotGlyph();
        fill(plot, new double[][]{{10, 40, 20}, {30, 5, 25}});
        BufferedImage image = paint(chart(plot));

        Color[] colors = plot.createColors4Series();
        // 3D boxes are shaded, so an exact colour need not appear; more than 500 pixels near each
        // series hue must be present.
        assertTrue(countHue(image, colors[0]) > 500);
        assertTrue(countHue(image, colors[1]) > 500);
    }

    @Test
    public void dataSheetUnderThePlotTakesTheCategoriesFromTheAxis() {
        Bar2DPlotGlyph plot = new Bar2DPlotGlyph();
        fill(plot, new double[][]{{10, 40, 20}, {30, 5, 25}});
        DataSheet dataSheet = new DataSheet();
        dataSheet.setVisible(true);
        ChartGlyph chart = chart(plot);
        // The sheet glyph is made by the plot from the data sheet attributes, with null as the
        // second argument.
        chart.setDataSheetGlyph(plot.createDataSheetGlyph(dataSheet, null));
        BufferedImage image = paint(chart);

        DataSheetGlyph sheet = chart.getDataSheetGlyph();
        // The sheet lies below the plot and shares its right edge within half a pixel.
        assertTrue(sheet.getBounds().getY() >= plot.getBounds().getMaxY());
        assertEquals(plot.getBounds().getMaxX(), sheet.getBounds().getMaxX(), 0.5);
        // its top line is drawn from the first category's column on, in the border color
        int y = (int) Math.round(sheet.getBounds().getY());
        assertEquals(Color.BLACK, new Color(image.getRGB((int) (plot.getBounds().getX() + 20), y)));
        assertEquals(plot.createColors4Series()[0], barCentre(image, plot, 0, 1));
    }

    @Test
    public void seriesWithoutValuesGetNoBarsAndAnEmptyPlotPaintsNone() {
        Bar2DPlotGlyph plot = new Bar2DPlotGlyph();
        double nan = Double.NaN;
        // Series 0 is entirely null.
        fill(plot, new double[][]{{nan, nan, nan}, {30, 5, 25}});
        BufferedImage image = paint(chart(plot));
        assertNull(plot.getSeries(0).getDataPoint(1).getShape());
        // A series with no values leaves not a single pixel of its hue.
        assertEquals(0, countHue(image, plot.createColors4Series()[0]));

        Bar2DPlotGlyph empty = new Bar2DPlotGlyph();
        // A plot with no series at all; fill still attaches axes with a value range of 0 to 0.
        fill(empty, new double[0][]);
        BufferedImage emptyImage = paint(chart(empty));
        // createColors4Series still returns a colour even though the plot has no series.
        assertEquals(0, countHue(emptyImage, empty.createColors4Series()[0]));
        // A data sheet for the empty plot asks for zero height.
        assertEquals(0, new DataSheetGlyph(empty).getPrefferedSize(chart(empty), 96).getHeight(), 0);
    }
}
