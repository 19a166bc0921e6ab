package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SETest {

    @BeforeClass
    public static void startEngine() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    // city, sales: Shanghai 3, Beijing 5, Shanghai 4, Chengdu 1, Beijing 2
    static EmbeddedTableData sales() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("city", String.class);
        td.addColumn("sales", Integer.class);
        Object[][] rows = {{"Shanghai", 3}, {"Beijing", 5}, {"Shanghai", 4}, {"Chengdu", 1}, {"Beijing", 2}};
        for (int i = 0; i < rows.length; i++) {
            td.addRow(Arrays.asList(rows[i]));
        }
        return td;
    }

    static DSColumn column(String name, boolean list) {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName(name);
        if (list) {
            ((FunctionGrouper) ds.getGrouper()).setDivideMode(1);
        }
        return ds;
    }

    /**
     * A1: the cities, grouped; B1: their sales, listed under each city; B2: their sum.
     */
    static WorkBook citySales() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, column("city", false)));
        DefaultTemplateCellElement sales = new DefaultTemplateCellElement(1, 0, column("sales", true));
        sales.setCellExpandAttr(new CellExpandAttr());
        sheet.addCellElement(sales);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Formula("=SUM(B1)")));
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds1", sales());
        return book;
    }

    static ECReport execute(WorkBook book, String actor) {
        ResultWorkBook result = book.execute(new HashMap(), ActorFactory.getActor(actor));
        return (ECReport) result.getReport(0);
    }

    static String column(ECReport report, int column) {
        StringBuffer sb = new StringBuffer();
        for (int row = 0; row < report.getRowCount(); row++) {
            CellElement ce = report.getCellElement(column, row);
            sb.append(row == 0 ? "" : ",").append(ce == null || ce.getRow() != row ? "" : ce.getValue());
        }
        return sb.toString();
    }

    @Test
    public void aGroupedColumnExpandsDownWithItsChildAndASumBelow() {
        ECReport result = execute(citySales(), "page");
        assertEquals("Shanghai,,Beijing,,Chengdu,", column(result, 0));
        assertEquals("3,4,5,2,1,15", column(result, 1));
        assertEquals(2, result.getCellElement(0, 0).getRowSpan());
    }
}
