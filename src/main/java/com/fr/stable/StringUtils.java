/*
 * Null-tolerant string checks and joining; each helper treats a null string as empty text, so
 * callers need not test for null first.
 */
package com.fr.stable;

/**
 * String helpers.
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The length of the text, 0 for null.
     */
    public static int getLength(String str) {
        return str == null ? 0 : str.length();
    }

    public static boolean isBlank(String str) {
        // Trimming makes text of only spaces or control characters count as blank, although
        // isEmpty calls it not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.indexOf(searchStr) >= 0;
    }

    /**
     * Joins the items with the separator between them; a null array gives an empty string.
     */
    public static String join(String separator, String[] items) {
        if (items == null) {
            return EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null item is appended as "null"; e.g. join(",", {"a", null}) gives "a,null".
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
