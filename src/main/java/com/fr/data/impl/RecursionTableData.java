package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The rows of the named table data arranged as a tree: the mark column holds each row's id and
 * the parent mark column the id of its parent row. With no parent mark column (a negative index)
 * the parents come from the ids themselves, an id's parent being the longest shorter id that it
 * starts with (see {@link AutoParentBuilder}).
 */
public class RecursionTableData implements TableData, XMLable {

    private String originalTableDataName;
    private int markField;
    /**
     * Starts at -1 so that an instance made with the no-argument constructor has no parent mark
     * column, the same default that readXML uses.
     */
    private int parentMarkField = -1;

    public RecursionTableData() {
    }

    public RecursionTableData(String originalTableDataName, int markField, int parentMarkField) {
        this.originalTableDataName = originalTableDataName;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    /**
     * @return a {@link RecursionDataModel} over the named table data's rows
     */
    public DataModel createDataModel(Calculator calculator) {
        // Only the name is kept here; a new NameTableData is made on every call.
        DataModel original = new NameTableData(originalTableDataName).createDataModel(calculator);
        return new RecursionDataModel(original, markField, parentMarkField);
    }

    /**
     * The row count is not used: the result is the same as without it.
     */
    public DataModel createDataModel(Calculator calculator, int rowCount) {
        return createDataModel(calculator);
    }

    /**
     * The name is not used: the result is the same as without it.
     */
    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return new NameTableData(originalTableDataName).getParameters(calculator);
    }

    /**
     * Reads the name and the columns (counting from 0) from the "RecursionAttr" child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("name", null);
            // Missing attributes fall back to the first column for the ids and to no parent mark
            // column.
            markField = reader.getAttrAsInt("markField", 0);
            parentMarkField = reader.getAttrAsInt("parentMarkField", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionAttr").attr("name", originalTableDataName)
                .attr("markField", markField).attr("parentMarkField", parentMarkField).end();
    }

    /**
     * The fields are a string and two ints, so the copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof RecursionTableData
                && ComparatorUtils.equals(originalTableDataName, ((RecursionTableData) obj).originalTableDataName)
                && markField == ((RecursionTableData) obj).markField
                && parentMarkField == ((RecursionTableData) obj).parentMarkField;
    }

    /**
     * Only the name is hashed; objects that equals finds equal have the same name, so they get the
     * same hash.
     */
    public int hashCode() {
        return originalTableDataName == null ? 0 : originalTableDataName.hashCode();
    }
}
