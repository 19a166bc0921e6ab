package com.fr.general;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats and conversions.
 */
public class DateUtils {

    /**
     * Date and time, e.g. "2014-03-01 08:30:00". Shared: use it from one thread at a time.
     */
    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Date only, e.g. "2014-03-01", the form in which dates go to the web client's editors.
     * Shared: use it from one thread at a time.
     */
    public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Date only, e.g. "2014-03-01". Shared: use it from one thread at a time.
     */
    public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateUtils() {
    }

    /**
     * The date that the value stands for: a date itself, milliseconds since 1970, or text as
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     *
     * @param returnNull what a value that is no date gives: null when true, the current time when
     *                   false, as the other defaults of a date column
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A number counts as milliseconds, e.g. 0 is the start of 1970 in UTC.
            return new Date(((Number) value).longValue());
        }
        if (value != null) {
            // Surrounding spaces are ignored.
            String text = value.toString().trim();
            for (int i = 0; i < PATTERNS.length; i++) {
                // A new format for each try, so concurrent calls share no parser state.
                ParsePosition position = new ParsePosition(0);
                // Parsing is lenient, so "2014-13-01" gives a date in the next January.
                Date date = new SimpleDateFormat(PATTERNS[i]).parse(text, position);
                // The whole text must be used: "2014-03-01 08:30" fails the first pattern and
                // stops at 10 of 16 characters on the second, so it is rejected.
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            }
        }
        return returnNull ? null : new Date();
    }

    /**
     * The date that the text stands for, as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
     *
     * @param returnNull what text that is no date gives: null when true, the current time when false
     */
    public static Date string2Date(String text, boolean returnNull) {
        return object2Date(text, returnNull);
    }
}
