// Stands in for SAP JCo's JCoStructure (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * One record of fields, as a structure parameter holds.
 */
public interface JCoStructure extends JCoRecord {
}
