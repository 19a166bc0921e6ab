/*
 * Tests a ChartCollection that holds a bar chart fed from an embedded sales table and a pie chart
 * whose name is a formula. It checks the collection's XML round trip. It also checks that the
 * painter built from the collection evaluates the name formula and draws bars in series colours,
 * and that an empty collection gives no painter.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChartCollectionTest {

    private static ChartCollection salesCharts() {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("AREA", String.class);
        table.addColumn("YEAR", String.class);
        table.addColumn("SALES", Double.class);
        // Three rows: East has sales in 2013 and 2014, West only in 2013.
        Object[][] rows = {{"East", "2013", 10.0}, {"West", "2013", 40.0}, {"East", "2014", 30.0}};
        for (int i = 0; i < rows.length; i++) {
            table.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        Chart bar = new Chart(new BarPlot());
        // The test below reads series 1 as West and data point 0 as 2013, so AREA supplies the
        // series and YEAR the categories.
        bar.setFilterDefinition(new OneValueCDDefinition(table, "AREA", "YEAR", "SALES", null));
        ChartCollection collection = new ChartCollection(bar);
        // The name is a formula, and the painter reports it evaluated as Pie of 2014.
        collection.addNamedChart("=\"Pie of \" + 2014", new Chart(new PiePlot()));
        return collection;
    }

    @Test
    public void collectionXMLWrittenAndReadBack() {
        ChartCollection collection = salesCharts();
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("CC");
        collection.writeXML(writer);
        writer.end();
        writer.flush();

        ChartCollection read = (ChartCollection) XMLableReader.createXMLableReader(
                new StringReader(out.toString().replaceFirst("<\\?xml[^>]*>", ""))).readXMLObject(new ChartCollection());
        assertEquals(collection, read);
        assertEquals(2, read.getChartCount());
        assertTrue(read.getChart(1).getPlot() instanceof PiePlot);
    }

    @Test
    public void painterOfTheCollectionDrawsTheTableDataInTheSeriesColors() {
        ChartCollection collection = salesCharts();
        // Same size as the image the glyph is drawn into below.
        BaseChartPainter painter = collection.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 400, 300);

        assertEquals(2, painter.getGlyphCount());
        assertEquals("Pie of 2014", painter.getGlyphName(1));
        ChartGlyph glyph = (ChartGlyph) painter.getGlyph(0);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().drawImage(glyph.toImage(400, 300, 96), 0, 0, null);
        PlotGlyph plot = glyph.getPlotGlyph();
        // West had sales only in 2013
        Rectangle2D bar = plot.getSeries(1).getDataPoint(0).getShape().getBounds2D();
        assertEquals(plot.createColors4Series()[1], new Color(image.getRGB(
                (int) (plot.getBounds().getX() + bar.getCenterX()), (int) (plot.getBounds().getY() + bar.getCenterY()))));
        // West has no 2014 value, so that data point has no shape.
        assertNull(plot.getSeries(1).getDataPoint(1).getShape());
    }

    @Test
    public void anEmptyCollectionGivesNoPainter() {
        // With no charts there is nothing to paint, and null is returned.
        assertNull(new ChartCollection().createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 100, 100));
    }
}
