/*
 * Round-trips pages through PageXmlOperator's XML. A whole page set is written and read back as
 * one printable per page. Then a single page is written and read back as a ReportPage whose cells,
 * styles and column widths must match the original.
 */
package com.fr.page;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PageXmlOperatorTest {

    @Test
    public void printAppletReadsThePapersThenEachPageAsTheServerWroteThem() throws Exception {
        // Column 0, row 4, two columns wide: the first cell on the second page down.
        DefaultTemplateCellElement red = new DefaultTemplateCellElement(0, 4, 2, 1, "red");
        red.setStyle(Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.RED)));
        PageSetProvider pageSet = ClippedECPageTest.sheet(8, 2, red).generateReportPageSet(ClippedECPageTest.paper());
        PageXmlOperator operator = new PageXmlOperator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        operator.xmlizable4SinglePage(pageSet, out);

        BaseSinglePagePrintable[] printables = operator.deXmlizable4SinglePage(new ByteArrayInputStream(out.toByteArray()));
        // Eight rows at four per page, with both columns fitting across, give two pages.
        assertEquals(2, printables.length);
        assertEquals(ClippedECPageTest.px(250), printables[1].getPaperSetting().getPaperSize().getWidth());

        out = new ByteArrayOutputStream();
        operator.xmlizable4ReportPage(pageSet.getPage(1), out);
        ReportPageProvider page = operator.deXmlizable4ReportPage(new ByteArrayInputStream(out.toByteArray()));
        // Page numbers count from 1, so index 1 reads back as page 2.
        assertEquals(2, page.getCurrentPageNumber());
        assertEquals(ClippedECPageTest.px(10), page.getMarginTop());
        ClippedPage clipped = (ClippedPage) page.getPages()[0];
        assertEquals(ClippedECPageTest.values(pageSet.getPage(1).getPages()[0]), ClippedECPageTest.values(clipped));
        // Sheet row 4 becomes row 0 of the page, and both its merge and its red background survive
        // the XML.
        CellElement cell = clipped.getCellElement(0, 0);
        assertEquals(2, cell.getColumnSpan());
        assertEquals(Color.RED, ((ColorBackground) cell.getStyle().getBackground()).getColor());
        assertEquals(ClippedECPageTest.px(100).toFU(), clipped.getColumnWidth(1).toFU());
        // Input that is not XML yields null instead of an exception.
        assertNull(operator.deXmlizable4ReportPage(new ByteArrayInputStream("no xml".getBytes())));
    }
}
