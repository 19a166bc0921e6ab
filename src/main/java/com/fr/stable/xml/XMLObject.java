package com.fr.stable.xml;

/**
 * A reader of one element that keeps an object to read into.
 */
public abstract class XMLObject implements XMLReadable {

    /**
     * Subclasses read into this object; getObject returns the same instance that was given.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
