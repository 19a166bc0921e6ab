package com.fr.stable;

/**
 * A named parameter and its value.
 */
public interface ParameterProvider {

    String getName();

    Object getValue();

    void setValue(Object value);
}
