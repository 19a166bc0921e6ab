/*
 * Paints a custom plot that mixes chart types per series, then checks its bar and line in the
 * image. The test builds two series and both axes by hand, picks each series' type through
 * condition attributes, and gives the custom plot bar, stacked bar, line and stacked area parts
 * that each hold every series. After painting into a white 400 by 300 chart, it reads one bar's
 * centre and looks for the line colour where series 1 crosses the first category.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrLineStyle;
import com.fr.data.condition.FormulaCondition;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomChartPaintTest {

    /**
     * A part of the custom plot holds its series, measured on a value axis of its own.
     */
    private static CategoryPlotGlyph part(CategoryPlotGlyph part, CustomPlotGlyph plot) {
        // Each part receives every series of the custom plot and a value axis of its own.
        for (int i = 0; i < plot.getSeriesSize(); i++) {
            part.addSeries(plot.getSeries(i));
        }
        part.setyAxisGlyph(new ValueAxisGlyph());
        return part;
    }

    @Test
    public void customPlotDrawsBarsAndALineEachInItsSeriesColor() {
        CustomPlotGlyph plot = new CustomPlotGlyph();
        CategoryAxisGlyph xAxis = new CategoryAxisGlyph();
        xAxis.setPosition(3);
        ValueAxisGlyph yAxis = new ValueAxisGlyph();
        yAxis.setPosition(2);
        double[][] values = {{10, 40, 20}, {30, 5, 25}};
        for (int i = 0; i < values.length; i++) {
            DataSeries series = new DataSeries(i);
            for (int j = 0; j < values[i].length; j++) {
                DataPoint point = new DataPoint();
                point.setSeriesIndex(i);
                point.setCategoryIndex(j);
                point.setValue(values[i][j]);
                series.addDataPoint(point);
            }
            plot.addSeries(series);
            // The loop adds one label per series, only c0 and c1, so the third category's label is
            // added after it.
            xAxis.addCategoryLabel("c" + i);
        }
        xAxis.addCategoryLabel("c2");
        xAxis.initMinMaxValue(0, 3);
        // 40 is the largest value in the table.
        yAxis.initMinMaxValue(0, 40);
        plot.setxAxisGlyph(xAxis);
        plot.setyAxisGlyph(yAxis);
        // series 0 as bars (the default), series 1 (index 1) as a line
        plot.getConditionCollection().setDefaultAttr(new CustomAttr(1));
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(5));
        // This attribute applies only where its formula condition holds; the test expects it to
        // select series 1, which is then drawn as a FoldLine.
        CustomAttr lineAttr = new CustomAttr(2);
        lineAttr.setCondition(new FormulaCondition("$$ = 1"));
        lineAttr.addDataSeriesCondition(new AttrLineStyle(5));
        plot.getConditionCollection().addConditionAttr(lineAttr);
        // part() returns the general glyph type, so each part is cast back to the type its setter
        // takes.
        plot.setBar2DPlotGlyph((Bar2DPlotGlyph) part(new Bar2DPlotGlyph(), plot));
        plot.setBar2DPlotGlyphStack((Bar2DPlotGlyph) part(new Bar2DPlotGlyph(), plot));
        plot.setLinePlotGlyph((LinePlotGlyph) part(new LinePlotGlyph(), plot));
        plot.setAreaPlotGlyphStack((AreaPlotGlyph) part(new AreaPlotGlyph(), plot));

        ChartGlyph chart = new ChartGlyph();
        chart.setBackground(ColorBackground.getInstance(Color.WHITE));
        chart.setPlotGlyph(plot);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(chart.toImage(400, 300, 96), 0, 0, null);
        g2d.dispose();

        Color[] colors = plot.createColors4Series();
        Rectangle2D bar = plot.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        Rectangle2D bounds = plot.getBounds();
        assertEquals(colors[0], new Color(image.getRGB((int) (bounds.getX() + bar.getCenterX()), (int) (bounds.getY() + bar.getCenterY()))));
        // the line series has no bars, and its line passes the middle of the first category at 30
        assertNull(plot.getSeries(1).getDataPoint(0).getShape());
        assertTrue(plot.getSeries(1).getDrawImpl() instanceof FoldLine);
        // The axis point is relative to the axis bounds, and those are relative to the plot, so
        // both origins are added to find where value 30 sits at the middle of category 0.
        int x = (int) (bounds.getX() + xAxis.getBounds().getX() + xAxis.getPoint2D(0.5).getX());
        int y = (int) (bounds.getY() + yAxis.getBounds().getY() + yAxis.getPoint2D(30).getY());
        boolean lineSeen = false;
        // Five rows around the expected y are checked, so rounding and line width cannot hide the
        // line.
        for (int dy = -2; dy <= 2; dy++) {
            lineSeen |= colors[1].equals(new Color(image.getRGB(x, y + dy)));
        }
        assertTrue(lineSeen);
        // areas first, then bars, then lines
        assertEquals(1, plot.getDrawSequence()[1]);
    }
}
