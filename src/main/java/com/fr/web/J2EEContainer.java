package com.fr.web;

/**
 * Tells which application server the program runs in, by the class loader that the server gives
 * the web application.
 */
public class J2EEContainer {

    /**
     * Read once, at class load; the loader's class name decides both checks for the life of the
     * program.
     */
    private static final String LOADER = J2EEContainer.class.getClassLoader().getClass().getName();

    private J2EEContainer() {
    }

    public static boolean isWebLogic() {
        return LOADER.startsWith("weblogic.");
    }

    /**
     * @return whether the server loads the application through JBoss Modules, as JBoss 7 does
     */
    public static boolean isJBoss7() {
        return LOADER.startsWith("org.jboss.modules.");
    }
}
