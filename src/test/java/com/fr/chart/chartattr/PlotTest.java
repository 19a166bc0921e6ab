/*
 * Checks that bar and pie plots built from a small chart data produce the expected glyphs, label
 * texts and XML form. The sales() fixture holds three years by two regions, and paint() renders a
 * plot glyph inside a white 400 by 300 chart so a bar's pixel can be read back. Each test builds a
 * fresh plot, so no state passes between tests.
 */
package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlotTest {

    /**
     * Categories are the three years and series the two regions; row i of the value table is
     * series i, so East holds 10, 40 and an empty 2015 cell, and West holds 30, 5, 25.
     */
    private static NormalChartData sales() {
        return new NormalChartData(new Object[]{"2013", "2014", "2015"}, new Object[]{"East", "West"},
                new Object[][]{{10, 40, null}, {30, 5, 25}});
    }

    /**
     * The chart is rendered at 96 dpi and copied into a new RGB image of the same size, so pixels
     * can be read at plot coordinates plus the plot's origin.
     */
    private static BufferedImage paint(PlotGlyph plotGlyph) {
        ChartGlyph chart = new ChartGlyph();
        chart.setBackground(ColorBackground.getInstance(Color.WHITE));
        chart.setPlotGlyph(plotGlyph);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().drawImage(chart.toImage(400, 300, 96), 0, 0, null);
        return image;
    }

    @Test
    public void barPlotMakesBarsOfTheChartDataInTheSeriesColors() {
        BarPlot plot = new BarPlot();
        PlotGlyph glyph = plot.createPlotGlyph(sales());
        assertTrue(glyph instanceof Bar2DPlotGlyph);
        BufferedImage image = paint(glyph);

        // Series 0, point 1 is East in 2014, whose value is 40.
        DataPoint high = glyph.getSeries(0).getDataPoint(1);
        Rectangle2D bar = high.getShape().getBounds2D();
        assertEquals("East", high.getSeriesName());
        assertEquals("2014", high.getCategoryName());
        // The percent is the point's share of its category: 40 out of 40 + 5 = 45.
        assertEquals(40.0 / 45, high.getPercentValue(), 1e-9);
        // Bar bounds are relative to the plot glyph, so the plot's x and y are added to find the
        // image pixel at the bar's centre, which must be the first series colour.
        assertEquals(glyph.createColors4Series()[0], new Color(image.getRGB(
                (int) (glyph.getBounds().getX() + bar.getCenterX()), (int) (glyph.getBounds().getY() + bar.getCenterY()))));
        // the missing value is a null point without a bar
        assertTrue(glyph.getSeries(0).getDataPoint(2).isValueIsNull());
        assertNull(glyph.getSeries(0).getDataPoint(2).getShape());

        // The same plot switched to 3D yields a different glyph class from the same data.
        plot.set3D(true);
        assertTrue(plot.createPlotGlyph(sales()) instanceof Bar3DPlotGlyph);
    }

    @Test
    public void labelsFollowTheLabelAttributesOfTheSeries() {
        BarPlot plot = new BarPlot();
        // The pattern sits on the default condition attribute, so it applies to every series
        // without a condition.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrContents("${SERIES}:${VALUE}"));
        PlotGlyph glyph = plot.createPlotGlyph(sales());

        // West in 2015 is 25, which gives "West:25"; the null East point gets no label object at
        // all.
        assertEquals("West:25", glyph.getSeries(1).getDataPoint(2).getDataLabel().getText());
        assertNull(glyph.getSeries(0).getDataPoint(2).getDataLabel());
    }

    @Test
    public void pieLabelKeepsWhatFollowsTheCategoryWhenTextPrecedesIt() {
        PiePlot plot = new PiePlot();
        // Here literal text comes before ${CATEGORY}, with a comma between the category and the
        // value.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrContents("Share ${CATEGORY},${VALUE}"));
        PlotGlyph glyph = plot.createPlotGlyph(sales());

        // Only the part after the category placeholder and its comma is kept, so the label is just
        // the value 25.
        assertEquals("25", glyph.getSeries(1).getDataPoint(2).getDataLabel().getText());
    }

    @Test
    public void plotSurvivesAnXMLRoundTrip() {
        BarPlot plot = new BarPlot();
        // Non-default settings are made so that the equality check after reading back covers more
        // than the defaults.
        plot.setHorizontal(true);
        plot.setStacked(true);
        plot.getLegend().setPosition(1);
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrContents("${VALUE}"));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The plot is written under the tag "Plot"; below, the XML declaration is stripped and a
        // <Chart> root is wrapped around it, so the Plot element becomes the reader's child node.
        GeneralXMLTools.writeXMLable(writer, plot, "Plot");
        writer.flush();

        // A one-element array lets the anonymous reader hand its result back out.
        final Object[] read = new Object[1];
        XMLableReader.createXMLableReader(new StringReader("<Chart>" + out.toString().replaceFirst("<\\?xml[^>]*>", "")
                + "</Chart>")).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // The root element itself is skipped; only the child, the written plot, is read.
                if (reader.isChildNode()) {
                    read[0] = GeneralXMLTools.readXMLable(reader);
                }
            }
        });
        assertEquals(plot, read[0]);
        assertTrue(((BarPlot) read[0]).isStacked());
        // A default plot must compare unequal, which shows that equals looks at the changed
        // settings.
        assertFalse(plot.equals(new BarPlot()));
    }
}
