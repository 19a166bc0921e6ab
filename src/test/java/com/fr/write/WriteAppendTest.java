/*
 * Executes a two-cell sheet with the write actor and changes the resulting fill-in report
 * directly: appending records next to A1, deleting one and taking it back. execute places the
 * second cell below A1 for direction 1 and to its right otherwise, so a record spans both cells
 * across the direction in which A1 expands. The engine module is started once, before any book is
 * executed.
 */
package com.fr.write;

import com.fr.base.ModuleContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.write.main.WriteRWorkBook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Records appended to and deleted from a fill-in sheet, by the direction its cells expand in.
 */
public class WriteAppendTest {

    @BeforeClass
    public static void start() {
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    /**
     * A1 ("a"), expanding in the direction when there is one, and the cell next to it in the other
     * direction ("b"); appended records take "new" in both.
     */
    private static WriteECReport execute(Byte direction) {
        WorkSheet sheet = new WorkSheet();
        CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
        // Appended cells take the default insert value, here new, which the tests read back in the
        // new cells.
        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT);
        policy.setDefaultInsertValue("new");
        DefaultTemplateCellElement a = new DefaultTemplateCellElement(0, 0, "a");
        if (direction != null) {
            CellExpandAttr expand = new CellExpandAttr();
            expand.setDirection(direction.byteValue());
            a.setCellExpandAttr(expand);
        }
        a.setCellInsertPolicyAttr(policy);
        // Direction 1 places b at column 0, row 1, under A1. Any other direction, or none, places
        // it at column 1, row 0, beside A1.
        DefaultTemplateCellElement b = direction != null && direction.byteValue() == 1
                ? new DefaultTemplateCellElement(0, 1, "b") : new DefaultTemplateCellElement(1, 0, "b");
        b.setCellInsertPolicyAttr(policy);
        sheet.addCellElement(a);
        sheet.addCellElement(b);
        // Row 0 is given a height of 300000 FU so the undelete test can see that exact height come
        // back.
        sheet.setRowHeight(0, FU.getInstance(300000));
        // Executing with the write actor gives a WriteRWorkBook, and sheet 0's write report is the
        // one the tests change.
        return ((WriteRWorkBook) new WorkBook(sheet).execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);
    }

    @Test
    public void recordAppendedBeforeGoesAbove() throws Exception {
        WriteECReport report = execute(Byte.valueOf((byte) 0));
        // With direction 0, appending one record at A1 with true puts the new record in row 0 and
        // moves a and b down to row 1. The checks read these cells as column, row pairs.
        report.simpleAppendData(ColumnRow.valueOf(0, 0), true, 1, false);
        assertEquals("new", report.getCellValue(0, 0));
        assertEquals("new", report.getCellValue(1, 0));
        assertEquals("a", report.getCellValue(0, 1));
        assertEquals("b", report.getCellValue(1, 1));
    }

    @Test
    public void recordsAppendedLeftToRightAreColumns() throws Exception {
        WriteECReport report = execute(Byte.valueOf((byte) 1));
        // Two records appended after column A fill columns B and C. The checks read column 2 in
        // both rows, and the returned data reports direction 1 with a count of 2.
        AppendRowData data = report.simpleAppendData(ColumnRow.valueOf(0, 0), false, 2, false);
        assertEquals(1, data.getDirector());
        assertEquals(2, data.getInsertRowCount());
        assertEquals("new", report.getCellValue(2, 0));
        assertEquals("new", report.getCellValue(2, 1));
    }

    @Test
    public void cellThatDoesNotExpandTakesNoRecord() {
        try {
            // Without an expand attribute, A1 cannot take records, so the call must throw a
            // WriteException.
            execute(null).simpleAppendData(ColumnRow.valueOf(0, 0), false, 1, false);
            fail("A1 does not expand");
        } catch (WriteException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("can not take appended records"));
        }
    }

    @Test
    public void deletedRecordIsHiddenUntilTakenBack() throws Exception {
        WriteECReport report = execute(Byte.valueOf((byte) 0));
        // Deleting through B1 marks it deleted and hides its row by setting the row height to
        // zero. Undeleting through A1 restores the 300000 FU height set in execute.
        report.simpleDeleteData(ColumnRow.valueOf(1, 0));
        assertTrue(report.getWriteCellElement(1, 0).isDel());
        assertEquals(UNIT.ZERO, report.getRowHeight(0));
        ((com.fr.write.cal.WB) report).unDeleteData(ColumnRow.valueOf(0, 0));
        assertFalse(report.getWriteCellElement(1, 0).isDel());
        assertEquals(FU.getInstance(300000), report.getRowHeight(0));
    }
}
