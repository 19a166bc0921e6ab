/*
 * Builds chart data from one value column split two ways. Rows are grouped into series by the
 * series column and into categories by the category column, and the value cells of each group are
 * combined by the data function. createChartData loads the category labels, collects the series
 * labels, then adds each row's value to a SummaryTable at its series and category position. The
 * series column, the value column and the function's class name are saved as attributes of one
 * OneValueAttr child.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.chartdata.ChartData;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a chart taken from a table data by one value column: the categories from the
 * category column, a series for each value of the series column, and in each the values of its
 * rows in the category summed up by the function (none: added).
 */
public class OneValueCDDefinition extends NormalTableDataDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "OneValueCDDefinition";

    private String seriesColumnName;
    private String valueColumnName;
    private DataFunction dataFunction;

    public OneValueCDDefinition() {
    }

    public OneValueCDDefinition(TableData tableData, String seriesColumnName, String categoryName, String valueColumnName, DataFunction dataFunction) {
        setTableData(tableData);
        setCategoryName(categoryName);
        this.seriesColumnName = seriesColumnName;
        this.valueColumnName = valueColumnName;
        this.dataFunction = dataFunction;
    }

    public String getSeriesColumnName() {
        return seriesColumnName;
    }

    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    public DataFunction getDataFunction() {
        return dataFunction;
    }

    public ChartData createChartData(DataModel resultSet) {
        try {
            initAllCateLabels(resultSet);
            List seriesLabels = new ArrayList();
            // The returned index is tested against -1 below; in that case every row goes to series
            // 0.
            int seriesCol = add2ColumnListWithName(resultSet, seriesLabels, seriesColumnName);
            int valueCol = DataCoreUtils.getColumnIndexByName(resultSet, valueColumnName);
            SummaryTable table = new SummaryTable(seriesLabels.size(), categoryLabels.length, dataFunction);
            // A value column missing from the result set gives -1, which skips the loop, so no
            // value is added to the table.
            for (int row = 0; valueCol != -1 && row < resultSet.getRowCount(); row++) {
                // A row's series slot is the position of its series cell among the collected
                // labels; for example, with labels [East, West] a row whose series cell is West
                // goes to slot 1.
                int seriesIndex = seriesCol == -1 ? 0 : seriesLabels.indexOf(resultSet.getValueAt(row, seriesCol));
                table.add(seriesIndex, getCategoryIndex(resultSet, row), resultSet.getValueAt(row, valueCol));
            }
            return new NormalChartData(categoryLabels, seriesLabels.toArray(), table.results());
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new NormalChartData(new Object[0], new Object[0], new Object[0][]);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "OneValueAttr".equals(reader.getTagName())) {
            seriesColumnName = reader.getAttrAsString("seriesColumn", null);
            valueColumnName = reader.getAttrAsString("valueColumn", null);
            // The function is rebuilt from the class name that writeXML stores; when the attribute
            // is absent, createFunction receives null.
            dataFunction = ChartSummaryColumn.createFunction(reader.getAttrAsString("function", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("OneValueAttr");
        if (seriesColumnName != null) {
            writer.attr("seriesColumn", seriesColumnName);
        }
        if (valueColumnName != null) {
            writer.attr("valueColumn", valueColumnName);
        }
        if (dataFunction != null) {
            // Only the function's class name is written, which is what readXML later passes to
            // ChartSummaryColumn.createFunction.
            writer.attr("function", dataFunction.getClass().getName());
        }
        // The first end closes OneValueAttr and the second closes the OneValueCDDefinition element
        // opened above.
        writer.end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof OneValueCDDefinition && super.equals(ob)
                && ComparatorUtils.equals(((OneValueCDDefinition) ob).seriesColumnName, seriesColumnName)
                && ComparatorUtils.equals(((OneValueCDDefinition) ob).valueColumnName, valueColumnName);
    }
}
