package com.fr.general;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * A published log record together with the time it was published.
 */
public class LogRecordTime {

    private Date time;

    private LogRecord logRecord;

    /**
     * The time is given by the caller and kept apart from the record's own timestamp.
     */
    public LogRecordTime(Date time, LogRecord logRecord) {
        this.time = time;
        this.logRecord = logRecord;
    }

    public Date getTime() {
        return time;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }
}
