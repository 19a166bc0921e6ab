/*
 * Builds a worksheet by hand over an embedded five-row table of cities and sales, runs it through
 * SE with a page actor, and compares the result grid, written out as text, with the expected
 * layout. Both tests go through calculate, which varies only the rows per part and whether a title
 * row is added. The row counts in the expected strings follow from how many data rows each part
 * takes.
 */
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.PageActor;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * A calculated sheet broken by rows: parts of the sheet's rows side by side, a group cut by a part's
 * end going on in the next part, repeated title rows at the top of every part.
 */
public class ColumnRowBreakTest {

    /**
     * Every cell gets its own CellExpandAttr so that a left parent can be set; a null parent
     * leaves the cell without one.
     */
    private static DefaultTemplateCellElement cell(int column, int row, Object value, ColumnRow leftParent) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(column, row, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setLeftParentColumnRow(leftParent);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    private static DSColumn column(String name) {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName(name);
        return ds;
    }

    /**
     * City groups and their sales in A and B, with B times ten in C, or below a title row that
     * repeats; the sheet is broken into parts of rowsInPart rows.
     */
    private static String calculate(int rowsInPart, boolean title) {
        // The converter is kept in static context, so it stays set for any later test too.
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        final EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("city", String.class);
        td.addColumn("sales", Integer.class);
        Object[][] rows = {{"Shanghai", 3}, {"Beijing", 5}, {"Shanghai", 4}, {"Chengdu", 1}, {"Beijing", 2}};
        for (int i = 0; i < rows.length; i++) {
            td.addRow(Arrays.asList(rows[i]));
        }
        WorkSheet sheet = new WorkSheet();
        sheet.setReportPageAttr(new ReportPageAttr());
        // Data cells go on row 1 below the title, or on row 0 when there is none.
        int top = title ? 1 : 0;
        if (title) {
            sheet.addCellElement(cell(0, 0, "city", null));
            sheet.addCellElement(cell(1, 0, "sales", null));
        } else {
            // C is only added without a title; its left parent is B on the data row, so one C
            // follows each expanded sale.
            sheet.addCellElement(cell(2, top, new Formula("=B1 * 10"), ColumnRow.valueOf(1, top)));
        }
        sheet.addCellElement(cell(0, top, column("city"), null));
        // B's left parent is A, so the sales expand under the city they belong to.
        sheet.addCellElement(cell(1, top, column("sales"), ColumnRow.valueOf(0, top)));
        WorkSheetAttr attr = new WorkSheetAttr();
        attr.setDirection(0);
        // Each part takes at most rowsInPart rows before the next part starts beside it.
        attr.setMaxRowOrColumn(rowsInPart);
        if (title) {
            // Both ends at row 0 select the title row, which the expected output repeats at the
            // top of every part.
            attr.setOppoStartIndex(0);
            attr.setOppoEndIndex(0);
        }
        sheet.setWorkSheetAttr(attr);

        // The data source resolves only ds1, the name every column uses; any other name yields
        // null.
        SE se = new SE(sheet, new HashMap(), null, new TableDataSource() {
            public TableData getTableData(String name) {
                return "ds1".equals(name) ? td : null;
            }
        });
        ResultECReport res = se.execute(new PageActor());

        StringBuffer sb = new StringBuffer();
        // Cells are read row by row across all columns, so parts placed side by side show up as
        // extra columns; an empty cell prints as null and a formula as its result.
        for (int r = 0; r < res.getRowCount(); r++) {
            for (int c = 0; c < res.getColumnCount(); c++) {
                CellElement ce = res.getCellElement(c, r);
                Object value = ce == null ? null : ce.getValue();
                sb.append(c == 0 ? "" : " ").append(value instanceof Formula ? ((Formula) value).getResult() : value);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void rowsAreBrokenIntoPartsSideBySide() {
        // Grouped, the rows run Shanghai 3, Shanghai 4, Beijing 5, Beijing 2, Chengdu 1. Three per
        // part puts the first three in the left part and the rest in the right part, where
        // Beijing's group, cut at the part's end, goes on with its city shown again, and the third
        // row stays empty.
        assertEquals("Shanghai 3 30 Beijing 2 20\n"
                + "Shanghai 4 40 Chengdu 1 10\n"
                + "Beijing 5 50 null null null\n", calculate(3, false));
    }

    @Test
    public void titleRowsRepeatAtTheTopOfEveryPart() {
        // Two data rows per part gives three parts for five rows, each under its own copy of the
        // title, the last holding only Chengdu.
        assertEquals("city sales city sales city sales\n"
                + "Shanghai 3 Beijing 5 Chengdu 1\n"
                + "Shanghai 4 Beijing 2 null null\n", calculate(2, true));
    }
}
