package com.fr.base;

/**
 * What the core keeps for the work on the current thread.
 */
public class FRCoreContext {

    /**
     * Set while the thread paints pages for an export, null otherwise.
     */
    public static final ThreadLocal<Boolean> TMAP = new ThreadLocal<Boolean>();

    /**
     * Holds only static state; each thread sees its own TMAP value, null until that thread sets
     * it.
     */
    private FRCoreContext() {
    }
}
