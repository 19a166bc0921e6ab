package com.fr.stable;

/**
 * Constant values shared across the engine.
 */
public class Constants {

    /**
     * The original value of a fill-in cell that has never had a value.
     */
    public static final Object INIT_NULL = new Object() {
        // Each marker is a distinct object equal to nothing else, so it is tested with ==;
        // toString gives its name.
        public String toString() {
            return "INIT_NULL";
        }
    };

    /**
     * The original value of a fill-in cell that has had a value, such as a calculated formula.
     */
    public static final Object INIT_NOT_NULL = new Object() {
        public String toString() {
            return "INIT_NOT_NULL";
        }
    };

    private Constants() {
    }
}
