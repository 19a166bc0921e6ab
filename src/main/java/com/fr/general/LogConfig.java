package com.fr.general;

/**
 * The process-wide settings of what is recorded.
 */
public class LogConfig {

    private static LogConfig logConfig = new LogConfig();

    private boolean recordErr = true;

    /**
     * @return the log configuration in use
     */
    public static LogConfig getLogConfig() {
        return logConfig;
    }

    /**
     * @return whether errors are recorded
     */
    public boolean isRecordErr() {
        return recordErr;
    }
}
