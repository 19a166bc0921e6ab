// Stands in for SAP JCo's JCoFieldIterator (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * Walks the fields of a record in order.
 */
public interface JCoFieldIterator {

    boolean hasNextField();

    JCoField nextField();
}
