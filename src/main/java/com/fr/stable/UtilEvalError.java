package com.fr.stable;

/**
 * Thrown when a formula can't be evaluated.
 */
public class UtilEvalError extends Exception {

    /**
     * The message is the only detail carried; no cause is attached.
     */
    public UtilEvalError(String message) {
        super(message);
    }
}
