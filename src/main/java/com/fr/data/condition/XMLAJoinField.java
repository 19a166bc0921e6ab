package com.fr.data.condition;

/**
 * A field filter of a list, with the way it joins the filters before it (0 and, 1 or).
 */
public class XMLAJoinField {

    private int join;
    private XMLATreeNodeField field;

    public XMLAJoinField(int join, XMLATreeNodeField field) {
        this.join = join;
        this.field = field;
    }

    /**
     * The filter may itself be an XMLAListField, so lists can nest.
     */
    public XMLATreeNodeField getField() {
        return field;
    }
}
