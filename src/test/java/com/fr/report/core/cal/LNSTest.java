/*
 * Runs a one-cell worksheet through SE with a page actor: A1 holds a formula on the page number
 * and a float element holds one on the total page count. After execution the cell's value is a
 * PageCalObj rather than a number, and the float element's value is the placeholder name without
 * the leading equals sign.
 */
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.general.PageCalObj;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.unit.FU;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A formula reading the page number can't be calculated with the sheet: a cell keeps it to be
 * calculated on each page, a float element keeps the name for the page.
 */
public class LNSTest {

    @Test
    public void pageNumberIsLeftToThePages() {
        // The converter is set statically before SE runs, as in the other calculation tests.
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        WorkSheet sheet = new WorkSheet();
        sheet.setReportPageAttr(new ReportPageAttr());
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(0, 0, new Formula("=$$page_number + 1"));
        ce.setCellExpandAttr(new CellExpandAttr());
        sheet.addCellElement(ce);
        sheet.addFloatElement(new FloatElement("f", FU.getInstance(10), FU.getInstance(10), new Formula("=$$totalPage_number")));

        // No table data source is given, since neither formula reads data.
        ResultECReport res = new SE(sheet, new HashMap(), null, null).execute(new PageActor());

        // Only the type is checked: the number itself cannot be known until the pages exist.
        assertTrue(res.getCellElement(0, 0).getValue() instanceof PageCalObj);
        assertEquals("$$totalPage_number", ((FloatElement) ((ElementCase) res).floatIterator().next()).getValue());
    }
}
