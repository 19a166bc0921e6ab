/*
 * One shared builder of insert statements for the schedule record table; RecordTables also uses
 * its name and column constants for that table's index.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.general.Record;

import java.sql.Types;
import java.util.Date;

public class ScheduleRecord implements Record {

    public static final String TABLE_NAME            = "fr_schedulerecord";

    public static final String TNAME_COLUMNNAME      = "tname";

    public static final int    TNAME_COLUMNTYPE      = Types.VARCHAR;

    public static final String TYPE_COLUMNNAME       = "type";

    public static final int    TYPE_COLUMNTYPE       = Types.TINYINT;

    public static final String SINFO_COLUMNNAME      = "sinfo";

    public static final int    SINFO_COLUMNTYPE      = Types.VARCHAR;

    public static final String MSG_COLUMNNAME        = "msg";

    public static final int    MSG_COLUMNTYPE        = Types.VARCHAR;

    public static final String TRACE_COLUMNNAME      = "trace";

    public static final int    TRACE_COLUMNTYPE      = Types.LONGVARCHAR;

    public static final String LOGTIME_COLUMNNAME    = "logtime";

    public static final int    LOGTIME_COLUMNTYPE    = Types.TIMESTAMP;

    public static final String DETAILMSG_COLUMNNAME  = "detailmsg";

    public static final int    DETAILMSG_COLIMNTYPE  = Types.VARCHAR;

    // 惟一实例
    private static ScheduleRecord SC = new ScheduleRecord();

    // 禁止实例化
    private ScheduleRecord() {

    }

    public static ScheduleRecord getInstance() {
        return SC;
    }

    /**
     * Returns null without building anything when logTime is null, so callers must check the
     * result. tname and type are always set, while sinfo, msg, trace and detailMsg are added only
     * when non-null and are otherwise left out of the statement. Example: a null trace and
     * detailMsg give an insert with tname, type, sinfo, msg and logtime.
     */
    public Insert createInsert(String templateName, short type, String sinfo, String msg, String trace, Date logTime, String detailMsg) {
        if (logTime == null) {
            return null;
        }

        Insert insert = new Insert(new Table(TABLE_NAME));
        insert.addColumn(TNAME_COLUMNNAME, TNAME_COLUMNTYPE, templateName);
        // type is boxed as a Short for the TINYINT column.
        insert.addColumn(TYPE_COLUMNNAME, TYPE_COLUMNTYPE, new Short(type));
        if (sinfo != null) {
            insert.addColumn(SINFO_COLUMNNAME, SINFO_COLUMNTYPE, sinfo);
        }
        if (msg != null) {
            insert.addColumn(MSG_COLUMNNAME, MSG_COLUMNTYPE, msg);
        }
        if (trace != null) {
            insert.addColumn(TRACE_COLUMNNAME, TRACE_COLUMNTYPE, trace);
        }
        if (detailMsg != null) {
            insert.addColumn(DETAILMSG_COLUMNNAME, DETAILMSG_COLIMNTYPE, detailMsg);
        }
        insert.addColumn(LOGTIME_COLUMNNAME, LOGTIME_COLUMNTYPE, logTime);
        return insert;
    }

    /**
     * Gives the same value as TABLE_NAME through the Record interface.
     */
    public String getTableName() {
        return TABLE_NAME;
    }
}
