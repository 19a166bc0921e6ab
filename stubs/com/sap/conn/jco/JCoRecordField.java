// Stands in for SAP JCo's JCoRecordField (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * A field of a structure or of a table's current row.
 */
public interface JCoRecordField extends JCoField {
}
