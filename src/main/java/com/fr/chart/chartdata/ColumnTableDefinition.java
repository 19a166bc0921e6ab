package com.fr.chart.chartdata;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Chart data taken from the columns of a table data, each part of the data from the column of
 * its name, kept in the "Columns" element.
 */
public abstract class ColumnTableDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * One slot per column key, in key order. The array is sized while the superclass is built,
     * before any subclass field is set, so getColumnKeys must return an array that already exists
     * then, such as a static constant.
     */
    protected String[] columnNames = new String[getColumnKeys().length];

    /**
     * The keys of the parts of the data, the names their columns are kept under.
     */
    protected abstract String[] getColumnKeys();

    /**
     * The tag the definition is written in.
     */
    protected abstract String getXMLTag();

    /**
     * The values of the named column in its rows; none for a column the data does not have.
     */
    protected static Object[] columnValues(DataModel resultSet, String columnName) {
        try {
            // A null name is never looked up, and -1 marks a column the data does not have. Either
            // way the result is an empty array, not an error.
            int column = columnName == null ? -1 : DataCoreUtils.getColumnIndexByName(resultSet, columnName);
            if (column == -1) {
                return new Object[0];
            }
            Object[] values = new Object[resultSet.getRowCount()];
            for (int row = 0; row < values.length; row++) {
                values[row] = resultSet.getValueAt(row, column);
            }
            return values;
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new Object[0];
        }
    }

    /**
     * The key is an index into getColumnKeys, and so into columnNames.
     */
    protected Object[] columnValues(DataModel resultSet, int key) {
        return columnValues(resultSet, columnNames[key]);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the "Columns" child sets the names. Every key is read again, so a key without an
        // attribute becomes null.
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            String[] keys = getColumnKeys();
            for (int i = 0; i < keys.length; i++) {
                columnNames[i] = reader.getAttrAsString(keys[i], null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written order: outer tag, superclass content, "Columns", then any extra content from
        // writeMoreXML. readXML gets each as a child node.
        writer.startTAG(getXMLTag());
        super.writeXML(writer);
        writer.startTAG("Columns");
        String[] keys = getColumnKeys();
        for (int i = 0; i < keys.length; i++) {
            // A null name writes no attribute, and it reads back as null.
            if (columnNames[i] != null) {
                writer.attr(keys[i], columnNames[i]);
            }
        }
        writer.end();
        writeMoreXML(writer);
        writer.end();
    }

    /**
     * Writes what the definition holds beyond its columns.
     */
    protected void writeMoreXML(XMLPrintWriter writer) {
    }

    public boolean equals(Object ob) {
        // The class check keeps two different definition types with the same column names unequal.
        return ob instanceof ColumnTableDefinition && ob.getClass() == getClass() && super.equals(ob)
                && ComparatorUtils.equals(((ColumnTableDefinition) ob).columnNames, columnNames);
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnTableDefinition cloned = (ColumnTableDefinition) super.clone();
        // The copy has its own names array, so setting a column on it leaves this one unchanged.
        cloned.columnNames = (String[]) columnNames.clone();
        return cloned;
    }
}
