package com.fr.general;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvProvider;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context shared by the whole program.
 */
public class GeneralContext {

    private static Locale locale = Locale.getDefault();

    private static DefaultValues defaultValues = new DefaultValues();

    private static EnvProvider envProvider;

    /**
     * Copy-on-write lets listeners be added while a change is being fired, without a
     * ConcurrentModificationException.
     */
    private static List<EnvChangedListener> envChangedListeners = new CopyOnWriteArrayList<EnvChangedListener>();

    private GeneralContext() {
    }

    /**
     * @return the locale of the program
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * @return the default formats and font of the program
     */
    public static DefaultValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * @return the current environment, or null before one is set
     */
    public static EnvProvider getEnvProvider() {
        return envProvider;
    }

    /**
     * Makes the environment current and tells every registered listener.
     */
    public static void setEnvProvider(EnvProvider provider) {
        // The field is set before listeners are told, so they read the new environment.
        envProvider = provider;
        fireEnvChangedListener();
    }

    /**
     * A file of the current environment's resources, e.g. "privilege.xml".
     *
     * @param classPathFallback whether a resource of that name on the class path is taken when
     *                          the environment has no such file
     * @return null when there is none
     */
    public static InputStream getResourceStream(String name, boolean classPathFallback) throws Exception {
        // Without an environment only the class path is tried, and only when classPathFallback is
        // true.
        InputStream in = envProvider == null ? null : envProvider.readResource(name);
        if (in == null && classPathFallback) {
            in = GeneralContext.class.getClassLoader().getResourceAsStream(name);
        }
        return in;
    }

    /**
     * Registers a listener told of every later change of the current environment.
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
        envChangedListeners.add(listener);
    }

    private static void fireEnvChangedListener() {
        // A listener that throws stops the ones after it from being told.
        for (EnvChangedListener listener : envChangedListeners) {
            listener.envChanged();
        }
    }
}
