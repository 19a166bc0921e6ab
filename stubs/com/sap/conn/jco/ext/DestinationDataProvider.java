// Stands in for SAP JCo's DestinationDataProvider (com.sap.conn.jco.ext), which no Maven registry serves.
package com.sap.conn.jco.ext;

import java.util.Properties;

/**
 * Gives the logon properties of destinations by name.
 */
public interface DestinationDataProvider {

    String JCO_ASHOST = "jco.client.ashost";
    String JCO_SYSNR = "jco.client.sysnr";
    String JCO_CLIENT = "jco.client.client";
    String JCO_USER = "jco.client.user";
    String JCO_PASSWD = "jco.client.passwd";

    /**
     * @return null when the name is unknown
     */
    Properties getDestinationProperties(String destinationName);
}
