package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.FCloneable;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A grid of cells with column widths and row heights, and floating elements over it.
 */
public interface ElementCase extends ElementGetter, XMLable, FCloneable {

    /**
     * Column comes first, then row, as in every method here that takes both.
     */
    void setCellValue(int column, int row, Object value);

    /**
     * The paging attributes of the case, null when it has none.
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * Column first, then row; the removed cell is returned to the caller.
     */
    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    DynamicUnitList getColumnWidthList_DEC();

    DynamicUnitList getRowHeightList_DEC();

    void addFloatElement(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    /**
     * The same method as ElementGetter's floatIterator, declared again here.
     */
    Iterator floatIterator();

    /**
     * Makes the rows of the cell high enough for its content.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement ce);

    /**
     * Makes the columns of the cell wide enough for its content.
     */
    void shrinkTOFitColumnWidthForCellElement(CellElement ce);
}
