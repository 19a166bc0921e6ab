package com.fr.base;

import com.fr.stable.bridge.StableFactory;

/**
 * Finds the services that other modules register for the base layer.
 */
public class BaseFactory {

    /**
     * The mark a module registers its form operator under.
     */
    public static final String FORM_OPERATOR = "FormOperator";

    /**
     * The mark a module registers the class of its content writer under.
     */
    public static final String CONTENT_WRITER = "ContentWriter";

    private BaseFactory() {
    }

    /**
     * Registers the class that writes the content of forms, under {@link #CONTENT_WRITER}.
     */
    public static void registerContentWriter(Class clazz) {
        // This registers the class, not an instance.
        StableFactory.registerObDescription(CONTENT_WRITER, clazz);
    }

    /**
     * The form operator registered under {@link #FORM_OPERATOR}; null when no module registered
     * one.
     */
    public static FormOperator getFormOperator() {
        // The object is looked up by the mark, so it must match the mark the module registered
        // under.
        return StableFactory.getMarkedObject(FORM_OPERATOR, FormOperator.class);
    }
}
