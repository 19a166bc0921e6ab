/*
 * Tests FRLogger, a singleton whose state carries over between tests: level filtering, publishing
 * to handlers, per-user record lists, console handlers and parameter-string formatting. It also
 * tests the RecordManager, which stores error and schedule entries. setUp adds a capturing handler
 * and a RecordManager that flattens each stored call into one pipe-joined string. tearDown closes
 * the record, removes the handler, clears the thread's user and resets both kinds of level to
 * ERROR, so no test sees another test's leftovers.
 */
package com.fr.general;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FRLoggerTest {

    /**
     * This is the shared singleton, which is why tearDown undoes everything setUp and the tests
     * change.
     */
    private FRLogger logger = FRLogger.getLogger();
    /**
     * Holds every LogRecord the logger hands to the capturing handler, in publishing order.
     */
    private List<LogRecord> published = new ArrayList<LogRecord>();
    /**
     * Holds one string per RecordManager call. Traces are reduced to true or false so that stack
     * text never enters a comparison.
     */
    private List<String> stored = new ArrayList<String>();
    /**
     * When set, recordErrorInfo throws, so a test can check that a failing store does not break
     * logging.
     */
    private boolean failRecording;

    private Handler handler = new Handler() {
        public void publish(LogRecord record) {
            published.add(record);
        }
        public void flush() {
        }
        public void close() {
        }
    };

    @Before
    public void setUp() {
        logger.setLogLevel(FRLogLevel.ERROR);
        logger.addLogHandler(handler);
        logger.initRecord(new RecordManager() {
            public boolean isOK() {
                return true;
            }
            // Stored as template|type|sinfo|message|hasTrace|sql. For example, error("boom") with
            // no template or throwable gives "No template|6|null|boom|false|".
            public void recordErrorInfo(String tpl, short type, String sinfo, String msg, String trace, String sql) {
                if (failRecording) {
                    throw new IllegalStateException("db down");
                }
                stored.add(tpl + "|" + type + "|" + sinfo + "|" + msg + "|" + (trace != null) + "|" + sql);
            }
            public void recordScheduleInfo(String tpl, short type, String ftler, String declareInfo,
                                           String evlog, String sinfo, String sql) {
                // Stored as template|type|ftler|declareInfo|hasEvlog|sinfo|sql.
                stored.add(tpl + "|" + type + "|" + ftler + "|" + declareInfo + "|" + (evlog != null) + "|" + sinfo + "|" + sql);
            }
        });
    }

    @After
    public void tearDown() {
        logger.closeRecord();
        logger.LOGGER.removeHandler(handler);
        logger.setThreadLocal(null);
        // Both the flagged and unflagged levels are reset. levelFiltersMessages shows that a level
        // set with true outlasts a plain setLogLevel call.
        logger.setLogLevel(FRLogLevel.ERROR, true);
        logger.setLogLevel(FRLogLevel.ERROR, false);
    }

    @Test
    public void errorIsPublishedKeptAndRecorded() {
        // The recorder list keeps entries from earlier tests, so growth is measured from the
        // current size.
        int kept = logger.getRecorders().size();
        logger.setThreadLocal("u1");
        // This per-user list may still hold records from earlier tests. It is cleared so that the
        // count below is exactly the new entry.
        List userRecords = logger.getUserLogRecords("u1");
        userRecords.clear();

        logger.error("boom");

        assertEquals(1, published.size());
        assertEquals("boom", published.get(0).getMessage());
        assertEquals(FRLogLevel.ERROR, published.get(0).getLevel());
        assertEquals(kept + 1, logger.getRecorders().size());
        assertEquals(1, userRecords.size());
        assertTrue(logger.isRecordOK());
        // Type 6 is stored for a plain error. sinfo is stored as null, sql as an empty string, and
        // the trace flag is false because no throwable was passed.
        assertEquals("No template|6|null|boom|false|", stored.get(0));

        // After closeRecord the logger reports that recording is no longer available.
        logger.closeRecord();
        assertFalse(logger.isRecordOK());
    }

    @Test
    public void levelFiltersMessages() {
        // At ERROR level, debug and info are dropped, but infoWithServerLevel is still published,
        // so only "s" arrives.
        logger.debug("d");
        logger.info("i");
        logger.infoWithServerLevel("s");
        assertEquals(1, published.size());
        assertEquals("s", published.get(0).getMessage());
        assertFalse(logger.isLoggable(FRLogLevel.WARNING));

        // After a level is set with true, the next plain setLogLevel(ERROR) leaves DEBUG in place,
        // and only the second such call takes effect.
        logger.setLogLevel(FRLogLevel.DEBUG, true);
        logger.setLogLevel(FRLogLevel.ERROR);
        assertEquals(FRLogLevel.DEBUG, logger.getLogLevel());
        logger.setLogLevel(FRLogLevel.ERROR);
        assertEquals(FRLogLevel.ERROR, logger.getLogLevel());
    }

    @Test
    public void consoleHandlersSplitAtInfoAndWarning() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        Handler info;
        Handler error;
        try {
            // The handlers keep the streams that were current when they were built. So the streams
            // are swapped only while constructing them, restored in finally, and the handlers
            // still write into the byte buffers afterwards.
            System.setOut(new PrintStream(outBytes));
            System.setErr(new PrintStream(errBytes));
            info = logger.new FRLoggerInfoConsoleHandler();
            error = logger.new FRLoggerErrorConsoleHandler();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The info handler must print INFO but not WARNING, and the error handler the reverse, so
        // every record lands on exactly one stream.
        for (Level level : new Level[]{FRLogLevel.INFO, FRLogLevel.WARNING}) {
            info.publish(new LogRecord(level, "at " + level.getName()));
            error.publish(new LogRecord(level, "at " + level.getName()));
        }
        assertTrue(outBytes.toString().contains("at INFO"));
        assertFalse(outBytes.toString().contains("at WARNING"));
        assertTrue(errBytes.toString().contains("at WARNING"));
        assertFalse(errBytes.toString().contains("at INFO"));
    }

    @Test
    public void packedExceptionDescribesError() {
        // The declare gives type 2, a description, sinfo and sql. It is nested as the cause of a
        // RuntimeException, and the logger still finds it, as the prefixed message shows.
        LogDeclare declare = new LogDeclare((short) 2, "Query failed", "info", "select 1");
        LogPackedException packed = new LogPackedException(new Exception("x"), declare, new LogDuaration("a.cpt"));

        logger.error("timeout", new RuntimeException(packed));

        assertEquals("Query failed :\ntimeout", published.get(0).getMessage());
        // a.cpt comes from the LogDuaration, type 2 and the sql from the declare, and the trace
        // flag is true because a throwable was given.
        assertEquals("a.cpt|2|info|Query failed :\ntimeout|true|select 1", stored.get(0));
    }

    @Test
    public void scheduleRecordsTypeByException() {
        // scheduleInfo stores type 7 and scheduleError stores type 8 with the detail. Only the
        // error passes the ERROR level and gets published.
        logger.scheduleInfo("task", "done");
        logger.scheduleError("task", "failed", new Exception("x"), "detail");
        assertEquals("task|7|null|done|false|null|", stored.get(0));
        assertEquals("task|8|null|failed|true|detail|", stored.get(1));
        assertEquals(1, published.size());
    }

    @Test
    public void failingRecordManagerOnlyWarns() {
        // WARNING lets the warning that the logger emits on a store failure reach the handler.
        logger.setLogLevel(FRLogLevel.WARNING);
        failRecording = true;
        logger.error("boom");
        // The store's exception does not propagate. The last published record is the warning that
        // recording is closed.
        assertEquals("RecordManager error. Record is close.", published.get(published.size() - 1).getMessage());
    }

    @Test
    public void paramStringSortsKeysIgnoringCase() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("b", new Integer(1));
        map.put("A", "x");
        map.put("c", null);
        // Keys are ordered ignoring case (A, b, c). Each non-null value is followed by its class
        // name in brackets, and a null value appears alone.
        assertEquals("A : x[java.lang.String], b : 1[java.lang.Integer], c : null", FRLogger.createParamString(map));
    }
}
