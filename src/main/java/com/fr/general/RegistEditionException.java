package com.fr.general;

/**
 * Thrown when a feature is used that the current licence does not cover.
 */
public class RegistEditionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RegistEditionException(VT4FR feature) {
        // Names the feature and adds no detail.
        this(feature, true, null);
    }

    /**
     * @param feature     the refused feature
     * @param nameFeature whether the message names the feature
     * @param detail      text added to the message, or null
     */
    public RegistEditionException(VT4FR feature, boolean nameFeature, String detail) {
        super(message(feature, nameFeature, detail));
    }

    private static String message(VT4FR feature, boolean nameFeature, String detail) {
        // Example: CHART_MAP with detail "x" gives the localised text followed by ": CHART_MAP x".
        StringBuffer sb = new StringBuffer(Inter.getLocText("Not_Supported_By_Licence"));
        if (nameFeature) {
            sb.append(": ").append(feature);
        }
        if (detail != null) {
            sb.append(' ').append(detail);
        }
        return sb.toString();
    }
}
