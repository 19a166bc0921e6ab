/*
 * Builds chart data with one series per configured summary column. The categories come from the
 * category column, and each series holds, per category, the values of its own column combined by
 * that column's function. createChartData fills a one-row SummaryTable per column and takes its
 * single row of results. The summary columns are kept in order, written as child elements after
 * the parent's fields, and read back one child at a time.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a chart taken from a table data by several value columns: the categories from the
 * category column, a series for each summary column, and in each the values of its column in
 * the category summed up by its function.
 */
public class MoreNameCDDefinition extends NormalTableDataDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MoreNameCDDefinition";

    private List summaryColumns = new ArrayList();

    public void addChartSummaryColumn(ChartSummaryColumn column) {
        summaryColumns.add(column);
    }

    public ChartSummaryColumn[] getChartSummaryColumn() {
        return (ChartSummaryColumn[]) summaryColumns.toArray(new ChartSummaryColumn[summaryColumns.size()]);
    }

    public ChartData createChartData(DataModel resultSet) {
        try {
            initAllCateLabels(resultSet);
            Object[] seriesNames = new Object[summaryColumns.size()];
            Object[][] values = new Object[summaryColumns.size()][];
            for (int i = 0; i < summaryColumns.size(); i++) {
                ChartSummaryColumn column = (ChartSummaryColumn) summaryColumns.get(i);
                seriesNames[i] = column.getCustomName();
                // Each column gets its own table of one series by as many cells as there are
                // category labels, so initAllCateLabels must have loaded the labels before this
                // point.
                SummaryTable table = new SummaryTable(1, categoryLabels.length, column.getFunction());
                // A column name not found in the result set gives -1, which skips the row loop and
                // leaves that series with whatever the table yields for cells with no values
                // added.
                int valueCol = DataCoreUtils.getColumnIndexByName(resultSet, column.getName());
                for (int row = 0; valueCol != -1 && row < resultSet.getRowCount(); row++) {
                    table.add(0, getCategoryIndex(resultSet, row), resultSet.getValueAt(row, valueCol));
                }
                values[i] = table.results()[0];
            }
            return new NormalChartData(categoryLabels, seriesNames, values);
        } catch (TableDataException e) {
            // A table data failure is logged and turned into empty chart data with no categories
            // and no series, so the exception does not reach the caller.
            FRContext.getLogger().error(e.getMessage(), e);
            return new NormalChartData(new Object[0], new Object[0], new Object[0][]);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && ChartSummaryColumn.XML_TAG.equals(reader.getTagName())) {
            summaryColumns.add(reader.readXMLObject(new ChartSummaryColumn()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < summaryColumns.size(); i++) {
            ((ChartSummaryColumn) summaryColumns.get(i)).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof MoreNameCDDefinition && super.equals(ob)
                && ComparatorUtils.equals(((MoreNameCDDefinition) ob).summaryColumns, summaryColumns);
    }

    public Object clone() throws CloneNotSupportedException {
        MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
        // The list is copied so that adding columns to the clone leaves this definition unchanged;
        // the ChartSummaryColumn objects themselves are shared.
        cloned.summaryColumns = new ArrayList(summaryColumns);
        return cloned;
    }
}
