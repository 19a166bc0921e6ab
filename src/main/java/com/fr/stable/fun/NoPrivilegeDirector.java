package com.fr.stable.fun;

/**
 * A plugin that answers requests made without the privilege they need; the plugin manager builds it from the class named in its settings.
 */
public interface NoPrivilegeDirector {
}
