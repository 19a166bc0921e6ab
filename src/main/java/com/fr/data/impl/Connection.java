package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A configured data connection. The charset pair says how SQL text is re-encoded for a database
 * whose driver uses another charset than the server.
 */
public interface Connection extends XMLable {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * Throws when no connection can be opened.
     */
    void testConnection() throws Exception;

    /**
     * @return the class name of the JDBC driver
     */
    String getDriver();

    /**
     * @return the database's own charset name, or null/blank when no conversion applies
     */
    String getOriginalCharsetName();

    /**
     * @return the charset name the text is taken in on this side, or null/blank when no conversion
     * applies
     */
    String getNewCharsetName();
}
