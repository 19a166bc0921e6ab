/*
 * Checks table-backed chart data definitions: a single-layer map definition that groups table rows
 * by an area column, and the layout of two category levels in a normal table definition. Each test
 * runs a definition against the sales() table with a fresh calculator and inspects the resulting
 * data, or writes the definition as XML and reads it back.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ChartDataDefinitionTest {

    /**
     * Four rows of area, year and sales: East appears twice and the last row has an empty area,
     * which drives the edge cases below.
     */
    private static EmbeddedTableData sales() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("AREA", String.class);
        td.addColumn("YEAR", String.class);
        td.addColumn("SALES", Double.class);
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"East", "2013", new Double(10)})));
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"West", "2013", new Double(20)})));
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"East", "2014", new Double(30)})));
        td.addRow(new ArrayList(Arrays.asList(new Object[]{"", "2014", new Double(40)})));
        return td;
    }

    @Test
    public void mapDefinitionMakesAreaValuesFromTableData() {
        MapSingleLayerTableDefinition definition = new MapSingleLayerTableDefinition();
        definition.setTableData(sales());
        definition.setAreaName("AREA");
        definition.addTitleValue(new SeriesDefinition("Sales", "SALES"));
        // This series names a column the table lacks.
        definition.addTitleValue(new SeriesDefinition("Missing", "NO_SUCH_COLUMN"));

        MapChartData data = (MapChartData) definition.calcu4ChartData(Calculator.createCalculator());

        // the later East row replaces the earlier one; the row without an area is skipped
        assertEquals(30, data.getAreaValue("East").getTitleValueWithIndex(0).getValue(), 1e-9);
        // West holds a single title value, so the series with the missing column added nothing to
        // the area.
        assertEquals(1, data.getAreaValue("West").getTitleValueSize());
        assertEquals("Sales", data.getAreaValue("West").getTitleValueWithIndex(0).getTitle());
        assertNull(data.getAreaValue(""));
    }

    @Test
    public void mapDefinitionWithoutAreaColumnGivesEmptyData() {
        MapSingleLayerTableDefinition definition = new MapSingleLayerTableDefinition();
        definition.setTableData(sales());
        // CITY is not a column of the table.
        definition.setAreaName("CITY");
        definition.addTitleValue(new SeriesDefinition("Sales", "SALES"));

        MapChartData data = (MapChartData) definition.calcu4ChartData(Calculator.createCalculator());
        // No area is built, yet the definition still returns map data instead of failing.
        assertNull(data.getAreaValue("East"));
    }

    /**
     * Opens up the column layout of the table definitions.
     */
    private static class Layout extends NormalTableDataDefinition {
        /**
         * Returns no data; only the inherited layout methods are exercised.
         */
        public ChartData createChartData(DataModel resultSet) {
            return null;
        }
    }

    @Test
    public void secondCategoryLevelRepeatsTheFirstAndPlacesRows() throws Exception {
        Layout layout = new Layout();
        layout.setCategoryName("AREA");
        // YEAR becomes a second category level beneath AREA.
        layout.addMoreCate("YEAR");
        DataModel model = sales().createDataModel(Calculator.createCalculator());

        // This must run before categoryLabels or getCategoryIndex are read, since it fills the
        // labels from the model.
        layout.initAllCateLabels(model);

        // East, West, "" for each of 2013 and 2014
        assertEquals(6, layout.categoryLabels.length);
        // Index 3 starts the block for the second year, because the first-level labels repeat once
        // for each second-level value.
        assertEquals("East", layout.categoryLabels[3]);
        // East 2014: first index 0 plus second index 1 times 3
        assertEquals(3, layout.getCategoryIndex(model, 2));
    }

    @Test
    public void tableDefinitionSurvivesAnXMLRoundTrip() {
        MapSingleLayerTableDefinition definition = new MapSingleLayerTableDefinition();
        definition.setTableData(sales());
        definition.setAreaName("AREA");
        // A non-default top category count makes the round trip cover that field as well.
        definition.setTopCate(5);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        definition.writeXML(writer);
        writer.flush();
        MapSingleLayerTableDefinition read = new MapSingleLayerTableDefinition();
        // The XML is read into a fresh definition, which must then equal the original.
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);

        assertEquals(definition, read);
    }
}
