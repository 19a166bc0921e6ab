package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Table data known by its name only: each calculation looks the name up in the calculation's
 * table data source (the template) first, then among the server's table data.
 */
public class NameTableData implements TableData, XMLable {

    private String name;
    /**
     * transient: only the name is stored. This holds the last lookup's result and is replaced on
     * every createTableData.
     */
    private transient TableData tableData;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    /**
     * Looks the name up again and remembers what it found.
     *
     * @return the table data of the name, or null when neither place has it
     */
    public TableData createTableData(Calculator c) {
        TableData found = null;
        // Without a calculator, or with a calculator that has no TableDataSource attribute, only
        // the server's table data is searched.
        TableDataSource source = c == null ? null : (TableDataSource) c.getAttribute(TableDataSource.class);
        if (source != null) {
            // The template's table data wins over the server's table data of the same name.
            found = source.getTableData(name);
        }
        if (found == null) {
            found = DatasourceManager.getInstance().getTableData(name);
        }
        // Remembered even when null, so getTableData also shows a failed lookup.
        tableData = found;
        return found;
    }

    /**
     * The table data found by the last {@link #createTableData}, or null.
     */
    public TableData getTableData() {
        return tableData;
    }

    public DataModel createDataModel(Calculator calculator) {
        TableData td = createTableData(calculator);
        // An unknown name gives the empty model rather than null or an exception; the overloads
        // below do likewise.
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        TableData td = createTableData(calculator);
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator, rowCount);
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        TableData td = createTableData(calculator);
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator, name);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData td = createTableData(calculator);
        // No parameters for an unknown name.
        return td == null ? new ParameterProvider[0] : td.getParameters(calculator);
    }

    /**
     * Reads the name from the "Name" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            // Takes the element value as it is, with no null check, unlike the other fields'
            // readers.
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the copy shares the remembered table data until its own next lookup.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // By name only; the remembered table data isn't compared.
        return obj instanceof NameTableData && ComparatorUtils.equals(name, ((NameTableData) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "NameTableData[" + name + "]";
    }
}
