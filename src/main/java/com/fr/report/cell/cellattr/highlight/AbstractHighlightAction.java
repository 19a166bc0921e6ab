package com.fr.report.cell.cellattr.highlight;

/**
 * The base of highlight actions: actions of the same class with equal settings are equal.
 */
public abstract class AbstractHighlightAction implements HighlightAction {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Compares exact classes, not instanceof, so an action never equals one of a subclass.
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
