package com.fr.general;

/**
 * Describes the work under way when an error happens: its record type, a description that
 * heads the error message, further information and the SQL run so far.
 */
public class LogDeclare {

    private short declareType;

    private String declareContent;

    private String declareInfo;

    /**
     * Null until the first finished query, then grown by FRLogManager.declareSQLEnd with each
     * query's text.
     */
    private String sqlInfo;

    /**
     * There are no setters; a change means building a new declare.
     */
    public LogDeclare(short declareType, String declareContent, String declareInfo, String sqlInfo) {
        this.declareType = declareType;
        this.declareContent = declareContent;
        this.declareInfo = declareInfo;
        this.sqlInfo = sqlInfo;
    }

    public short getDeclareType() {
        return declareType;
    }

    public String getDeclareContent() {
        return declareContent;
    }

    public String getDeclareInfo() {
        return declareInfo;
    }

    public String getSqlInfo() {
        return sqlInfo;
    }
}
