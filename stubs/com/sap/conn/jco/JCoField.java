// Stands in for SAP JCo's JCoField (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * One field of a record: its description and value.
 */
public interface JCoField {

    String getName();

    String getTypeAsString();

    String getClassNameOfValue();

    String getString();
}
