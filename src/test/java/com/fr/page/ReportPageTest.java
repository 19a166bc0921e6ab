/*
 * Covers the paging pieces around ReportPage: chaining page sets, choosing a page's header and
 * footer type from the report's flags, and writing paper and paging attributes to XML and reading
 * them back through reread.
 */
package com.fr.page;

import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ReportPageTest {

    /**
     * An empty page numbered as given, out of 3, which is enough for chain lookups.
     */
    private static ReportPage page(int number) {
        return new ReportPage(new ClippedPageProvider[0], new PaperSetting(), new ReportSettings(), null, null, null,
                number, 3);
    }

    @Test
    public void chainFindsPagesThroughItsSetsAndRefusesPastTheLast() {
        ReportPage a = page(1);
        ReportPage b = page(2);
        ReportPage c = page(3);
        // One page, an empty set, then two pages: the empty set adds nothing, so the chain counts
        // 3 and index 2 is c in the third set.
        PageSetChain chain = new PageSetChain(new PageSetProvider[]{new ArrayPageSet(new ReportPageProvider[]{a}),
                PageSetProvider.EMPTY_PAGE, new ArrayPageSet(Arrays.asList(b, c))});

        assertEquals(3, chain.size());
        assertSame(c, chain.getPage(2));
        assertEquals(Arrays.asList(0, 1, 1), chain.getChainPageInfo());
        // Index 3 is one past the last page, so the chain throws rather than returning null.
        try {
            chain.getPage(3);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // past the last set
        }
    }

    @Test
    public void pageTakesTheMostParticularHeaderTypeTheReportHas() {
        boolean[] firstAndEven = {true, true, false, false, true};
        // Each call passes page number, page count and the report's flags. With the first array,
        // page 1 is FIRST and page 4 of 4 is EVEN rather than LAST, while page 3 of 4 falls back
        // to DEFAULT; the second array makes page 3 of 3 LAST.
        assertEquals(ReportPage.FIRST_PAGE, ReportPage.pageType(1, 4, firstAndEven));
        assertEquals(ReportPage.EVEN_PAGE, ReportPage.pageType(4, 4, firstAndEven));
        assertEquals(ReportPage.DEFAULT_PAGE, ReportPage.pageType(3, 4, firstAndEven));
        assertEquals(ReportPage.LAST_PAGE, ReportPage.pageType(3, 3, new boolean[]{true, false, true, true, false}));
    }

    @Test
    public void landscapePaperSwapsItsSidesAndPagingAttributesSurviveXML() throws Exception {
        PaperSetting paper = new PaperSetting();
        paper.setOrientation(1);
        paper.setPaperSize(new com.fr.base.PaperSize(new INCH(8), new INCH(11)));
        // The paper is written and reread before use; the page then reports the 11 in side as its
        // width because orientation 1 survived.
        ReportPage landscape = new ReportPage(new ClippedPageProvider[0], reread(paper, new PaperSetting()),
                new ReportSettings(), null, null, null, 1, 1);
        assertEquals(new INCH(11).toFU(), landscape.getPaperWidth().toFU());

        ReportPageAttr attr = new ReportPageAttr();
        attr.setRepeatHeaderRow(0, 2);
        // B3 is read as column 1, row 2, counting from 0.
        attr.setFreezeColumnRow(ColumnRow.valueOf("B3"));
        ReportPageAttr read = reread(attr, new ReportPageAttr());
        assertEquals(2, read.getRepeatHeaderRowTo());
        assertEquals(ColumnRow.valueOf(1, 2), read.getFreezeColumnRow());
        // A ReportPageAttr left at its defaults counts as unused.
        assertTrue(new ReportPageAttr().isUnUsed());

        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "x");
        CellPageAttr pageAttr = new CellPageAttr();
        pageAttr.setPageAfterRow(true);
        pageAttr.setRepeat(true);
        cell.setCellPageAttr(pageAttr);
        CellPageAttr readAttr = reread(cell, new DefaultTemplateCellElement()).getCellPageAttr();
        // canBreakOnPaginate was never set, yet it reads back true.
        assertTrue(readAttr.isPageAfterRow() && readAttr.isRepeat() && readAttr.isCanBreakOnPaginate());
    }

    /**
     * Writes the object under a root tag R, reads the XML into the given fresh instance, and
     * returns that instance.
     */
    private static <T extends XMLable> T reread(XMLable written, T read) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("R");
        written.writeXML(writer);
        writer.end();
        writer.flush();
        String xml = out.toString("UTF-8");
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
        // A cell element is read from a child node of R rather than from R itself, so the reader
        // descends one level first.
        if (written instanceof DefaultTemplateCellElement) {
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        r.readXMLObject(read);
                    }
                }
            });
        } else {
            reader.readXMLObject(read);
        }
        return read;
    }
}
