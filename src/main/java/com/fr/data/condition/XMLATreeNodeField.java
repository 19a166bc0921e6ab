package com.fr.data.condition;

/**
 * A filter on one field of a multidimensional (XMLA or BI) source: the field, written
 * "table.field", with the operator applied to it, and the operands, each with its own compare
 * code (e.g. whether a range bound is closed).
 */
public class XMLATreeNodeField {

    private Object firstEditValue;
    private Integer firstCompare;
    private Integer[] compares;
    private Object[] editValues;

    public XMLATreeNodeField() {
        // Empty arrays rather than null, so the operands can be looped over without a check.
        this(null, null, new Integer[0], new Object[0]);
    }

    public XMLATreeNodeField(Object firstEditValue, Integer firstCompare, Integer[] compares, Object[] editValues) {
        this.firstEditValue = firstEditValue;
        this.firstCompare = firstCompare;
        this.compares = compares;
        this.editValues = editValues;
    }

    /**
     * A single field filter is a node; a list of joined filters is not.
     */
    public boolean isNode() {
        return true;
    }

    /**
     * The field filtered, "table.field".
     */
    public Object getFirstEditValue() {
        return firstEditValue;
    }

    /**
     * The operator's code.
     */
    public Integer getFirstCompare() {
        return firstCompare;
    }

    /**
     * Parallel to getEditValues: the code at index i belongs to operand i.
     */
    public Integer[] getCompares() {
        // The stored array is returned, not a copy.
        return compares;
    }

    public Object[] getEditValues() {
        return editValues;
    }
}
