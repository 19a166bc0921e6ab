/*
 * Exercises write-mode row appending on a small worksheet: each test places cells in row 2,
 * executes the workbook with the write actor, appends a row relative to cell (2,2) and inspects
 * the new row. testInsertPolicy checks the copy, default-value and null insert policies.
 * testInsertWidgetRelation checks that a combo box's formula dictionary references are shifted to
 * the appended row.
 */
package com.fr.write;

import com.fr.base.ModuleContext;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.DictionaryContainer;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.write.main.WriteRWorkBook;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class WriteTest extends TestCase {

	public void testInsertPolicy () {
		// The module is started here, before the first execute.
		ModuleContext.startModule("com.fr.report.module.EngineModule");
		WorkSheet report = new WorkSheet();
		TemplateCellElement cell22 = new DefaultTemplateCellElement(2, 2);
		report.addCellElement(cell22);
		CellExpandAttr expand = new CellExpandAttr();
		expand.setDirection((byte)0);
		cell22.setCellExpandAttr(expand);
		cell22.setValue("cell22");
		TemplateCellElement cell32 = new DefaultTemplateCellElement(3, 2);
		// One policy object is shared by cell22 and cell32, so each later change to it applies to
		// both cells on the next execute.
		CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
		policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_COPY);
		cell32.setCellInsertPolicyAttr(policy);
		cell22.setCellInsertPolicyAttr(policy);
		cell32.setValue("cell32");
		report.addCellElement(cell32);
		WorkBook wb = new WorkBook(report);
		// The workbook is executed again after every policy change, so each checked report
		// reflects the current policy.
		ECReport executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);
		// With the copy policy, the appended row repeats each cell's value.
		checkInsert(executed_report, 2, 2, "cell22", "cell32");
		
		policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT);
		policy.setDefaultInsertValue("new cell");
		executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);
		// With the default policy, both new cells take the configured default text.
		checkInsert(executed_report, 2, 2, "new cell", "new cell");

		policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_NULL);
		executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);
		// With the null policy, both new cells are empty.
		checkInsert(executed_report, 2, 2, null, null);
		
	}
	
	private static void checkInsert(ECReport rt, int row, int col, Object value1, Object value2){
		// Appends one row relative to (col,row) and expects value1 and value2 in the next row at
		// col and col+1; a WriteException becomes a test failure carrying its message.
		try {
			((WriteECReport)rt).simpleAppendData(ColumnRow.valueOf(col, row), false, 1, true);
			assertEquals(rt.getCellValue(col, row + 1), value1);
			assertEquals(rt.getCellValue(col + 1, row + 1), value2);
		} catch (WriteException e) {
			assertTrue(e.getMessage(), false);
		}		
	}
	
	public void testInsertWidgetRelation () {
		ModuleContext.startModule("com.fr.report.module.EngineModule");
		WorkSheet report = new WorkSheet();
		TemplateCellElement cell22 = new DefaultTemplateCellElement(2, 2);
		report.addCellElement(cell22);
		CellExpandAttr expand = new CellExpandAttr();
		expand.setDirection((byte)0);
		cell22.setCellExpandAttr(expand);
		cell22.setValue("cell22");
		TemplateCellElement cell32 = new DefaultTemplateCellElement(3, 2);
		TemplateCellElement cell42 = new DefaultTemplateCellElement(4, 2);
		CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
		policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_COPY);
		cell32.setCellInsertPolicyAttr(policy);
		cell22.setCellInsertPolicyAttr(policy);
		cell42.setCellInsertPolicyAttr(policy);
		cell32.setValue("cell32");
		// The dictionary formula refers to C3 and D3, the A1 names of the cells at (2,2) and
		// (3,2), and the combo box is placed on cell42.
		ComboBox box = new ComboBox();
		FormulaDictionary dic = new FormulaDictionary();
		dic.setProduceFormula("=C3+D3");
		box.setDictionary(dic);
		cell42.setWidget(box);
		report.addCellElement(cell32);
		report.addCellElement(cell42);
		WriteECReport executed_report = ((WriteRWorkBook)new WorkBook(report).execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);
		try {
			executed_report.simpleAppendData(ColumnRow.valueOf(2, 2), false, 1, true);
			// The copied widget in the appended row must have its dependencies moved one row down,
			// C3 to C4 and D3 to D4.
			Map attr = ((DictionaryContainer)executed_report.getWriteCellElement(4, 3).getWidget()).getDependenceMap();
			assertEquals(attr.get("C3"), "C4");
			assertEquals(attr.get("D3"), "D4");
		} catch (WriteException e) {
			assertTrue(e.getMessage(), false);			
		}		

	}

}
