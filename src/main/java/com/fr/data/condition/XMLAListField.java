/*
 * Holds an ordered list of joined field filters and reports itself as no node, so code walking a
 * filter tree reads its entries by index through the count and getter.
 */
package com.fr.data.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * Field filters joined one after another.
 */
public class XMLAListField extends XMLATreeNodeField {

    private List joinFieldList = new ArrayList();

    public boolean isNode() {
        return false;
    }

    public void addJoinField(XMLAJoinField joinField) {
        joinFieldList.add(joinField);
    }

    public int getJoinFieldCount() {
        return joinFieldList.size();
    }

    public XMLAJoinField getJoinField(int index) {
        return (XMLAJoinField) joinFieldList.get(index);
    }
}
