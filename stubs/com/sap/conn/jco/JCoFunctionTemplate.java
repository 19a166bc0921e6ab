// Stands in for SAP JCo's JCoFunctionTemplate (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.DefaultParameterList;

/**
 * The description of a function module's parameters.
 */
public class JCoFunctionTemplate {

    private final String name;
    private final JCoListMetaData imports;
    private final JCoListMetaData exports;
    private final JCoListMetaData tables;

    JCoFunctionTemplate(String name, JCoListMetaData imports, JCoListMetaData exports, JCoListMetaData tables) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
    }

    public String getName() {
        return name;
    }

    /**
     * A new call of the function, with fresh parameter values.
     */
    public JCoFunction getFunction() {
        return new JCoFunction(name, list(imports), list(exports), list(tables));
    }

    private static JCoParameterList list(JCoListMetaData metaData) {
        return metaData == null ? null : new DefaultParameterList((AbstractMetaData) metaData);
    }
}
