package com.fr.report.module;

/**
 * The licence check of the modules, made first when the engine module starts. Its features are
 * checked where they are used, against VT4FR; nothing here lets one pass.
 */
public class ModuleAuthFRAction {

    /**
     * Created when the class loads, so getInstance always returns the same object without locking.
     */
    private static final ModuleAuthFRAction INSTANCE = new ModuleAuthFRAction();

    private ModuleAuthFRAction() {
    }

    public static ModuleAuthFRAction getInstance() {
        return INSTANCE;
    }
}
