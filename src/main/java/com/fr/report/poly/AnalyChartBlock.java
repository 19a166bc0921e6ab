package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

/**
 * The calculated chart block of a poly sheet for data analysis.
 */
public class AnalyChartBlock extends ResultChartBlock {

    /**
     * All of its behaviour comes from ResultChartBlock; only the type differs.
     */
    public AnalyChartBlock(BaseChartPainter chartPainter) {
        super(chartPainter);
    }
}
