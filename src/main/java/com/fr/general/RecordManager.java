package com.fr.general;

/**
 * Stores error and schedule records, for example into the record tables of a database.
 */
public interface RecordManager {

    /**
     * @return whether records can be stored now
     */
    public boolean isOK();

    /**
     * Stores an error record.
     */
    public void recordErrorInfo(String templateName, short errorType, String sinfo, String msg, String trace, String sqlInfo);

    /**
     * Stores a schedule (or single sign-on synchronisation) record.
     */
    public void recordScheduleInfo(String templateName, short errortype, String ftler, String declareInfo,
                                   String evlog, String sinfo, String sqlInfo);
}
