package com.fr.general;

import java.util.Locale;

/**
 * The context shared by the whole program.
 */
public class GeneralContext {

    private static Locale locale = Locale.getDefault();

    private GeneralContext() {
    }

    /**
     * @return the locale of the program
     */
    public static Locale getLocale() {
        return locale;
    }
}
