/*
 * Tests ChartXMLCompatibleUtils, which reads chart definitions and series conditions from XML in
 * older and current forms and rewrites default line and marker attributes. Definitions are read
 * through a helper that wraps the given XML in a Chart root and calls readDefinition for each
 * child. The tests then check the resulting type, its values and the chart data it computes.
 */
package com.fr.chart.chartattr;

import com.fr.base.ModuleContext;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChartXMLCompatibleUtilsTest {

    /**
     * The definition in the root element of the XML, read as the chart reads its definition.
     */
    private static TopDefinition readDefinition(String xml) {
        // The one-element array lets the anonymous reader hand back the definition; it stays null
        // when no child is read or readDefinition returns null.
        final TopDefinition[] read = new TopDefinition[1];
        XMLableReader.createXMLableReader(new StringReader("<Chart>" + xml + "</Chart>")).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only child nodes are passed on, so the root Chart element itself is skipped;
                // with several children, the last one read would win.
                if (reader.isChildNode()) {
                    read[0] = ChartXMLCompatibleUtils.readDefinition(reader);
                }
            }
        });
        return read[0];
    }

    @Test
    public void olderSeriesListIsReadAsAReportDataDefinition() {
        // Old form: topCate and topValue on Top become the top category and top series counts, the
        // single category entry becomes the category formula, and each SeriesEntry becomes one
        // series.
        String xml = "<SeriesListDefinition><Top topCate=\"3\" topValue=\"2\"/>"
                + "<CategoryList><Entry value=\"=A1:A3\"/></CategoryList>"
                + "<SeriesList><SeriesEntry/><SeriesEntry/></SeriesList></SeriesListDefinition>";
        NormalReportDataDefinition definition = (NormalReportDataDefinition) readDefinition(xml);

        assertEquals(3, definition.getTopCate());
        assertEquals(2, definition.getTopSeries());
        assertEquals(2, definition.size());
        assertTrue(definition.getCategoryName().toString().contains("A1:A3"));
    }

    @Test
    public void tableDefinitionWrittenAndReadBackSumsItsColumnBySeriesAndCategory() {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("AREA", String.class);
        table.addColumn("YEAR", String.class);
        table.addColumn("SALES", Double.class);
        Object[][] rows = {{"East", "2013", 10.0}, {"West", "2013", 20.0}, {"East", "2014", 30.0}, {"East", "2013", 5.0}};
        for (int i = 0; i < rows.length; i++) {
            table.addRow(new ArrayList(Arrays.asList(rows[i])));
        }
        // The assertions below read index 0 as East and 2013 and index 1 as West and 2014,
        // matching the order in which each first appears in the table.
        OneValueCDDefinition definition = new OneValueCDDefinition(table, "YEAR", "AREA", "SALES", null);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        definition.writeXML(writer);
        writer.flush();

        // The written XML, without its declaration, is read back through the same helper as the
        // older forms.
        OneValueCDDefinition read = (OneValueCDDefinition) readDefinition(out.toString().replaceFirst("<\\?xml[^>]*>", ""));
        assertEquals(definition, read);
        NormalChartData data = (NormalChartData) read.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, data.getSeriesCount());
        assertEquals(2, data.getCategoryLabelCount());
        // East in 2013: 10 + 5; West had no sales in 2014
        assertEquals(15, data.getValueAt(0, 0).doubleValue(), 1e-9);
        // There is no West 2014 row, so that value is null rather than zero.
        assertNull(data.getValueAt(1, 1));
    }

    @Test
    public void meterDefinitionMakesTheDataTheChartModuleRegisters() {
        // The meter chart data comes from the chart module, so the module is started first.
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        MeterReportDefinition definition = (MeterReportDefinition) readDefinition("<MeterReportDefinition>"
                + "<MeterName><O t=\"S\">speed</O></MeterName><MeterValue><O t=\"S\">=3+4</O></MeterValue>"
                + "</MeterReportDefinition>");

        MeterChartData data = (MeterChartData) definition.createChartData(Calculator.createCalculator());
        assertEquals(1, data.getCategoryLabelCount());
        assertEquals("speed", data.getName(0));
        // The value formula =3+4 is evaluated and returned as the text 7.
        assertEquals("7", data.getValue(0));
    }

    @Test
    public void unknownDefinitionsAndConditionsAreNotRead() {
        assertNull(readDefinition("<NoSuchDefinition/>"));
        // The condition classes are named in a short form; the first is read as AttrMarkerType and
        // the unknown one gives null.
        XMLableReader.createXMLableReader(new StringReader("<Chart><Condition class=\"com.fr.chart.AttrMarkerType\"/>"
                + "<Condition class=\"com.fr.chart.AttrUnknown\"/></Chart>")).readXMLObject(new XMLReadable() {
            // Counts the children read so far, so the first child and the rest get different
            // expectations.
            private int index;

            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    Object condition = ChartXMLCompatibleUtils.read65SeriesAttr(reader);
                    assertTrue(index++ == 0 ? condition instanceof AttrMarkerType : condition == null);
                }
            }
        });
    }

    @Test
    public void lineStyleSetToNoneInTheDefaultAttributes() {
        ConditionCollection collection = new ConditionCollection();
        collection.getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(5));

        // With true, the default line style 5 is set to 0. With false, the defaults end up with a
        // NullMarker marker type.
        ChartXMLCompatibleUtils.changeAttrNone(collection, true);
        assertEquals(0, ((AttrLineStyle) collection.getDefaultAttr().getExisted(AttrLineStyle.class)).getLineStyle());
        ChartXMLCompatibleUtils.changeAttrNone(collection, false);
        assertEquals("NullMarker", ((AttrMarkerType) collection.getDefaultAttr().getExisted(AttrMarkerType.class)).getMarkerType());
    }
}
