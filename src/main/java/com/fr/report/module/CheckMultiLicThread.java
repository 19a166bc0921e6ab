package com.fr.report.module;

import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

/**
 * Checks, once the engine module has started, the licence file of the environment: a file that
 * holds no valid licence is logged, and the licensed features refuse.
 */
public class CheckMultiLicThread extends Thread {

    public CheckMultiLicThread() {
        super("CheckMultiLicThread");
        // A daemon thread, so a check still running never keeps the JVM from exiting.
        setDaemon(true);
    }

    public void run() {
        byte[] bytes = StableUtils.getBytes();
        // When there are no bytes, nothing is logged; only bytes that fail the check are logged.
        if (bytes != null && !VT4FR.isLicAvailable(bytes)) {
            FRLogger.getLogger().error("The licence file holds no valid licence; licensed features are refused.");
        }
    }
}
