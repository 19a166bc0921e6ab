// Stands in for SAP JCo's JCoListMetaData (com.sap.conn.jco), which no Maven registry serves.
// Here it also describes the fields of structures and table rows.
package com.sap.conn.jco;

/**
 * Field descriptions that are added one by one.
 */
public interface JCoListMetaData extends JCoMetaData {

    /**
     * Adds a field.
     *
     * @param fields for a structure or table field, the description of its own fields; else null
     */
    void add(String name, int type, JCoListMetaData fields, String description);
}
