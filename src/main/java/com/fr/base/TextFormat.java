package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format that shows a value as its plain text, never as a number or a date.
 */
public class TextFormat extends Format {

    /**
     * The format has no state, so one instance serves all callers.
     */
    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    /**
     * The rest of the source, as it is.
     */
    public Object parseObject(String source, ParsePosition pos) {
        // Takes everything from the parse position to the end, so parsing never fails.
        String text = source.substring(pos.getIndex());
        // Moving the index to the end tells the caller the whole source was used.
        pos.setIndex(source.length());
        return text;
    }
}
