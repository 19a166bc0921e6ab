package com.fr.stable.xml;

/**
 * The version of the program that wrote an XML file; files without one are read as current.
 */
public class XMLVersion implements Comparable {

    public static final XMLVersion EM_CODE_XML_VERSION = new XMLVersion("7.0.0");
    public static final XMLVersion XML_VERSION_702_FOR_CHART_PIE = new XMLVersion("7.0.2");
    public static final XMLVersion PRIVILGE_FOR7_0_5_XML_VERSION = new XMLVersion("7.0.5");
    public static final XMLVersion XML_VERSION_711_FOR_STOREPROCEDURE_PARA = new XMLVersion("7.1.1");
    public static final XMLVersion CURRENT = new XMLVersion("8.0.0");

    private final int[] parts;

    private XMLVersion(String text) {
        // Each dotted part must be an integer. A part that is not, empty text, or null throws, and
        // fromString then returns CURRENT.
        String[] items = text.trim().split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = Integer.parseInt(items[i]);
        }
    }

    /**
     * The version written as numbers joined by dots; text that is not one gives the current version.
     */
    public static XMLVersion fromString(String text) {
        try {
            return new XMLVersion(text);
        } catch (RuntimeException e) {
            return CURRENT;
        }
    }

    public int compareTo(Object o) {
        int[] other = ((XMLVersion) o).parts;
        // Missing parts count as 0: "7.0" equals "7.0.0", and "7.1" is after "7.0.5".
        for (int i = 0; i < Math.max(parts.length, other.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.length ? other[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The "After" checks include the version itself, while the "Before" checks exclude it.
     */
    public boolean isAfterEM_CODE_XML_VERSION() {
        return compareTo(EM_CODE_XML_VERSION) >= 0;
    }

    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return compareTo(PRIVILGE_FOR7_0_5_XML_VERSION) >= 0;
    }

    public boolean isBefore702_FOR_CHART_PIE() {
        return compareTo(XML_VERSION_702_FOR_CHART_PIE) < 0;
    }

    public boolean isBefore711_FOR_STOREPROCEDURE_PARA() {
        return compareTo(XML_VERSION_711_FOR_STOREPROCEDURE_PARA) < 0;
    }
}
