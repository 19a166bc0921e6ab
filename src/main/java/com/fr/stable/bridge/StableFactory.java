package com.fr.stable.bridge;

import com.fr.general.FRLogger;

import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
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

    /**
     * ConcurrentHashMap takes no null keys or values: a null mark or object throws
     * NullPointerException, and so does looking up a null mark.
     */
    private static Map<String, Object> markedObjects = new ConcurrentHashMap<String, Object>();

    private static Map<String, Class> obDescriptions = new ConcurrentHashMap<String, Class>();

    private static Map<String, XMLable> xmlDescriptions = new ConcurrentHashMap<String, XMLable>();

    private static NameSpace defaultNameSpace;

    private static AttachmentIDCreator attachmentIDCreator;

    /**
     * Copy-on-write lists, so reading while another thread registers never throws; each
     * registration copies the list. Files registered twice are kept twice.
     */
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
        // A null array throws NullPointerException from Arrays.asList.
        files4WebClient.addAll(Arrays.asList(files));
    }

    /**
     * The script files that the web client loads, in the order they were added.
     */
    public static String[] getFiles4WebClient() {
        // A new array on each call; changing it leaves the registry as it is.
        return (String[]) files4WebClient.toArray(new String[files4WebClient.size()]);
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
     * The style files that the web client loads, in the order they were added.
     */
    public static String[] getCssFiles4WebClient() {
        return (String[]) cssFiles4WebClient.toArray(new String[cssFiles4WebClient.size()]);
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
        // A missing mark gives null, since casting null always succeeds.
        return type.cast(markedObjects.get(mark));
    }

    /**
     * A new object of the class registered under the mark, or else of the class of the object
     * registered under it, made with its no-argument constructor; null when none is registered or
     * it cannot be made.
     */
    public static Object createNewObject(String mark) {
        Class clazz = describedClass(mark);
        if (clazz == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. Any exception, including a checked one
            // the constructor throws, is logged and gives null; Errors are not caught.
            return clazz.newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The class of the submit button, registered under the mark "SubmitButton"; null when none is.
     */
    public static Class getSubmitButtonClazz() {
        // Falls back on the class of the object registered under "SubmitButton".
        return describedClass("SubmitButton");
    }

    /**
     * Registers the class of the button that appends rows, under the mark "AppendRowButton".
     */
    public static void registerAppendRowButtonClass(Class clazz) {
        registerObDescription("AppendRowButton", clazz);
    }

    /**
     * Registers the class of the button that deletes rows, under the mark "DeleteRowButton".
     */
    public static void registerDeleteRowButtonClass(Class clazz) {
        registerObDescription("DeleteRowButton", clazz);
    }

    /**
     * Registers the class of the button that opens and closes tree nodes, under the mark
     * "TreeNodeButton".
     */
    public static void registerTreeNodeButtonClass(Class clazz) {
        registerObDescription("TreeNodeButton", clazz);
    }

    /**
     * Registers the class under the mark, for {@link #createNewObject} to make objects of.
     */
    public static void registerObDescription(String mark, Class clazz) {
        // A null mark or class throws NullPointerException.
        obDescriptions.put(mark, clazz);
    }

    /**
     * A new object of the class registered under the mark, made with the public constructor that
     * takes the values: the parameter at index i is of the class paraClasses holds under the key
     * "i", or else takes the value (a wrapper value also fits its primitive). Null when nothing
     * is registered or no constructor fits.
     */
    public static Object createNewObject(String mark, Object[] paraValues, Map<String, Class> paraClasses) {
        Class clazz = describedClass(mark);
        if (clazz == null) {
            return null;
        }
        // getConstructors returns them in no set order, so when two constructors fit, either may
        // be chosen.
        Constructor[] constructors = clazz.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            // paraValues must not be null: fits reads its length.
            if (fits(constructors[i].getParameterTypes(), paraValues, paraClasses)) {
                try {
                    return constructors[i].newInstance(paraValues);
                } catch (Exception e) {
                    // A constructor that fits but throws gives null; no other constructor is
                    // tried.
                    FRLogger.getLogger().error(e.getMessage(), e);
                    return null;
                }
            }
        }
        FRLogger.getLogger().error("No constructor of " + clazz.getName() + " takes the values given.");
        return null;
    }

    /**
     * Registers the object under the mark, as the one that {@link #createXmlObject} copies.
     */
    public static void registerXMLDescription(String mark, XMLable description) {
        xmlDescriptions.put(mark, description);
    }

    /**
     * A clone of the object registered under the mark with {@link #registerXMLDescription}; null
     * when none is registered or it cannot be cloned.
     */
    public static Object createXmlObject(String mark) {
        XMLable description = xmlDescriptions.get(mark);
        if (description == null) {
            return null;
        }
        try {
            // A clone on each call, so callers never get the registered object itself.
            return description.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The class registered under the mark, else the class of the object registered under it.
     */
    private static Class describedClass(String mark) {
        // A registered class wins over the class of a registered object.
        Class clazz = obDescriptions.get(mark);
        if (clazz != null) {
            return clazz;
        }
        Object object = markedObjects.get(mark);
        // The object's runtime class, so the new object is of the same class as the registered
        // one.
        return object == null ? null : object.getClass();
    }

    private static boolean fits(Class[] types, Object[] values, Map<String, Class> classes) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Keys are the index in decimal, e.g. "0", "1". A declared class must equal the
            // parameter type exactly: declaring Object for a String parameter does not fit.
            Class declared = classes == null ? null : classes.get(String.valueOf(i));
            if (declared != null) {
                if (types[i] != declared) {
                    return false;
                }
            } else if (values[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrapper(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrapper(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // The element of a new one-element primitive array comes back boxed, so its class is the
        // wrapper: int gives Integer.
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }
}
