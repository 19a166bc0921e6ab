package com.fr.performance;

import com.fr.performance.status.ReportStatus;

/**
 * Adds up the estimated memory that the data read so far takes, in bytes, the cells gone
 * through and the memory they take for a while, and keeps what the report of the session on
 * each thread is busy with.
 */
public class RuntimeMonitor {

    private long memory;
    private long temporaryMemory;
    private long unitCount;
    /**
     * Each thread sees only the status it set itself; a thread that never set one gets null.
     */
    private final ThreadLocal<ReportStatus> sessionStatus = new ThreadLocal<ReportStatus>();

    /**
     * Adds the estimate; no limit is set, so no amount is refused.
     */
    public synchronized void addMemoryAndCheck(long bytes) {
        memory += bytes;
    }

    /**
     * Adds memory that is given back once the work at hand ends; no limit is set.
     */
    public synchronized void addTemporaryMemoryAndCheck(long bytes) {
        temporaryMemory += bytes;
    }

    /**
     * Counts cells gone through.
     */
    public synchronized void addUnitCount(int count) {
        unitCount += count;
    }

    /**
     * Counts cells gone through, each taking bytesPerUnit of memory for a while.
     */
    public void checkAddUnitCount(int count, long bytesPerUnit) {
        // The method is not synchronized as a whole. The count and the memory are each added under
        // the lock, so another thread may see one without the other.
        addUnitCount(count);
        // The product is a long because bytesPerUnit is a long: 1000 cells at 48 bytes add 48000
        // bytes.
        addTemporaryMemoryAndCheck(count * bytesPerUnit);
    }

    /**
     * Sets what the session on this thread is busy with.
     */
    public void setCurrentSessionStatus(ReportStatus status) {
        sessionStatus.set(status);
    }

    public ReportStatus getCurrentSessionStatus() {
        return sessionStatus.get();
    }
}
