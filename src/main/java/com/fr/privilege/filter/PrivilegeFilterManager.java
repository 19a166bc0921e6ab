package com.fr.privilege.filter;

import java.util.Timer;

/**
 * Holds the timer of the privilege filters' scheduled work, which the engine module cancels
 * when it stops.
 */
public class PrivilegeFilterManager {

    /**
     * The timer of the privilege filters' scheduled work; null while no work is scheduled.
     */
    public static Timer PRIVILEGE_FILTER_TIMER = null;

    /**
     * There are no instances; the class only holds the static timer.
     */
    private PrivilegeFilterManager() {
    }
}
