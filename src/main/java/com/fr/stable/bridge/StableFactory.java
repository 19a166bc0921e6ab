package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets the lower layers reach objects of the upper ones: each object is registered under a
 * mark and looked up by that mark.
 */
public class StableFactory {

    private static Map<String, Object> markedObjects = new ConcurrentHashMap<String, Object>();

    private StableFactory() {
    }

    /**
     * Registers the object under the mark, replacing any object registered before.
     */
    public static void registerMarkedObject(String mark, Object object) {
        markedObjects.put(mark, object);
    }

    /**
     * The object registered under the mark, or null when none is.
     *
     * @throws ClassCastException if the registered object is not of the given type
     */
    public static <T> T getMarkedObject(String mark, Class<T> type) {
        return type.cast(markedObjects.get(mark));
    }
}
