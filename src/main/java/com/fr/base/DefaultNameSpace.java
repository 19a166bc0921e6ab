package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;

/**
 * The name space that the server registers for formulas when a module starts; it resolves no
 * name of its own, so lookups go on to the name spaces of the calculation.
 */
public class DefaultNameSpace extends AbstractNameSpace {

    /**
     * The instance is made when the class loads, and the private constructor keeps it the only
     * one.
     */
    private static DefaultNameSpace instance = new DefaultNameSpace();

    private DefaultNameSpace() {
    }

    public static DefaultNameSpace getInstance() {
        return instance;
    }
}
