package com.fr.stable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the names of the parameters that are left out of the base session.
 */
public class BaseSessionFilterParameterManager {

    private static String[] filterParameters = new String[0];

    private BaseSessionFilterParameterManager() {
    }

    /**
     * Adds the names to those filtered; a name held already is not added again.
     */
    public static synchronized void putFilterParameters(String[] names) {
        // The LinkedHashSet drops repeated names and keeps the order in which names were first
        // added.
        Set<String> all = new LinkedHashSet<String>(Arrays.asList(filterParameters));
        all.addAll(Arrays.asList(names));
        // A new array replaces the old one, so an array already returned never changes through a
        // later put.
        filterParameters = all.toArray(new String[all.size()]);
    }

    /**
     * @return the names of the filtered parameters
     */
    public static String[] getFilterParameters() {
        return filterParameters;
    }
}
