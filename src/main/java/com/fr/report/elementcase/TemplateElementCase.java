package com.fr.report.elementcase;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;

/**
 * The element case of a template: its cells are template cells.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * Column first, then row, as in ElementCase; the cell comes back typed as a template cell.
     */
    TemplateCellElement getTemplateCellElement(int column, int row);

    /**
     * The roles that can't see the column; an empty control when none is set.
     */
    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);

    /**
     * The roles that can't see the row; an empty control when none is set.
     */
    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);

    /**
     * Removes the float element of the name.
     *
     * @return the element removed, null when there was none
     */
    FloatElement removeFloatElement(String name);
}
