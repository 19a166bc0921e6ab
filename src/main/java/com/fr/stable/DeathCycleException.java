package com.fr.stable;

/**
 * Thrown when cells depend on each other in a cycle, so none of them can be calculated first.
 */
public class DeathCycleException extends RuntimeException {

    /**
     * It is unchecked, so it passes up through the calculation without being declared.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
