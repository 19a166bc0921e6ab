package com.fr.general;

/**
 * Wraps an exception together with the declare and the duration that were current when it
 * happened, so they are still known where it is logged.
 */
public class LogPackedException extends RuntimeException {

    private LogDeclare logDeclare;

    private LogDuaration logDuaration;

    public LogPackedException(Throwable cause, LogDeclare logDeclare, LogDuaration logDuaration) {
        // The original exception is kept as the cause; declare and duration may be null.
        super(cause);
        this.logDeclare = logDeclare;
        this.logDuaration = logDuaration;
    }

    public LogDeclare getLogDeclare() {
        return logDeclare;
    }

    public LogDuaration getLogDuaration() {
        return logDuaration;
    }
}
