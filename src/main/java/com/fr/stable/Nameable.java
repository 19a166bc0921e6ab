package com.fr.stable;

/**
 * An object with a name.
 */
public interface Nameable {

    String getName();
}
