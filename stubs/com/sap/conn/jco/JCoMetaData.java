// Stands in for SAP JCo's JCoMetaData (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * The description of the fields of a parameter list, structure or table, by position.
 */
public interface JCoMetaData {

    int TYPE_CHAR = 0;
    int TYPE_INT = 8;
    int TYPE_STRUCTURE = 17;
    int TYPE_TABLE = 99;

    int getFieldCount();

    String getName(int index);

    /**
     * The type's name, e.g. "CHAR" or "STRUCTURE".
     */
    String getTypeAsString(int index);

    String getDescription(int index);
}
