// Stands in for SAP JCo's DefaultParameterList (com.sap.conn.jco.rt), which no Maven registry serves.
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;

/**
 * The values of a function's parameters of one kind.
 */
public class DefaultParameterList extends AbstractRecord implements JCoParameterList {

    private final Object[] values;

    public DefaultParameterList(AbstractMetaData metaData) {
        super(metaData);
        this.values = newValues();
    }

    protected Object[] current() {
        return values;
    }

    public JCoListMetaData getListMetaData() {
        return metaData;
    }
}
