// Stands in for SAP JCo's JCoRecord (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * Named fields with values: a parameter list, a structure, or the current row of a table.
 */
public interface JCoRecord {

    int getFieldCount();

    JCoMetaData getMetaData();

    JCoFieldIterator getFieldIterator();

    Object getValue(int index);

    Object getValue(String name);

    String getString(int index);

    /**
     * Sets the value, converted to the field's type: text for CHAR, a number for INT.
     */
    void setValue(int index, Object value);

    void setValue(String name, Object value);

    JCoStructure getStructure(String name);

    JCoTable getTable(String name);

    /**
     * The class name of the field's values, e.g. "com.sap.conn.jco.JCoStructure".
     */
    String getClassNameOfValue(String name);
}
