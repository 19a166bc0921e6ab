package com.fr.base;

/**
 * Thrown when an environment cannot be used, e.g. its working directory is not valid.
 */
public class EnvException extends Exception {

    /**
     * The message becomes the exception's detail message; no cause is attached.
     */
    public EnvException(String message) {
        super(message);
    }
}
