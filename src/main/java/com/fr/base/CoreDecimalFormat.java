package com.fr.base;

import java.text.DecimalFormat;

/**
 * A decimal format made from another one, keeping its symbols, with its own pattern.
 */
public class CoreDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    /**
     * @param format  the format whose symbols are kept
     * @param pattern the pattern, such as "#.##"
     */
    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        // The pattern is applied with the given symbols, so separators stay those of format and
        // not those of the default locale.
        super(pattern, format.getDecimalFormatSymbols());
    }
}
