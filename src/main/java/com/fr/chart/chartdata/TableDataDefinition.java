/*
 * Ties a chart data definition to a table data. Subclasses turn the computed DataModel into
 * ChartData. This class evaluates the table data with a calculator, reports its parameter names as
 * dependencies, and carries it through XML, equality and cloning. When no table data is set,
 * calcu4ChartData gives null, dependence gives an empty array, and writeXML writes only the
 * parent's content.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chartdata.BaseTableDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart data definition whose data comes from the rows of a table data.
 */
public abstract class TableDataDefinition extends TopDefinition implements BaseTableDefinition {

    private static final long serialVersionUID = 1L;

    private TableData tableData;

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public TableData getTableData() {
        return tableData;
    }

    /**
     * The chart data made from the rows of the result set.
     */
    public abstract ChartData createChartData(DataModel resultSet);

    /**
     * The chart data of the table data's rows; null when there is no table data.
     */
    public ChartData calcu4ChartData(Calculator calculator) {
        if (tableData == null) {
            return null;
        }
        // The table data is evaluated again on every call, with the calculator supplying parameter
        // values, so no result is cached here.
        return createChartData(tableData.createDataModel(calculator));
    }

    /**
     * The names of the table data's parameters.
     */
    public String[] dependence(CalculatorProvider ca) {
        if (tableData == null) {
            return new String[0];
        }
        // The provider is cast to Calculator, so any other CalculatorProvider throws
        // ClassCastException here.
        ParameterProvider[] parameters = tableData.getParameters((Calculator) ca);
        List names = new ArrayList();
        // A null array, null entries and unnamed parameters are skipped, so the result can be
        // shorter than the parameter array.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null && parameters[i].getName() != null) {
                names.add(parameters[i].getName());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Column names hold no cell references, so nothing changes.
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW moded) {
    }

    public void writeXML(XMLPrintWriter writer) {
        // The parent's content comes first, then the table data as a child element, which readXML
        // reads back.
        super.writeXML(writer);
        if (tableData != null) {
            DataCoreXmlUtils.writeXMLTableData(writer, tableData);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // readXML is called once per child node. Only a child tagged "TableData" replaces the
        // field; each call also goes to the parent first.
        if (reader.isChildNode() && ComparatorUtils.equals("TableData", reader.getTagName())) {
            this.tableData = DataCoreXmlUtils.readXMLTableData(reader);
        }
    }

    public boolean equals(Object ob) {
        // The table data is compared with ComparatorUtils.equals, so two definitions without table
        // data can still be equal.
        return ob instanceof TableDataDefinition
                && ComparatorUtils.equals(((TableDataDefinition) ob).tableData, this.tableData)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDefinition cloned = (TableDataDefinition) super.clone();
        // super.clone copies only the reference, so the copy is given its own clone of the table
        // data.
        if (tableData != null) {
            cloned.tableData = (TableData) tableData.clone();
        }
        return cloned;
    }
}
