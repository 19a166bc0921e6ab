// Stands in for SAP JCo's JCoParameterList (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * The import, export or table parameters of a function.
 */
public interface JCoParameterList extends JCoRecord {

    JCoListMetaData getListMetaData();
}
