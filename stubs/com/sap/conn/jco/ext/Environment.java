// Stands in for SAP JCo's Environment (com.sap.conn.jco.ext), which no Maven registry serves.
package com.sap.conn.jco.ext;

/**
 * Holds the one destination data provider of the program.
 */
public final class Environment {

    private static DestinationDataProvider provider;

    private Environment() {
    }

    /**
     * @throws IllegalStateException when a provider is registered already
     */
    public static synchronized void registerDestinationDataProvider(DestinationDataProvider dataProvider) {
        if (provider != null) {
            throw new IllegalStateException("DestinationDataProvider already registered");
        }
        provider = dataProvider;
    }

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return provider != null;
    }

    /**
     * The registered provider, or null; for the destination manager.
     */
    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return provider;
    }
}
