package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The relations of a cell's formula in a calculated book: the cells the formula reads (its
 * depend relations) and the cells whose formulas read this cell (its link relations), each a
 * {@link RelationElem}, so a changed value can be calculated again where it is used.
 */
public class FormulaRelation {

    /**
     * Both sets stay null until the first add. LinkedHashSet keeps the order of recording and
     * drops a repeat, as RelationElem.equals decides by sheet index and cell.
     */
    private Set dependRelation;
    private Set linkRelation;

    /**
     * Records that the formula reads the cell of the sheet.
     */
    public void addDependRelation(CellElement cell, int sheetIndex) {
        if (dependRelation == null) {
            dependRelation = new LinkedHashSet();
        }
        dependRelation.add(new RelationElem(sheetIndex, cell));
    }

    /**
     * Records that the formula of the cell of the sheet reads this cell.
     */
    public void addLinkRelation(CellElement cell, int sheetIndex) {
        if (linkRelation == null) {
            linkRelation = new LinkedHashSet();
        }
        linkRelation.add(new RelationElem(sheetIndex, cell));
    }

    /**
     * The cells the formula reads, null when none was recorded.
     */
    public Set getDependRelation() {
        return dependRelation;
    }

    /**
     * The cells whose formulas read this cell, null when none was recorded.
     */
    public Set getLinkRelation() {
        return linkRelation;
    }

    /**
     * The link relations in the order recorded, null when none was recorded.
     */
    public List getLinkRelationAsList() {
        // A copy, so changing the list leaves the recorded relations as they are.
        return linkRelation == null ? null : new ArrayList(linkRelation);
    }

    public void removeLinkRelation(RelationElem relation) {
        if (linkRelation != null) {
            linkRelation.remove(relation);
        }
    }

    public void removeAllDependRelation() {
        // Drops the set itself, so getDependRelation gives null again, as before any add.
        dependRelation = null;
    }
}
