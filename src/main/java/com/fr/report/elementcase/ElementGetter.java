package com.fr.report.elementcase;

import com.fr.report.cellcase.CellElementCaseGetter;

import java.util.Iterator;

/**
 * Reading the cells and the floating elements of an element case or of a page cut from one.
 */
public interface ElementGetter extends CellElementCaseGetter {

    /**
     * The floating elements.
     */
    Iterator floatIterator();
}
