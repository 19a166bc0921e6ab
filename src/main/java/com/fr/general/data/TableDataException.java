package com.fr.general.data;

/**
 * Thrown when table data can't be read: no connection, a failed query, a bad result.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped the read as the cause.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
