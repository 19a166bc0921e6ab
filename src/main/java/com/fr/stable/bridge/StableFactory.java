package com.fr.stable.bridge;

import com.fr.general.FRLogger;

import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.script.NameSpace;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets the lower layers reach objects of the upper ones: each object is registered under a
 * mark and looked up by that mark.
 */
public class StableFactory {

    private static Map<String, Object> markedObjects = new ConcurrentHashMap<String, Object>();

    private static NameSpace defaultNameSpace;

    private static AttachmentIDCreator attachmentIDCreator;

    private static List<String> files4WebClient = new CopyOnWriteArrayList<String>();
    private static List<String> chartFiles4WebClient = new CopyOnWriteArrayList<String>();
    private static List<String> chartFiles4IEWebClient = new CopyOnWriteArrayList<String>();
    private static List<String> files4MobileWebClient = new CopyOnWriteArrayList<String>();
    private static List<String> cssFiles4WebClient = new CopyOnWriteArrayList<String>();
    private static List<String> cssFiles4MobileWebClient = new CopyOnWriteArrayList<String>();
    private static List<String> localeFiles = new CopyOnWriteArrayList<String>();

    private StableFactory() {
    }

    /**
     * Makes the name space the one that formulas fall back on.
     */
    public static void registerDefaultNameSpace(NameSpace nameSpace) {
        defaultNameSpace = nameSpace;
    }

    /**
     * Makes the creator the one that attachment ids come from.
     */
    public static void registerAttachmentIDCreator(AttachmentIDCreator creator) {
        attachmentIDCreator = creator;
    }

    /**
     * Adds script files that the report and analysis web clients load, after those added before.
     */
    public static void registerFiles4WebClient(String[] files) {
        files4WebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds script files that only the chart web client loads.
     */
    public static void registerChartFiles4WebClient(String[] files) {
        chartFiles4WebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds script files that only the chart web client loads in IE.
     */
    public static void registerChartFiles4IEWebClient(String[] files) {
        chartFiles4IEWebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds script files that the mobile web client loads.
     */
    public static void registerFiles4MobileWebClient(String[] files) {
        files4MobileWebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds style files that the web client loads.
     */
    public static void registerCssFiles4WebClient(String[] files) {
        cssFiles4WebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds style files that the mobile web client loads.
     */
    public static void registerCssFiles4MobileWebClient(String[] files) {
        cssFiles4MobileWebClient.addAll(Arrays.asList(files));
    }

    /**
     * Adds localised text files.
     */
    public static void registerLocaleFile(String[] files) {
        localeFiles.addAll(Arrays.asList(files));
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

    /**
     * A new object of the class of the object registered under the mark, made with its
     * no-argument constructor; null when none is registered or it cannot be made.
     */
    public static Object createNewObject(String mark) {
        Object object = markedObjects.get(mark);
        if (object == null) {
            return null;
        }
        try {
            return object.getClass().newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
