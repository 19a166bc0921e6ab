package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

/**
 * The element case of a template: its cells are template cells.
 */
public interface TemplateElementCase extends ElementCase {

    TemplateCellElement getTemplateCellElement(int column, int row);
}
