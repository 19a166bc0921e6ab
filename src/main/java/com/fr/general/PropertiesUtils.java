package com.fr.general;

import com.fr.stable.EnvProvider;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings kept as properties files among the resources of the current environment.
 */
public class PropertiesUtils {

    private static final String SEQUENCE = "sequence";

    private static Properties sequenceProperties;

    private PropertiesUtils() {
    }

    /**
     * Reads the sequence settings ("sequence.properties", e.g. "orders.increaseKey=id") unless
     * they have been read already.
     */
    public static synchronized void initSequenceProperties() {
        // Any non-null result counts as read, even an empty one, so a missing file is not looked
        // for again.
        if (sequenceProperties == null) {
            sequenceProperties = getProperties(SEQUENCE);
        }
    }

    /**
     * The sequence settings read by {@link #initSequenceProperties}, null before.
     */
    public static Properties getSequenceProperties() {
        return sequenceProperties;
    }

    /**
     * The properties of the resource named name + ".properties", read as ISO-8859-1 as properties
     * files are; empty when there is no environment or no such resource.
     */
    public static Properties getProperties(String name) {
        Properties properties = new Properties();
        EnvProvider env = GeneralContext.getEnvProvider();
        // Without an environment the empty set is returned, and initSequenceProperties keeps it.
        if (env == null) {
            return properties;
        }
        try {
            InputStream in = env.readResource(name + ".properties");
            if (in != null) {
                try {
                    // The finally closes the stream even when load fails; the failure is logged
                    // below and any keys loaded so far are returned.
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return properties;
    }
}
