// Stands in for SAP JCo's JCoServerFunctionHandler (com.sap.conn.jco.server), which no Maven registry
// serves. Here it is the behaviour of the SAP system registered with JCoDestinationManager.
package com.sap.conn.jco.server;

import com.sap.conn.jco.JCoFunction;

/**
 * Runs a function: reads its import and table parameters and fills its export and table
 * parameters.
 */
public interface JCoServerFunctionHandler {

    /**
     * Unlike JCo's handler, it gets no JCoServerContext and declares no ABAP exceptions.
     */
    void handleRequest(JCoFunction function);
}
