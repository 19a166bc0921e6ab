package com.fr.report.worksheet;

import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.TemplateReport;

/**
 * A worksheet of a template: one element case of template cells.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

    private static final CellElementCaseCreator TEMPLATE_CELL_CREATOR = new CellElementCaseCreator() {
        public CellElement createDefaultCellElementCase() {
            return new DefaultTemplateCellElement();
        }
    };

    public WorkSheet() {
    }

    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        return new ElementCaseBlockImplement(TEMPLATE_CELL_CREATOR) {
        };
    }

    /**
     * Adds the cell, replacing the cells it overlaps.
     */
    public void addCellElement(CellElement ce) {
        super.addCellElement(ce);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }
}
