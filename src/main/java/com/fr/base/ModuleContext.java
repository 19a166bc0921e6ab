package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.module.TopModule;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Starts the modules of the server by class name and keeps the names of those that started.
 */
public class ModuleContext {

    /**
     * Copy-on-write, so threads can read and add without locking.
     */
    private static Set<String> startedModules = new CopyOnWriteArraySet<String>();

    private static List<TopModule> modules = new CopyOnWriteArrayList<TopModule>();

    private ModuleContext() {
    }

    /**
     * Makes the module of the class name and starts it. A module whose class is not there is
     * logged and left out, and the server runs on without it.
     */
    public static void startModule(String className) {
        TopModule module;
        try {
            // newInstance needs a public no-argument constructor; any other failure to make the
            // module is logged and the module skipped.
            module = (TopModule) GeneralUtils.classForName(className).newInstance();
        } catch (ClassNotFoundException e) {
            FRLogger.getLogger().infoWithServerLevel("Module " + className + " is not there; the server runs on without it.");
            return;
        } catch (Exception e) {
            FRLogger.getLogger().error("Module " + className + " cannot be made: " + e.getMessage(), e);
            return;
        }
        // A module is kept only after start returns; if start throws, it is neither kept nor later
        // stopped.
        module.start();
        modules.add(module);
        FRLogger.getLogger().infoWithServerLevel("Module " + className + " started.");
    }

    /**
     * Stops the started modules that have resources to release, the last started first, and
     * forgets them all.
     */
    public static void stopModules() {
        // Reverse order, so each module stops before those started ahead of it.
        for (int i = modules.size() - 1; i >= 0; i--) {
            TopModule module = modules.get(i);
            if (module.isNeedReleaseResource()) {
                module.stop();
            }
        }
        // Modules with nothing to release are forgotten without stop being called.
        modules.clear();
    }

    /**
     * Records that the module of the name has started.
     */
    public static void registerStartedModule(String name) {
        // A set, so recording a name twice keeps one entry.
        startedModules.add(name);
    }
}
