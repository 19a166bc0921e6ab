/*
 * Checks the chart types the chart module offers through BaseChartGetter, with the module started
 * once before any test. The expected counts cover bar types and chart names. Maps are left out,
 * and an unknown kind gives an empty array.
 */
package com.fr.chart.chartattr;

import com.fr.base.ModuleContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChartGetterTest {

    @BeforeClass
    public static void startChartModule() {
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
    }

    @Test
    public void chartModuleGetterGivesTheChartsOfEachKind() {
        BaseChart[] bars = BaseChartGetter.getStaticChartTypes(ChartFactory.BAR);
        assertEquals(4, bars.length);
        // The fourth bar type, at index 3, is the 3D one.
        assertTrue(((Chart) bars[3]).getPlot().is3D());
        assertEquals(7, BaseChartGetter.getStaticChartNamesNumber());
        assertEquals("Pie", ((ChartNameInt) BaseChartGetter.getStaticAllChartBaseNames()[ChartFactory.PIE]).getName());
    }

    @Test
    public void mapsAreLeftOutWithoutALicence() {
        assertEquals(0, BaseChartGetter.getStaticChartTypes(ChartFactory.MAP).length);
        assertEquals(6, BaseChartGetter.getStaticAllChartNames4Browser().length);
        // 99 is not a chart kind, so no types come back.
        assertEquals(0, BaseChartGetter.getStaticChartTypes(99).length);
    }
}
