package com.fr.chart.module;

import com.fr.base.chart.BaseChartGetter;
import com.fr.chart.chartattr.ChartGetter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.web.ChartRelateService;
import com.fr.chart.web.ChartService;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;

/**
 * The module of the charts: it lets the report engine make the chart data that chart
 * definitions compute, and serves the charts' web actions (op=chartrelate and op=chart).
 */
public class ChartModule extends BaseModule {

    /**
     * Registers the chart data classes under the names the engine asks for them by.
     */
    public void start() {
        // The base module starts before the chart data is registered.
        super.start();
        // The engine looks each object up by its name, so a renamed key is no longer found. Each
        // name holds one shared instance.
        StableFactory.registerMarkedObject("NormalData", new NormalChartData());
        StableFactory.registerMarkedObject("MapData", new MapChartData());
        StableFactory.registerMarkedObject("BaseMapAreaValue", new MapAreaValue());
        StableFactory.registerMarkedObject("BaseMapTitleValue", new MapTitleValue());
        StableFactory.registerMarkedObject("MeterData", new MeterChartData());
        StableFactory.registerMarkedObject("StockData", new StockChartData());
        StableFactory.registerMarkedObject("ScatterData", new ScatterChartData());
        StableFactory.registerMarkedObject("BubbleData", new BubbleChartData());
        StableFactory.registerMarkedObject("GanttData", new GanttChartData());
        StableFactory.registerMarkedObject("GisMapData", new GisMapChartData());
        // The getter is registered under the tag BaseChartGetter declares, so both sides use one
        // name.
        StableFactory.registerMarkedObject(BaseChartGetter.XML_TAG, new ChartGetter());
    }

    /**
     * The chart services, whose actions the cmd of a request picks.
     */
    public Service[] service4Register() {
        // The chart services come after those of the base module.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new ChartRelateService(), new ChartService()});
    }
}
