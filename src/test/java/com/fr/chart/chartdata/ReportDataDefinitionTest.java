/*
 * Checks report definitions whose categories and series values are formulas, evaluated by a
 * calculator that holds the arrays cats and vals. The results are normal chart data, or map data
 * when the categories become areas. The chart module is started once before any test, and each
 * test makes its own calculator, so variables set in one test do not reach another.
 */
package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ReportDataDefinitionTest {

    @BeforeClass
    public static void startCharts() {
        // The module is started by class name, once for the whole class.
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
    }

    private static Calculator calculator() {
        // cats holds Q1 to Q3 and vals holds 1 to 3, matched by position.
        Calculator cal = Calculator.createCalculator();
        cal.set("cats", new FArray(new Object[]{"Q1", "Q2", "Q3"}));
        cal.set("vals", new FArray(new Object[]{new Integer(1), new Integer(2), new Integer(3)}));
        return cal;
    }

    @Test
    public void formulasOfTheDefinitionGiveTheChartData() {
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName(new Formula("=cats"));
        definition.add(new SeriesDefinition("Sales", new Formula("=vals")));
        // Keep two categories and drop the rest, rather than merging them into Other.
        definition.setTopCate(2);
        definition.setDiscardOtherCate(true);

        // Only Q1 and Q2 remain, and Sales at Q2 is 2.
        NormalChartData data = (NormalChartData) definition.calculateChartDataWithFormCalculator(calculator());

        assertArrayEquals(new Object[]{"Q1", "Q2"}, data.getCategory_array());
        assertArrayEquals(new Object[]{"Sales"}, data.getSeries_array());
        assertEquals(2, data.getValueAt(0, 1).intValue());
        // the definition itself is left as it was
        assertEquals("=cats", ((Formula) definition.getCategoryName()).getContent());
    }

    @Test
    public void newSeriesOfALaterDefinitionKeepTheirOwnValues() {
        Calculator cal = calculator();
        cal.set("regions", new FArray(new Object[]{"East", "West", "West"}));
        cal.set("sales", new FArray(new Object[]{new Integer(4), new Integer(5), new Integer(6)}));
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName(new Formula("=cats"));
        definition.add(new SeriesDefinition("Sales", new Formula("=vals")));
        // This series takes its name from a formula too, so each region value names a series: East
        // once, West twice.
        definition.add(new SeriesDefinition(new Formula("=regions"), new Formula("=sales")));

        NormalChartData data = (NormalChartData) definition.createChartData(cal);

        // The named series follow Sales. Each value goes to the series named at its position and
        // to the category at that position: East gets 4 at Q1, and West gets 5 at Q2.
        assertArrayEquals(new Object[]{"Sales", "East", "West"}, data.getSeries_array());
        assertEquals(new Integer(4), data.getValueAt(1, 0));
        assertEquals(new Integer(5), data.getValueAt(2, 1));
    }

    @Test
    public void aDefinitionWithoutValuesGivesOneEmptyPoint() {
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        // A plain string category, and no series at all.
        definition.setCategoryName("only");

        NormalChartData data = (NormalChartData) definition.createChartData(calculator());

        // With nothing to evaluate, the data still holds one blank category and one series rather
        // than empty arrays.
        assertArrayEquals(new Object[]{""}, data.getCategory_array());
        assertEquals(1, data.getSeriesCount());
    }

    @Test
    public void mapDefinitionGivesEachAreaItsIndicators() {
        MapSingleLayerReportDefinition definition = new MapSingleLayerReportDefinition();
        definition.setCategoryName(new Formula("=cats"));
        // Each cats value becomes an area whose indicator is the vals entry at the same position,
        // so Q3 gets 3.
        definition.addTitleValue(new SeriesDefinition("Sales", new Formula("=vals")));

        MapChartData data = (MapChartData) definition.createChartData(calculator());

        assertEquals(3, data.getAreaValue("Q3").getTitleValueWithIndex(0).getValue(), 1e-9);
        assertEquals("Sales", data.getAreaValue("Q1").getTitleValueWithIndex(0).getTitle());
    }

    @Test
    public void definitionSurvivesAnXMLRoundTrip() {
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName(new Formula("=cats"));
        definition.add(new SeriesDefinition("Sales", new Formula("=vals")));
        // A second category level and a top series count make the round trip cover more fields.
        definition.addMoreCate(new Formula("=B1"));
        definition.setTopSeries(4);

        java.io.StringWriter out = new java.io.StringWriter();
        com.fr.stable.xml.XMLPrintWriter writer = com.fr.stable.xml.XMLPrintWriter.create(out);
        definition.writeXML(writer);
        writer.flush();
        NormalReportDataDefinition read = new NormalReportDataDefinition();
        // The XML is read into a fresh definition, which must then equal the original.
        com.fr.stable.xml.XMLableReader.createXMLableReader(new java.io.StringReader(out.toString())).readXMLObject(read);

        assertEquals(definition, read);
    }
}
