package com.fr.performance;

/**
 * Where the calculation reports its times and its memory estimates.
 */
public class PerformanceManager {

    /**
     * There is one recorder and one monitor for the whole process, so every caller adds to the
     * same totals.
     */
    private static final PerformanceRecorder RECORDER = new PerformanceRecorder();
    private static final RuntimeMonitor RUNTIME_MONITOR = new RuntimeMonitor();

    private PerformanceManager() {
    }

    public static PerformanceRecorder getRecorder() {
        return RECORDER;
    }

    public static RuntimeMonitor getRuntimeMonitor() {
        return RUNTIME_MONITOR;
    }
}
