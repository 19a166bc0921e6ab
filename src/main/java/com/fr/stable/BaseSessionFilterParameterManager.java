package com.fr.stable;

/**
 * Holds the names of the parameters that are left out of the base session.
 */
public class BaseSessionFilterParameterManager {

    private static String[] filterParameters = new String[0];

    private BaseSessionFilterParameterManager() {
    }

    /**
     * @return the names of the filtered parameters
     */
    public static String[] getFilterParameters() {
        return filterParameters;
    }
}
