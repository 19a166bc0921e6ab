package com.fr.performance;

/**
 * Adds up the estimated memory that the data read so far takes, in bytes.
 */
public class RuntimeMonitor {

    private long memory;

    /**
     * Adds the estimate; no limit is set, so no amount is refused.
     */
    public synchronized void addMemoryAndCheck(long bytes) {
        memory += bytes;
    }
}
