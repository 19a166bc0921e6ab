package com.fr.report.worksheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ResultECReport;

/**
 * A calculated worksheet: its block is a result element case.
 */
public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

    private ResultWorkBook resultWorkBook;

    /**
     * Makes the block; called from the constructor, so the creator must not depend on fields of
     * the subclass.
     */
    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        return new ResultElementCaseBlockImplement(getDefaultCellElementCaseCreator());
    }

    /**
     * What makes a cell where a value is set and there is none.
     */
    protected abstract CellElementCaseCreator getDefaultCellElementCaseCreator();

    private ResultElementCaseBlockImplement resultBlock() {
        // Holds only while createElementCaseBlockImplement makes a result block; an override that
        // returns another kind makes every cell and mapping call here throw ClassCastException.
        return (ResultElementCaseBlockImplement) block;
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    /**
     * The sheet cut into the pages of the paper; its own paper when none is given.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // Goes through the overload with this sheet, so a subclass can paginate another report in
        // its place by overriding that one method.
        return generateReportPageSet(this, paperSetting);
    }

    /**
     * The report, in place of this sheet, cut into the pages of the paper.
     */
    protected PageSetProvider generateReportPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        return new PaginateReportPageGenerator(report, paperSetting).generateReportPageSet();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return resultBlock().getResultCellElement(column, row);
    }

    public int[] getRowMappingArray() {
        // The mapping arrays are kept in the block, not in a field of the sheet, so they go with
        // whatever block the sheet holds.
        return resultBlock().getRowMappingArray();
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        resultBlock().setRowMappingArray(rowMappingArray);
    }

    public int[] getColumnMappingArray() {
        return resultBlock().getColumnMappingArray();
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        resultBlock().setColumnMappingArray(columnMappingArray);
    }
}
