// Stands in for SAP JCo's JCoDestinationManager (com.sap.conn.jco), which no Maven registry serves.
// An SAP system can't be had here: registerSystem, which the real class doesn't have, says which
// functions the system at a host knows and what it does when one runs.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Gives destinations by name, from the registered destination data provider.
 */
public class JCoDestinationManager {

    private static final Map<String, SapSystem> SYSTEMS = new HashMap<String, SapSystem>();

    private JCoDestinationManager() {
    }

    /**
     * @throws JCoException when no provider is registered or it doesn't know the name
     */
    public static JCoDestination getDestination(String name) throws JCoException {
        DestinationDataProvider provider = Environment.getDestinationDataProvider();
        Properties properties = provider == null ? null : provider.getDestinationProperties(name);
        if (properties == null) {
            throw new JCoException("Destination " + name + " does not exist");
        }
        return new JCoDestination(properties);
    }

    /**
     * Makes a system answer at the host (the "jco.client.ashost" property of destinations).
     */
    public static synchronized void registerSystem(String host, JCoRepository repository, JCoServerFunctionHandler handler) {
        SYSTEMS.put(host, new SapSystem(repository, handler));
    }

    static synchronized SapSystem system(JCoDestination destination) throws JCoException {
        String host = destination.getProperties().getProperty(DestinationDataProvider.JCO_ASHOST);
        // Only the ashost property picks the system. Unlike a real logon, sysnr, client, user and
        // password are never checked.
        SapSystem system = SYSTEMS.get(host);
        if (system == null) {
            throw new JCoException("Partner " + host + " not reached");
        }
        return system;
    }

    static class SapSystem {
        final JCoRepository repository;
        final JCoServerFunctionHandler handler;

        SapSystem(JCoRepository repository, JCoServerFunctionHandler handler) {
            this.repository = repository;
            this.handler = handler;
        }
    }
}
