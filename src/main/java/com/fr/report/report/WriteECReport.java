package com.fr.report.report;

import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.write.AppendRowData;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;

/**
 * The calculated report of a fill-in sheet, whose formulas are calculated again as users fill
 * in values, whose records can be appended and deleted, and whose cells are written to a
 * database record by record.
 */
public interface WriteECReport extends ResultECReport, CalculatableReport, DMLReport {

    /**
     * The column comes first and then the row, the same order as ColumnRow.
     */
    WriteCellElement getWriteCellElement(int column, int row);

    /**
     * The fill-in settings of the template sheet; null when it has none.
     */
    ReportWriteAttrProvider getReportWriteAttr();

    /**
     * The frozen boundary in this report for the template's frozen boundary at the place: just
     * after the last copies of the template row above it and the column left of it.
     */
    ColumnRow getResultColumnRow(ColumnRow cr);

    /**
     * Appends count records to the record of the selected cell.
     *
     * @param beforePoint whether they go before it, else after it
     * @param isExcelImport whether the records take values imported from Excel
     * @return what was appended; null when nothing was
     */
    AppendRowData simpleAppendData(ColumnRow selectedColumnRow, boolean beforePoint, int count, boolean isExcelImport) throws WriteException;

    /**
     * Marks the record of the selected cell deleted.
     */
    void simpleDeleteData(ColumnRow selectedColumnRow) throws WriteException;
}
