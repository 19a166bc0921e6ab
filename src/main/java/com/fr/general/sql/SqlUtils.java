package com.fr.general.sql;

import com.fr.general.FRLogger;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import com.fr.general.sql.converter.NoRecordConverter;
import com.fr.stable.StringUtils;

import java.io.StringReader;

/**
 * Some Utilities for sqls.
 * Only provides tryConvertToNoRecord to convert select-sql to no record select-sql now.
 */
public class SqlUtils {
    /**
     * Shared by every caller; one parser instance is reused for each validity check.
     */
    private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
    private static final int MAX_LENGTH = 10000;

    /**
     * convert select sql to no record select sql
     *
     * @param sql sql
     * @return no record select sql
     * @throws JSQLParserException .
     */
    private static String convertToNoRecord(String sql) throws JSQLParserException {
        return NoRecordConverter.convert(sql);
    }

    /**
     * Try to convert select sql to no record select sql
     * Too long sql and sql containing '()' will not be converted
     *
     * @param originalSql originalSql
     * @return no record select sql
     */

    public static String tryConvertToNoRecord(String originalSql) {
        // Over-long statements and ones containing "()" are returned unchanged without being
        // parsed, so function calls such as now() never reach the converter.
        if (isTooLong(originalSql) || containsBrackets(originalSql)) {
            return originalSql;
        }

        // Starts as the original, so a parse failure in the converter returns the input unchanged.
        String retSql = originalSql;
        try {
            String noRecordSql = convertToNoRecord(originalSql);

            // The converted text is parsed again and only used if it still parses; otherwise the
            // original is kept and both versions are logged.
            if (isValid(noRecordSql)) {
                retSql = noRecordSql;
            } else {
                retSql = originalSql;
                FRLogger.getLogger().error(
                        "Convert To No Record Sql Error:\n" +
                                "        originalSql:" + originalSql + "\n" +
                                "        convertedSql:" + noRecordSql
                );
            }
        } catch (JSQLParserException ignore) {
        }

        return retSql;

    }

    private static boolean isTooLong(String sql) {
        // A statement of exactly 10000 characters is still converted; 10001 is not.
        return sql.length() > MAX_LENGTH;
    }

    private static boolean containsBrackets(String sql) {
        return StringUtils.contains(sql, "()");
    }

    private static boolean isValid(String sql) {
        try {
            parserManager.parse(new StringReader(sql));
            return true;
        } catch (JSQLParserException e) {
            return false;
        }
    }
}
