package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;

/**
 * Helpers of reading chart XML.
 */
public class ChartXMLUtils {

    private ChartXMLUtils() {
    }

    /**
     * The definition of the chart's data as read, with the meter definitions of older files
     * (which kept the meters as categories and the values as the first series or value column)
     * turned into meter definitions when the chart is a meter chart; any other definition as read.
     */
    public static TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        // A null chart or a plot that is not a meter plot gets the definition back unchanged.
        if (chart == null || !(chart.getPlot() instanceof MeterPlot)) {
            return definition;
        }
        if (definition instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition normal = (NormalReportDataDefinition) definition;
            MeterReportDefinition meter = new MeterReportDefinition();
            meter.setName(normal.getCategoryName());
            // Only the first series gives the value. An empty definition yields a meter with a
            // name but no value.
            if (normal.size() > 0 && normal.get(0) instanceof SeriesDefinition) {
                meter.setValue(((SeriesDefinition) normal.get(0)).getValue());
            }
            return meter;
        }
        // Both table forms become one table definition: the category column names the meters, and
        // one column gives the values.
        if (definition instanceof OneValueCDDefinition || definition instanceof MoreNameCDDefinition) {
            MeterTableDefinition meter = new MeterTableDefinition();
            if (definition instanceof OneValueCDDefinition) {
                OneValueCDDefinition one = (OneValueCDDefinition) definition;
                meter.setTableData(one.getTableData());
                meter.setName(one.getCategoryName());
                meter.setValue(one.getValueColumnName());
            } else {
                MoreNameCDDefinition more = (MoreNameCDDefinition) definition;
                meter.setTableData(more.getTableData());
                meter.setName(more.getCategoryName());
                ChartSummaryColumn[] columns = more.getChartSummaryColumn();
                // With no summary columns the meter is left without a value. Columns after the
                // first are dropped.
                if (columns.length > 0) {
                    meter.setValue(Utils.objectToString(columns[0].getName()));
                }
            }
            return meter;
        }
        return definition;
    }
}
