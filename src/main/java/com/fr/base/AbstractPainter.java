package com.fr.base;

import com.fr.stable.xml.XMLable;

/**
 * A cell value that draws itself and is kept in the template's XML.
 */
public abstract class AbstractPainter implements Painter, XMLable {

    /**
     * Object.clone gives a field-by-field copy, so mutable fields stay shared between the copy and
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
