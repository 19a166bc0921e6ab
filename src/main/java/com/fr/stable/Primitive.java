package com.fr.stable;

import java.io.Serializable;

/**
 * Special values of the calculation: an empty value, distinct from java null.
 */
public final class Primitive implements Serializable {

    public static final Primitive NULL = new Primitive("");

    /**
     * The value of a calculation that failed.
     */
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");

    private final String text;

    /**
     * The constructor is private, so NULL and ERROR_VALUE are the only instances and are compared
     * with ==, as StableUtils.isNull does.
     */
    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
