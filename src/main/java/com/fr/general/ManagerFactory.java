package com.fr.general;

import com.fr.base.CacheProvider;
import com.fr.base.ConfigProvider;

/**
 * Hands out the managers that lower layers read without depending on their classes.
 */
public class ManagerFactory {

    /**
     * Plain statics: a later register replaces the earlier provider, and registering null clears
     * it.
     */
    private static ConfigProvider configProvider;

    private static CacheProvider cacheProvider;

    private ManagerFactory() {
    }

    /**
     * Sets the provider of the server settings; the configuration manager registers itself here.
     */
    public static void registerConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }

    /**
     * @return the registered provider of the server settings, or null before one is registered
     */
    public static ConfigProvider getConfigProvider() {
        return configProvider;
    }

    /**
     * Sets the cache of shared table data results; the module that keeps it registers it here.
     */
    public static void registerCacheProvider(CacheProvider provider) {
        cacheProvider = provider;
    }

    /**
     * @return the registered cache of shared table data results, or null before one is registered
     */
    public static CacheProvider getCacheProvider() {
        return cacheProvider;
    }
}
