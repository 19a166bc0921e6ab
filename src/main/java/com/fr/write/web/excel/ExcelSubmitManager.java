package com.fr.write.web.excel;

import com.fr.web.core.service.ESProgressPercent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The submissions of Excel files into fill-in reports that are in progress, by session id, each
 * with its progress.
 */
public class ExcelSubmitManager {

    private static final Map<String, ESProgressPercent> SUBMITS = new ConcurrentHashMap<String, ESProgressPercent>();

    private ExcelSubmitManager() {
    }

    /**
     * Forgets the submissions in progress, as the server stops.
     */
    public static void stop() {
        SUBMITS.clear();
    }
}
