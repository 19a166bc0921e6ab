package com.fr.data.impl;

/**
 * A configured data connection. The charset pair says how SQL text is re-encoded for a database
 * whose driver uses another charset than the server.
 */
public interface Connection {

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
