// Stands in for SAP JCo's DefaultStructure (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoStructure;

/**
 * One record of values.
 */
public class DefaultStructure extends AbstractRecord implements JCoStructure {

    private final Object[] values;

    public DefaultStructure(AbstractMetaData metaData) {
        super(metaData);
        this.values = newValues();
    }

    protected Object[] current() {
        return values;
    }
}
