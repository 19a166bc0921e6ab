/*
 * Holds the three element lists of a report header or footer, for its left, center and right
 * parts, with plain getters and setters, and copies all three lists and their elements on clone.
 */
package com.fr.report.core;

import com.fr.base.headerfooter.HFElement;
import com.fr.page.ReportHFProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The element lists of a report header or footer: left, center and right.
 */
public abstract class ReportHFBase implements ReportHFProvider, Cloneable {

    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public List getLeftList() {
        return leftList;
    }

    /**
     * The given list itself is kept, not a copy, so later changes to it show here; the other two
     * setters do the same.
     */
    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * A copy with its own lists of copied elements.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportHFBase cloned = (ReportHFBase) super.clone();
        cloned.leftList = cloneList(leftList);
        cloned.centerList = cloneList(centerList);
        cloned.rightList = cloneList(rightList);
        return cloned;
    }

    /**
     * A null list stays null. Every element must be an HFElement, and each is cloned into a new
     * list in the same order.
     */
    private static List cloneList(List list) throws CloneNotSupportedException {
        if (list == null) {
            return null;
        }
        List cloned = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            cloned.add(((HFElement) list.get(i)).clone());
        }
        return cloned;
    }
}
