package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides its value and style, how it expands and its conditional
 * highlights.
 */
public interface TemplateCellElement extends CellElement {

    CellExpandAttr getCellExpandAttr();

    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup highlightGroup);
}
