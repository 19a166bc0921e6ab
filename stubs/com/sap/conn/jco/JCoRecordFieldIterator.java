// Stands in for SAP JCo's JCoRecordFieldIterator (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * Walks the fields of a table's current row in order.
 */
public interface JCoRecordFieldIterator extends JCoFieldIterator {

    JCoRecordField nextRecordField();
}
