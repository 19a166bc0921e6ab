package com.fr.general;

/**
 * The record manager used while recording is off: it is never ready and stores nothing.
 */
public class NoRecordManager implements RecordManager {

    /**
     * Always false, so callers that check it skip recording; the record methods drop everything
     * anyway.
     */
    public boolean isOK() {
        return false;
    }

    public void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace, String sqlInfo) {
    }

    public void recordScheduleInfo(String templateName, short errortype, String ftler, String declareInfo,
                                   String evlog, String sinfo, String sqlInfo) {
    }
}
