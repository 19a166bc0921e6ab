package com.fr.stable;

/**
 * Helpers shared by every part of the program.
 */
public class StableUtils {

    private StableUtils() {
    }

    public static String join(String[] items, String separator) {
        return StringUtils.join(separator, items);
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
            if ((bytes[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
