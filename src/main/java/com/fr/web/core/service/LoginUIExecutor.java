package com.fr.web.core.service;

/**
 * A module's extension of the login page; the module registers it with LoginUIFactory when it
 * starts.
 */
public interface LoginUIExecutor {
}
