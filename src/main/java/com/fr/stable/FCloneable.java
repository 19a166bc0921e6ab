package com.fr.stable;

/**
 * An object that can be cloned through a public clone method.
 */
public interface FCloneable extends Cloneable {

    /**
     * Object.clone is protected; declaring it here lets StableUtils.cloneObject call it through
     * this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
