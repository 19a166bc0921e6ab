/*
 * Tests Chart in several ways. It draws a bar chart with a visible data sheet from fixed data and
 * runs an XML round trip. It also reads three XML forms: a chart nested inside a named Chart
 * element, an older meter definition stored as a report definition, and a map plot that is refused
 * without a licence. The read helper strips the XML declaration and reads into a new Chart.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.RegistEditionException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ChartTest {

    private static Chart read(String xml) {
        return (Chart) XMLableReader.createXMLableReader(new StringReader(xml.replaceFirst("<\\?xml[^>]*>", "")))
                .readXMLObject(new Chart());
    }

    @Test
    public void chartWithADataSheetPaintsItsBarsFromTheChartData() {
        BarPlot plot = new BarPlot();
        plot.getDataSheet().setVisible(true);
        Chart chart = new Chart(plot);
        NormalChartData data = new NormalChartData(new Object[]{"2013", "2014"}, new Object[]{"East", "West"},
                new Object[][]{{10, 40}, {30, 5}});
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(data);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().drawImage(glyph.toImage(400, 300, 96), 0, 0, null);

        assertNotNull(glyph.getDataSheetGlyph());
        assertNotNull(glyph.getLegendGlyph());
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        for (int series = 0; series < 2; series++) {
            // The point index equals the series index, so this samples series 0 at category 0 and
            // series 1 at category 1.
            Rectangle2D bar = plotGlyph.getSeries(series).getDataPoint(series).getShape().getBounds2D();
            // Each sampled pixel must be that series' colour, found at the bar's centre offset by
            // the plot's origin.
            assertEquals(plotGlyph.createColors4Series()[series], new Color(image.getRGB(
                    (int) (plotGlyph.getBounds().getX() + bar.getCenterX()), (int) (plotGlyph.getBounds().getY() + bar.getCenterY()))));
        }
        // The data sheet is laid out below the plot.
        assertTrue(glyph.getDataSheetGlyph().getBounds().getY() > plotGlyph.getBounds().getMaxY());
    }

    @Test
    public void chartSurvivesAnXMLRoundTrip() {
        BarPlot plot = new BarPlot();
        plot.set3D(true);
        Chart chart = new Chart(plot);
        chart.setTitle(new Title("Sales"));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        chart.writeXML(writer);
        writer.flush();

        Chart read = read(out.toString());
        assertEquals(chart, read);
        assertTrue(read.getPlot().is3D());
    }

    @Test
    public void chartInsideANamedChartElementIsRead() {
        // The outer Chart element carries only a name; the chart itself is the inner element with
        // a class attribute.
        Chart read = read("<Chart name=\"sales\"><Chart class=\"com.fr.chart.chartattr.Chart\">"
                + "<Plot class=\"com.fr.chart.chartattr.PiePlot\"/></Chart></Chart>");

        assertTrue(read.getPlot() instanceof PiePlot);
    }

    @Test
    public void olderMeterDefinitionIsReadAsAMeterDefinition() {
        // A meter plot that comes with a NormalReportDataDefinition is read as a
        // MeterReportDefinition whose name is the category text.
        Chart read = read("<Chart><Plot class=\"com.fr.chart.chartattr.MeterPlot\"/><ChartDefinition>"
                + "<NormalReportDataDefinition><Category><O t=\"S\">speed</O></Category></NormalReportDataDefinition>"
                + "</ChartDefinition></Chart>");

        assertTrue(read.getPlot() instanceof MeterPlot);
        assertEquals("speed", ((MeterReportDefinition) read.getFilterDefinition()).getName());
    }

    @Test
    public void mapChartIsRefusedWithoutALicence() {
        try {
            // fail() is reached only if reading a map plot throws nothing, and the exception
            // message must name CHART_MAP.
            read("<Chart><Plot class=\"com.fr.chart.chartattr.MapPlot\"/></Chart>");
            fail();
        } catch (RegistEditionException e) {
            assertTrue(e.getMessage().contains("CHART_MAP"));
        }
    }
}
