package com.fr.stable.fun;

/**
 * A plugin that gives the values of printed cells; the plugin manager builds it from the class named in its settings.
 */
public interface PrintCellValueProvider {
}
