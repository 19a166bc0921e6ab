package com.fr.web.core.process.reportprocess;

/**
 * The report processes the server runs: fill-in tasks passed from user to user.
 */
public class ProcessManager {

    /**
     * Not instantiated; the class holds only static members.
     */
    private ProcessManager() {
    }

    /**
     * Stops the running processes as the server stops. Report processes are not available on
     * this server (ReportProcessService answers 501), so none is ever running.
     */
    public static void stop() {
    }
}
