package com.fr.write;

/**
 * A failure while writing filled-in data.
 */
public class WriteException extends Exception {

    /**
     * The cause is kept, so the stack trace of the underlying failure stays with the message.
     */
    public WriteException(String message, Throwable e) {
        super(message, e);
    }

    public WriteException(String message) {
        super(message);
    }
}
