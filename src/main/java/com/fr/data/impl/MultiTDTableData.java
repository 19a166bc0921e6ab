package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data made of several of the server's table data, named in order; each name is kept
 * once.
 */
public abstract class MultiTDTableData implements TableData, XMLable {

    /**
     * Null until the first name is added; counting, removing and writing treat null as no names.
     */
    protected List tableDataNameList;

    /**
     * Adds the name at the end.
     *
     * @return false when the name is empty or already there
     */
    public boolean addTableData(String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        if (tableDataNameList == null) {
            tableDataNameList = new ArrayList();
        }
        // Duplicates are refused so that each name is kept once; names are matched by equals.
        if (tableDataNameList.contains(name)) {
            return false;
        }
        tableDataNameList.add(name);
        return true;
    }

    /**
     * @return whether the name was there
     */
    public boolean removeTableData(String name) {
        // Since name is a String, this is remove(Object), removing by value rather than by index.
        return tableDataNameList != null && tableDataNameList.remove(name);
    }

    public int getTableDataCount() {
        return tableDataNameList == null ? 0 : tableDataNameList.size();
    }

    public String getTableDataName(int index) {
        return (String) tableDataNameList.get(index);
    }

    /**
     * The server's table data of this name, or null.
     */
    protected TableData createTableData(String name) {
        return DatasourceManager.getInstance().getTableData(name);
    }

    public DataModel createDataModel(Calculator calculator, int rowCount) {
        // The row count is ignored; every model comes from createDataModel(Calculator).
        return createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, String name) {
        // The name is ignored; every model comes from createDataModel(Calculator).
        return createDataModel(calculator);
    }

    /**
     * Reads each "TDName" child through {@link #readNode}.
     */
    public void readXML(XMLableReader reader) {
        // Only "TDName" children are read; any other child is ignored.
        if (reader.isChildNode() && "TDName".equals(reader.getTagName())) {
            readNode(reader);
        }
    }

    /**
     * Reads one "TDName" element.
     */
    protected abstract void readNode(XMLableReader reader);

    /**
     * Writes each name through {@link #writeNode}.
     */
    public void writeXML(XMLPrintWriter writer) {
        int count = getTableDataCount();
        // Names are written in list order, each with its index.
        for (int i = 0; i < count; i++) {
            writeNode(writer, getTableDataName(i), i);
        }
    }

    /**
     * Writes the name at this index as a "TDName" element.
     */
    protected abstract void writeNode(XMLPrintWriter writer, String tableDataName, int i);

    public boolean equals(Object obj) {
        // Equal when the name lists are equal, order included; the concrete class isn't compared.
        return obj instanceof MultiTDTableData
                && ComparatorUtils.equals(tableDataNameList, ((MultiTDTableData) obj).tableDataNameList);
    }

    public int hashCode() {
        // Agrees with equals: the list's hash, or 0 when there is no list.
        return tableDataNameList == null ? 0 : tableDataNameList.hashCode();
    }

    /**
     * The copy has a list of its own.
     */
    public Object clone() throws CloneNotSupportedException {
        MultiTDTableData cloned = (MultiTDTableData) super.clone();
        // The copy gets a list of its own, so adding or removing names on it leaves this one
        // unchanged.
        if (tableDataNameList != null) {
            cloned.tableDataNameList = new ArrayList(tableDataNameList);
        }
        return cloned;
    }
}
