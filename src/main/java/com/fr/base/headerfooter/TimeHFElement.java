package com.fr.base.headerfooter;

import com.fr.general.FRFont;

import java.text.DateFormat;

/**
 * The current time, formatted when it is painted.
 */
public class TimeHFElement extends DateHFElement {

    /**
     * @param dateFormat the format; null gives the locale's time format
     */
    public TimeHFElement(FRFont font, DateFormat dateFormat) {
        // readXML passes null when no format was saved, so this default is what a missing format
        // reads back as.
        super(font, dateFormat == null ? DateFormat.getTimeInstance() : dateFormat);
    }
}
