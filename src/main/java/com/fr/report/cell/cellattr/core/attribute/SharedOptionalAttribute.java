package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attributes whose values are shared with the attributes they were made from, so that
 * many result cells can hold the attributes of one template cell without copies. Before one of
 * them is changed, it is replaced by its own copy (copyToNewOptionalAttribute).
 */
public class SharedOptionalAttribute extends OptionalAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * Attributes sharing the values of the given ones.
     */
    public SharedOptionalAttribute(OptionalAttribute shared) {
        // The same array, not a copy, so a value changed through either object shows in the other.
        this.valArray = shared.valArray;
        this.size = shared.size;
    }

    /**
     * New attributes of their own holding the same values.
     */
    public OptionalAttribute copyToNewOptionalAttribute() {
        OptionalAttribute copy = new OptionalAttribute();
        // Cloning the array copies only its references, so the value objects themselves are still
        // shared with the source.
        copy.valArray = (Object[]) valArray.clone();
        copy.size = size;
        return copy;
    }
}
