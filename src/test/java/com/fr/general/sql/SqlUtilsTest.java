/*
 * Checks tryConvertToNoRecord, which rewrites a SELECT so it returns no rows by adding 1 = 0 to
 * the WHERE clause of each part. It upper-cases the keywords and parenthesises an existing
 * condition. Statements other than SELECT, text it cannot parse, selects with function calls and
 * very long statements come back exactly as given.
 */
package com.fr.general.sql;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SqlUtilsTest {

    @Test
    public void selectsGetAFalseConditionInEveryPart() {
        assertEquals("SELECT a, b FROM t WHERE 1 = 0",
                SqlUtils.tryConvertToNoRecord("select a, b from t"));
        // The existing condition is parenthesised, so the AND applies to the whole OR rather than
        // to c = 2 alone.
        assertEquals("SELECT a FROM t WHERE (b = 1 OR c = 2) AND 1 = 0",
                SqlUtils.tryConvertToNoRecord("select a from t where b = 1 or c = 2"));
        // Each UNION branch gets its own false condition; the first had no WHERE clause, so one is
        // created for it.
        assertEquals("SELECT a FROM t WHERE 1 = 0 UNION SELECT a FROM u WHERE (b > 3) AND 1 = 0",
                SqlUtils.tryConvertToNoRecord("select a from t union select a from u where b > 3"));
    }

    @Test
    public void otherStatementsAndSkippedSqlStayUnchanged() {
        String update = "update t set a = 1";
        assertEquals(update, SqlUtils.tryConvertToNoRecord(update));
        String unparsable = "select from where";
        assertEquals(unparsable, SqlUtils.tryConvertToNoRecord(unparsable));
        String withCall = "select now() from t";
        assertEquals(withCall, SqlUtils.tryConvertToNoRecord(withCall));
        // A valid SELECT padded to over 10001 characters also comes back unchanged.
        StringBuilder tooLong = new StringBuilder("select a from t where a = 'x");
        while (tooLong.length() < 10001) {
            tooLong.append('x');
        }
        tooLong.append('\'');
        assertEquals(tooLong.toString(), SqlUtils.tryConvertToNoRecord(tooLong.toString()));
    }
}
