package com.fr.report.cell.cellattr.core.attribute;

import java.io.Serializable;

/**
 * The key of an optional cell attribute: its slot in an {@link OptionalAttribute}. Each kind of
 * cell (template, page, form, analysis, write) numbers only the attributes it can carry.
 */
public class CellElementAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Slot numbers repeat across kinds of cell; WIDGET is 1 for both analysis and form cells.
     */
    public final int idx;
    private final String name;

    protected CellElementAttribute(int idx, String name) {
        this.idx = idx;
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
