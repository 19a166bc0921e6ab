package com.fr.stable;

/**
 * Told when the current environment is replaced, so that whatever was read from the old one can
 * be dropped.
 */
public interface EnvChangedListener {

    /**
     * Called after the current environment has changed.
     */
    void envChanged();
}
