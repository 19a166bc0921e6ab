package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A column of table data, named either by its column name or as "#n", the n-th column from 1.
 */
public class TableDataColumn implements Cloneable {

    private static final String XML_ATTR = "columnName";

    private String name;

    private TableDataColumn(String name) {
        this.name = name;
    }

    /**
     * The column of that name; null for a null name.
     */
    public static TableDataColumn createColumn(String name) {
        return name == null ? null : new TableDataColumn(name);
    }

    /**
     * The name of the column; null for a null column.
     */
    public static String getColumnName(TableDataColumn column) {
        return column == null ? null : column.name;
    }

    /**
     * The index, from 0, of this column in the model: a column name is matched in any letter
     * case, "#n" gives n - 1. Integer.MIN_VALUE when the model has no such column or can't be
     * read.
     */
    public int getColumnIndex(DataModel model, Calculator calculator) {
        // MIN_VALUE rather than -1 marks "no column", since "#0" yields -1.
        if (model == null) {
            return Integer.MIN_VALUE;
        }
        try {
            int count = model.getColumnCount();
            for (int i = 0; i < count; i++) {
                // Names are matched first, so a column actually named "#2" wins over the second
                // column.
                if (ComparatorUtils.tableDataColumnNameEquals(name, model.getColumnName(i))) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            // A read failure gives MIN_VALUE without trying the "#n" form.
            return Integer.MIN_VALUE;
        }
        // Length above 1 keeps a bare "#" from being parsed. Example: "#3" gives 2, "#0" gives -1,
        // returned as is.
        if (name.length() > 1 && name.charAt(0) == '#') {
            try {
                return Integer.parseInt(name.substring(1)) - 1;
            } catch (NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The column named by the columnName attribute of the current element; null without one.
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        return createColumn(reader.getAttrAsString(XML_ATTR, null));
    }

    /**
     * Writes the column's name as the columnName attribute; a null column writes nothing.
     */
    public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
        if (column != null) {
            writer.attr(XML_ATTR, column.name);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is a String.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TableDataColumn && ComparatorUtils.equals(name, ((TableDataColumn) o).name);
    }

    public int hashCode() {
        // The name is never null here, because createColumn returns null for a null name and the
        // constructor is private.
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
