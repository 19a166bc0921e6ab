package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;

import java.util.List;

/**
 * A template cell in the genealogy of a sheet: its left and up parent cells and the cells that
 * have it as a parent.
 */
public class FamilyMember {

    public TemplateCellElement current;
    public FamilyMember leftParent;
    public FamilyMember upParent;
    /**
     * The members having this one as a parent; a member that has it as both parents is in it twice,
     * left first. Null while there is none.
     */
    public List<FamilyMember> sons;

    public FamilyMember(TemplateCellElement current, FamilyMember leftParent, FamilyMember upParent) {
        this.current = current;
        this.leftParent = leftParent;
        this.upParent = upParent;
    }

    /**
     * The cells covered by this member and all its descendants.
     */
    public Rect getRect() {
        // The member's own cells; a cell at column 2, row 3 spanning 2 columns and 1 row gives
        // Rect[2,3,3,3].
        Rect rect = new Rect(current.getColumn(), current.getRow(),
                current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
        if (sons != null) {
            for (int i = 0; i < sons.size(); i++) {
                // Recursive over all descendants; a son listed twice, under both parents, is
                // merged twice, which changes nothing.
                rect.union(sons.get(i).getRect());
            }
        }
        return rect;
    }

    public String toString() {
        return "FM:" + current;
    }
}
