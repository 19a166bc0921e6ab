package com.fr.web.core.process.reportprocess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report processes the server has loaded, by name: fill-in tasks passed from user to user.
 */
public class ProcessManager {

    private static final Map<String, Object> PROCESSES = new ConcurrentHashMap<String, Object>();

    private ProcessManager() {
    }

    /**
     * Forgets the processes loaded, as the server stops.
     */
    public static void stop() {
        PROCESSES.clear();
    }
}
