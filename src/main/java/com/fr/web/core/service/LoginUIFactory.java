package com.fr.web.core.service;

/**
 * Holds the login page extension that the modules registered.
 */
public class LoginUIFactory {

    /**
     * Only one extension is kept; a later registration overwrites the earlier one.
     */
    private static LoginUIExecutor executor;

    /**
     * No instances; everything is static.
     */
    private LoginUIFactory() {
    }

    /**
     * Makes the executor the login page extension, replacing one registered before.
     */
    public static void registerUIExecuter(LoginUIExecutor uiExecutor) {
        executor = uiExecutor;
    }
}
