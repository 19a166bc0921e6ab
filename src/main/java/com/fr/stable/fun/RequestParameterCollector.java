package com.fr.stable.fun;

/**
 * A plugin that collects the parameters of requests; the plugin manager builds it from the class named in its settings.
 */
public interface RequestParameterCollector {
}
