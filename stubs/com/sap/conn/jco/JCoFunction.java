// Stands in for SAP JCo's JCoFunction (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * One call of a function module: its parameter values, filled by the caller and by the system
 * that runs it.
 */
public class JCoFunction {

    private final String name;
    private final JCoParameterList imports;
    private final JCoParameterList exports;
    private final JCoParameterList tables;

    JCoFunction(String name, JCoParameterList imports, JCoParameterList exports, JCoParameterList tables) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
    }

    public String getName() {
        return name;
    }

    /**
     * @return null when the function has no import parameters; likewise the other lists
     */
    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    /**
     * Runs the function on the destination's system; afterwards the first row of each table
     * parameter is current.
     */
    public void execute(JCoDestination destination) throws JCoException {
        // The registered handler runs the call in-process; no RFC is sent.
        destination.run(this);
        if (tables != null) {
            for (int i = 0; i < tables.getFieldCount(); i++) {
                tables.getTable(tables.getMetaData().getName(i)).firstRow();
            }
        }
    }
}
