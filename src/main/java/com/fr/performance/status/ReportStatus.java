package com.fr.performance.status;

/**
 * What the report of a session is busy with.
 */
public enum ReportStatus {
    /**
     * A thread holds one of these through the runtime monitor, or null if it set none.
     */
    EXPORT_EXCEL_2003,
    EXPORT_EXCEL_2007,
    COMPLETE
}
