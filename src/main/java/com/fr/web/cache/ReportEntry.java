package com.fr.web.cache;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cached results of one template, one cache for each set of parameters.
 */
public class ReportEntry {

    private Map<String, ReportCache> caches = new ConcurrentHashMap<String, ReportCache>();

    /**
     * The cache of the parameters; a new one when none is kept, when the kept one is older than
     * the validate time, or when a new one is asked for.
     *
     * @param validateTime how long a result stays valid, in milliseconds; 0 or less: always
     */
    public ReportCache getReportCache(Map parameterMap, long validateTime, boolean willBuildNewCache) {
        // The TreeMap sorts by key, so equal parameters give one key in any order; e.g. {b=2, a=1}
        // gives "{a=1, b=2}". Keys must be non-null and mutually comparable.
        String key = String.valueOf(new TreeMap(parameterMap));
        ReportCache cache = caches.get(key);
        if (cache == null || willBuildNewCache || cache.isOutOfDate()) {
            cache = new ReportCache(parameterMap, validateTime);
            caches.put(key, cache);
        }
        return cache;
    }
}
