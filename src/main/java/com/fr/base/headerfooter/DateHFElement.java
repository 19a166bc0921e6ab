package com.fr.base.headerfooter;

import com.fr.general.FRFont;

import java.text.DateFormat;
import java.util.Date;

/**
 * Today's date, formatted when it is painted.
 */
public class DateHFElement extends TextHFElement {

    private DateFormat dateFormat;

    /**
     * @param dateFormat the format; null gives the locale's date format
     */
    public DateHFElement(FRFont font, DateFormat dateFormat) {
        // The stored text stays empty because getText is overridden and works the text out on each
        // call.
        super("", font);
        this.dateFormat = dateFormat == null ? DateFormat.getDateInstance() : dateFormat;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * The current time in the format.
     */
    public String getText() {
        // A new Date on each call, so every painting shows the date at the time it is painted.
        return dateFormat.format(new Date());
    }
}
