package com.fr.stable.fun;

/**
 * A plugin that works on a report before it is shown; the plugin manager builds it from the class named in its settings.
 */
public interface ReportPretreatment {
}
