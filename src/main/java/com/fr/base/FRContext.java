package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

import java.io.InputStream;
import java.util.Locale;

/**
 * The context of the server: the current environment, the logger and the locale.
 */
public class FRContext {

    private FRContext() {
    }

    /**
     * @return the current environment, or null before one is set
     */
    public static Env getCurrentEnv() {
        // The cast throws ClassCastException when the provider held by GeneralContext is not an
        // Env.
        return (Env) GeneralContext.getEnvProvider();
    }

    /**
     * Makes the environment current; the managers read from the previous one are dropped.
     */
    public static void setCurrentEnv(Env env) {
        GeneralContext.setEnvProvider(env);
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Locale getLocale() {
        return GeneralContext.getLocale();
    }

    /**
     * A resource bundled with the program, found on the class path by its name.
     *
     * @return null when there is no such resource
     */
    public static InputStream getResourceStream(String name) {
        // Class-loader names are relative to the class path root, with no leading slash. The
        // caller owns the stream and must close it.
        return FRContext.class.getClassLoader().getResourceAsStream(name);
    }
}
