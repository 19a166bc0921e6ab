package com.fr.stable;

import com.fr.general.GeneralContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by every part of the program.
 */
public class StableUtils {

    private static final String LICENCE_FILE = "report.lic";

    private StableUtils() {
    }

    /**
     * The bytes of the licence file in the current environment's resources; null when there is
     * no environment or no such file.
     */
    public static byte[] getBytes() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return null;
        }
        try {
            InputStream in = env.readResource(LICENCE_FILE);
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                // The stream is closed in finally so it is released even when a read fails.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, even one while reading, gives null, the same as having no file.
            return null;
        }
    }

    /**
     * A new set holding the same elements.
     */
    public static <T> HashSet<T> cloneHashSet(HashSet<T> set) {
        // The copy is shallow: the elements themselves are shared.
        return new HashSet<T>(set);
    }

    /**
     * The colour as CSS, "rgb(r,g,b)"; an empty text for null.
     */
    public static String javaColorToCSSColor(java.awt.Color color) {
        if (color == null) {
            return "";
        }
        // Alpha is dropped, so a half-transparent colour comes out opaque.
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * Whether the value is null or the calculation's empty value {@link Primitive#NULL}.
     */
    public static boolean isNull(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * The text a number that no number cell can hold is shown as: "Infinity", "-Infinity" or
     * "NaN"; null for any other value.
     */
    public static String checkInfinity(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                // A Float is widened first, so a Float infinity also gives "Infinity".
                return String.valueOf(d);
            }
        }
        return null;
    }

    public static String join(String[] items, String separator) {
        // StringUtils.join takes the separator first, the reverse of this method's order.
        return StringUtils.join(separator, items);
    }

    /**
     * Whether the text may be a formula, that is starts with "=".
     */
    public static boolean maybeFormula(String text) {
        return canBeFormula(text);
    }

    /**
     * Whether the text is written as a formula, that is starts with "=".
     */
    public static boolean canBeFormula(String text) {
        return text != null && text.startsWith("=");
    }

    /**
     * A copy of the value: a cloneable one is cloned, an object array copied with each element
     * copied; any other value (texts, numbers, null) is returned as it is.
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        if (value instanceof FCloneable) {
            // Whether this copy is deep depends on the object's own clone.
            return ((FCloneable) value).clone();
        }
        if (value instanceof Object[]) {
            // clone keeps the array's runtime type, for example String[].
            Object[] array = (Object[]) ((Object[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                // The call is recursive, so nested arrays are copied at every level.
                array[i] = cloneObject(array[i]);
            }
            return array;
        }
        return value;
    }

    /**
     * Joins the items of the list, each as its text, with the separator between them.
     */
    public static String join(List items, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null item is appended as "null".
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * A new list of what the mapper makes of each item of the list.
     */
    public static List map(List list, Mapper mapper) {
        List res = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            res.add(mapper.map(i, list.get(i), list));
        }
        return res;
    }

    /**
     * The parts of the text between the separators, empty parts included: "a,,b" split by ","
     * gives "a", "" and "b". A null or empty text gives no parts.
     */
    public static String[] splitString(String text, String separator) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        List parts = new ArrayList();
        int from = 0;
        int index;
        while ((index = text.indexOf(separator, from)) >= 0) {
            parts.add(text.substring(from, index));
            from = index + separator.length();
        }
        // The part after the last separator is always added, so "a,b," gives "a", "b" and a
        // trailing "".
        parts.add(text.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    public static String[] splitString(String text, char separator) {
        return splitString(text, String.valueOf(separator));
    }

    /**
     * The text with every occurrence of each search text replaced by the replacement of the same
     * index, one search text after another.
     */
    public static String replaceAllString(String text, String[] searches, String[] replacements) {
        String res = text;
        for (int i = 0; i < searches.length; i++) {
            // Each step works on the result of the one before: searches {"a", "b"} with
            // replacements {"b", "c"} turn "a" into "c". replacements must be at least as long as
            // searches.
            res = res.replace(searches[i], replacements[i]);
        }
        return res;
    }

    /**
     * Joins the parts of a path with "/", leaving out empty parts and doubled separators, e.g.
     * ("/web/WEB-INF/", "reportlets", "a.cpt") gives "/web/WEB-INF/reportlets/a.cpt".
     */
    public static String pathJoin(String... paths) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(path);
                continue;
            }
            boolean endsWithSeparator = isSeparator(sb.charAt(sb.length() - 1));
            boolean startsWithSeparator = isSeparator(path.charAt(0));
            if (endsWithSeparator && startsWithSeparator) {
                // Only one separator is dropped, and / and \ count alike, so "a\" joined with "/b"
                // gives "a\b".
                sb.append(path.substring(1));
            } else if (endsWithSeparator || startsWithSeparator) {
                sb.append(path);
            } else {
                sb.append('/').append(path);
            }
        }
        return sb.toString();
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /**
     * Creates the folder and the folders above it that are missing.
     *
     * @return whether the folder was created
     */
    public static boolean mkdirs(File dir) {
        // This is also false when the folder already exists.
        return dir.mkdirs();
    }

    /**
     * Creates the file, and the folders above it, when it does not exist.
     *
     * @return whether the file exists afterwards
     */
    public static boolean makesureFileExist(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result is ignored; when the folder can't be made, createNewFile throws and false
            // is returned.
            parent.mkdirs();
        }
        try {
            // createNewFile gives false when the file appeared in the meantime, so exists() is
            // checked again.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return false when the file does not exist or something could not be deleted
     */
    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteFile(children[i]);
            }
        }
        // The children's results are ignored. A child left behind keeps the folder non-empty, so
        // this delete fails and returns false.
        return file.delete();
    }

    /**
     * The locale of a text such as "en", "zh_CN" or "ja_JP_JP": language, country and variant
     * joined by "_".
     */
    public static Locale createLocale(String text) {
        // The limit of 3 keeps the variant whole: "a_b_c_d" gives variant "c_d". A null text
        // throws NullPointerException.
        String[] parts = text.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The file extension, with its dot, that the leading bytes call for; ".txt" when none is known.
     */
    public static String getFileTypeFromBytes(byte[] bytes) {
        if (startsWith(bytes, new int[]{0x89, 'P', 'N', 'G'})) {
            return ".png";
        }
        if (startsWith(bytes, new int[]{0xFF, 0xD8, 0xFF})) {
            return ".jpg";
        }
        if (startsWith(bytes, new int[]{'G', 'I', 'F', '8'})) {
            return ".gif";
        }
        // Only two bytes are checked, so any text starting with "BM" counts as a bitmap.
        if (startsWith(bytes, new int[]{'B', 'M'})) {
            return ".bmp";
        }
        if (startsWith(bytes, new int[]{'I', 'I', 42, 0}) || startsWith(bytes, new int[]{'M', 'M', 0, 42})) {
            return ".tif";
        }
        if (startsWith(bytes, new int[]{'%', 'P', 'D', 'F'})) {
            return ".pdf";
        }
        if (startsWith(bytes, new int[]{'P', 'K', 3, 4})) {
            return ".zip";
        }
        if (startsWith(bytes, new int[]{0xD0, 0xCF, 0x11, 0xE0})) {
            return ".doc";
        }
        return ".txt";
    }

    private static boolean startsWith(byte[] bytes, int[] head) {
        if (bytes == null || bytes.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            // Java bytes are signed: 0x89 is read as -119, and & 0xFF turns it back into 137 to
            // match the table.
            if ((bytes[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
