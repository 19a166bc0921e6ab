package com.fr.module;

/**
 * The root of the server's modules: ModuleContext makes a module by its class name and starts it.
 */
public abstract class TopModule {

    /**
     * Starts the module; the root has nothing of its own to start.
     */
    public void start() {
    }
}
