package com.fr.performance;

/**
 * Totals, in nanoseconds, of the time spent running queries, fetching their rows and building
 * values from them.
 */
public class PerformanceRecorder {

    private long sqlExecuteTime;
    private long transferTime;
    private long buildDataTime;

    public synchronized void recordSqlExecuteTime(long time) {
        sqlExecuteTime += time;
    }

    public synchronized void addTransferTime(long time) {
        transferTime += time;
    }

    public void recordTransferTime(long time) {
        addTransferTime(time);
    }

    public synchronized void addBuildDataTime(long time) {
        buildDataTime += time;
    }

    public void recordBuildDataTime(long time) {
        addBuildDataTime(time);
    }
}
