// Stands in for SAP JCo's JCoDestination (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

import com.sap.conn.jco.server.JCoServerFunctionHandler;

import java.util.Properties;

/**
 * A configured SAP system: the logon properties of a destination name.
 */
public class JCoDestination {

    private final Properties properties;

    JCoDestination(Properties properties) {
        this.properties = properties;
    }

    /**
     * @throws JCoException when no system answers at the destination's host
     */
    public JCoRepository getRepository() throws JCoException {
        // Finds a system registered by host; nothing is connected.
        return JCoDestinationManager.system(this).repository;
    }

    /**
     * Checks that the system answers.
     */
    public void ping() throws JCoException {
        JCoDestinationManager.system(this);
    }

    Properties getProperties() {
        return properties;
    }

    void run(JCoFunction function) throws JCoException {
        JCoServerFunctionHandler handler = JCoDestinationManager.system(this).handler;
        handler.handleRequest(function);
    }
}
