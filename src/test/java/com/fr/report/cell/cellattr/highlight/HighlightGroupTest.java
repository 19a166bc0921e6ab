/*
 * Tests a highlight group built from one condition, $$ > 10, and one action that sets a bold font,
 * with the action's scope as the part that varies. With scope 0, execute restyles just the element
 * it is given. With scope 1 it reaches the other cells on that element's row, which it can only do
 * once the calculator holds the sheet under the ElementCase key. The last test writes a group to
 * XML and reads it into an empty group to check that condition, action and scope come back equal.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.data.condition.FormulaCondition;
import com.fr.general.FRFont;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Font;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class HighlightGroupTest {

    private static final FRFont BOLD = FRFont.getInstance("Dialog", Font.BOLD, 12);

    /**
     * Builds the group every test uses; only the action's scope changes between them.
     */
    private static HighlightGroup bigValuesBold(int scope) {
        DefaultHighlight highlight = new DefaultHighlight("big", new FormulaCondition("$$ > 10"));
        highlight.addHighlightAction(new FRFontHighlightAction(BOLD, scope));
        return new HighlightGroup(new Highlight[]{highlight});
    }

    @Test
    public void styleChangesOnlyWhereTheConditionHolds() {
        DefaultTemplateCellElement big = new DefaultTemplateCellElement(0, 0, Integer.valueOf(15));
        DefaultTemplateCellElement small = new DefaultTemplateCellElement(0, 1, Integer.valueOf(5));
        HighlightGroup group = bigValuesBold(0);
        Calculator calculator = Calculator.createCalculator();
        // The same calculator serves both calls; $$ is the value of the element being executed, so
        // 15 passes and 5 does not.
        group.execute(big, calculator);
        group.execute(small, calculator);
        assertEquals(BOLD, big.getStyle().getFRFont());
        // assertSame, not assertEquals: the failing element must keep the shared default style
        // instance rather than receive a new style.
        assertSame(Style.DEFAULT_STYLE, small.getStyle());
    }

    @Test
    public void rowScopeRestylesTheRowOfTheElementCase() {
        DefaultCellCase cells = new DefaultCellCase();
        DefaultTemplateCellElement big = new DefaultTemplateCellElement(0, 1, Integer.valueOf(15));
        // Constructor arguments are column then row, so big and sameRow share row 1 and otherRow
        // sits on row 0.
        DefaultTemplateCellElement sameRow = new DefaultTemplateCellElement(2, 1, "x");
        DefaultTemplateCellElement otherRow = new DefaultTemplateCellElement(2, 0, "y");
        cells.add(big, true);
        cells.add(sameRow, true);
        cells.add(otherRow, true);
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.setCellCase(cells);
        Calculator calculator = Calculator.createCalculator();

        bigValuesBold(1).execute(big, calculator);
        // Without an ElementCase attribute the row-scope action finds no cells, and even the
        // element that meets the condition keeps its style.
        assertSame("no element case: nothing changes", Style.DEFAULT_STYLE, big.getStyle());

        // The worksheet is the element case the action walks to find the row.
        calculator.setAttribute(ElementCase.class, sheet);
        bigValuesBold(1).execute(big, calculator);
        assertEquals(BOLD, sameRow.getStyle().getFRFont());
        assertEquals(BOLD, big.getStyle().getFRFont());
        // A cell on another row is untouched and still holds the same default instance.
        assertSame(Style.DEFAULT_STYLE, otherRow.getStyle());
    }

    @Test
    public void xmlRoundTripKeepsConditionActionAndScope() {
        HighlightGroup group = bigValuesBold(2);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        group.writeXML(writer);
        writer.flush();
        HighlightGroup read = new HighlightGroup();
        XMLableReader.createXMLableReader(new StringReader(out.toString())).readXMLObject(read);
        assertEquals(group, read);
        // size counts highlights, one here.
        assertEquals(1, read.size());
    }
}
