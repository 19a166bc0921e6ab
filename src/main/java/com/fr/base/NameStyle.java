package com.fr.base;

/**
 * A style that stands for a style of the server settings; the shared instance stands for one
 * that is not there.
 */
public class NameStyle extends Style {

    private static final NameStyle INSTANCE = new NameStyle();

    /**
     * Private, so the shared instance is the only one made here.
     */
    private NameStyle() {
    }

    public static NameStyle getInstance() {
        return INSTANCE;
    }
}
