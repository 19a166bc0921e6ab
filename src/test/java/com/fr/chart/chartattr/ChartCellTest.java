/*
 * Runs a worksheet that holds a bar chart through the report engine SE. It checks that the result
 * cell holds a painter whose plot was filled from the cells its formulas name. The chart module is
 * started and a cell value converter set before executing. The painted image is then sampled at
 * the centre of a bar to check its colour.
 */
package com.fr.chart.chartattr;

import com.fr.base.ModuleContext;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.data.TableDataSource;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.cal.SE;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChartCellTest {

    /**
     * Years in A1:A3, sales in B1:B3 and in D1 a bar chart of them.
     */
    public static WorkSheet chartSheet() {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportPageAttr(new ReportPageAttr());
        String[] years = {"2013", "2014", "2015"};
        int[] sales = {10, 40, 20};
        for (int i = 0; i < years.length; i++) {
            // The cell constructor takes column then row, so the years run down column A and the
            // sales down column B; the chart goes in column 3, row 0, which is D1.
            sheet.addCellElement(new DefaultTemplateCellElement(0, i, years[i]));
            sheet.addCellElement(new DefaultTemplateCellElement(1, i, new Integer(sales[i])));
        }
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        // The category and series formulas name the ranges filled above: the years become
        // categories and the sales the single series.
        definition.setCategoryName("=A1:A3");
        definition.add(new SeriesDefinition("sales", "=B1:B3"));
        Chart chart = new Chart(new BarPlot());
        chart.setFilterDefinition(definition);
        sheet.addCellElement(new DefaultTemplateCellElement(3, 0, new ChartCollection(chart)));
        return sheet;
    }

    @Test
    public void chartInACalculatedCellIsPaintedFromTheCellsItNames() {
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        // This sheet uses no table data, so the source returns null for any name.
        SE se = new SE(chartSheet(), new HashMap(), null, new TableDataSource() {
            public TableData getTableData(String name) {
                return null;
            }
        });
        ResultECReport res = se.execute(new PageActor());

        Object value = res.getCellElement(3, 0).getValue();
        assertTrue(value instanceof BaseChartPainter);
        ChartGlyph glyph = (ChartGlyph) ((BaseChartPainter) value).getGlyph(0);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().drawImage(glyph.toImage(400, 300, 96), 0, 0, null);
        PlotGlyph plot = glyph.getPlotGlyph();
        assertEquals(3, plot.getCategoryCount());
        // Category 1, the year 2014, has sales of 40.
        assertEquals(40, plot.getSeries(0).getDataPoint(1).getValue(), 1e-9);
        Rectangle2D bar = plot.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        // The bar's shape is relative to the plot, so the plot's origin is added to find the pixel
        // at the bar's centre.
        Color color = new Color(image.getRGB((int) (plot.getBounds().getX() + bar.getCenterX()),
                (int) (plot.getBounds().getY() + bar.getCenterY())));
        // a single series takes the colour of each category
        assertEquals(((Bar2DPlotGlyph) plot).createColors4Cate()[1], color);
    }
}
