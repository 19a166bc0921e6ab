// Stands in for SAP JCo's DefaultListMetaData (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

/**
 * Field descriptions made by {@link com.sap.conn.jco.JCo#createListMetaData}.
 */
public class DefaultListMetaData extends AbstractMetaData {

    public DefaultListMetaData(String name) {
        super(name);
    }
}
