package com.fr.stable.fun;

/**
 * A plugin that sends the program's emails; the plugin manager builds it from the class named in its settings.
 */
public interface EmailProvider {
}
