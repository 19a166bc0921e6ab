package com.fr.write.web.excel;

/**
 * The submissions of Excel files into fill-in reports that are running.
 */
public class ExcelSubmitManager {

    /**
     * No instances are made; only the static stop is called.
     */
    private ExcelSubmitManager() {
    }

    /**
     * Stops the running submissions as the server stops. Submitting Excel files is not available
     * on this server (ExcelSubmitService answers 501), so none is ever running.
     */
    public static void stop() {
    }
}
