/*
 * Keeps two int arrays, one entry per calculated row and one per calculated column, and turns them
 * into and out of comma-separated text. writeColumnRowMappings writes each non-null array as its
 * own element. readColumnRowMappingXML is handed one child element at a time and fills the array
 * that matches its tag.
 */
package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * For each row and column of a calculated grid, the template row or column it came from.
 * In XML: RowMapping and ColumnMapping elements holding the numbers separated by commas.
 */
public class ColumnRowMappingArray {

    /**
     * Entry i is the template row of calculated row i. It stays null until it is set or read.
     */
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    /**
     * Reads a RowMapping or ColumnMapping child; other elements are left alone.
     */
    public void readColumnRowMappingXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("RowMapping".equals(reader.getTagName())) {
            rowMappingArray = parse(reader.getElementValue());
        } else if ("ColumnMapping".equals(reader.getTagName())) {
            columnMappingArray = parse(reader.getElementValue());
        }
    }

    public void writeColumnRowMappings(XMLPrintWriter writer) {
        write(writer, "RowMapping", rowMappingArray);
        write(writer, "ColumnMapping", columnMappingArray);
    }

    /**
     * A null array writes nothing, so reading back leaves that array as it was. An empty array
     * writes an element with empty text, which parse turns back into an empty array. For example,
     * {0, 0, 1} is written as "0,0,1".
     */
    private static void write(XMLPrintWriter writer, String tag, int[] array) {
        if (array == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        writer.startTAG(tag).textNode(sb.toString()).end();
    }

    /**
     * Blank or missing text gives an empty array. Otherwise each item is trimmed and parsed, so
     * "2, 3" gives {2, 3}. An item that is not an integer throws NumberFormatException.
     */
    private static int[] parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return new int[0];
        }
        String[] items = text.split(",");
        int[] array = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            array[i] = Integer.parseInt(items[i].trim());
        }
        return array;
    }
}
