package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * The element case of a calculated report. The mapping arrays give, for each result row or
 * column, the template row or column it came from.
 */
public interface ResultElementCase extends ElementCase {

    ResultCellElement getResultCellElement(int column, int row);

    /**
     * Indexed by result row; each entry is the index of a template row.
     */
    int[] getRowMappingArray();

    void setRowMappingArray(int[] rowMappingArray);

    /**
     * Indexed by result column; each entry is the index of a template column.
     */
    int[] getColumnMappingArray();

    void setColumnMappingArray(int[] columnMappingArray);
}
