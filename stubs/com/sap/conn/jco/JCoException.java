// Stands in for SAP JCo's JCoException (com.sap.conn.jco), which no Maven registry serves.
package com.sap.conn.jco;

/**
 * A failure to reach an SAP system or to run a function there.
 */
public class JCoException extends Exception {

    public JCoException(String message) {
        super(message);
    }
}
