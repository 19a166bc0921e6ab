/*
 * Checks that SinglePageSet pages a list of printables, each with a page format built from its own
 * paper setting. Also checks that PrintUtils.print throws PrinterException when no printer can be
 * found.
 */
package com.fr.print;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PaperSettingProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.unit.INCH;
import org.junit.Test;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

public class PrintTest {

    @Test
    public void eachPageIsSetOnItsOwnPaperWithoutTheMargins() {
        Page portrait = new Page(0);
        Page landscape = new Page(1);
        SinglePageSet set = new SinglePageSet(new BaseSinglePagePrintable[]{portrait, landscape});

        assertEquals(2, set.getNumberOfPages());
        assertSame(landscape, set.getPrintable(1));
        PageFormat format = set.getPageFormat(0);
        // 8.5 x 11 inches in points, one inch margins on the left and top, half an inch elsewhere
        assertEquals(612, format.getWidth(), 1e-6);
        assertEquals(792, format.getHeight(), 1e-6);
        // The imageable area starts at the 72 pt left and top margins and is 612 - 72 - 36 = 504
        // pt wide and 792 - 72 - 36 = 684 pt high.
        assertEquals(72, format.getImageableX(), 1e-6);
        assertEquals(72, format.getImageableY(), 1e-6);
        assertEquals(504, format.getImageableWidth(), 1e-6);
        assertEquals(684, format.getImageableHeight(), 1e-6);
        // Orientation 1 gives a landscape format, and PageFormat reports its width after rotation,
        // so the 11 in side, 792 pt, is the width.
        PageFormat turned = set.getPageFormat(1);
        assertEquals(PageFormat.LANDSCAPE, turned.getOrientation());
        assertEquals(792, turned.getWidth(), 1e-6);
    }

    @Test
    public void printingFailsWithoutThePrinter() {
        // Runs only where no print service exists; where one does, a real printer could be chosen,
        // so the test is skipped.
        assumeTrue(PrinterJob.lookupPrintServices().length == 0);
        SinglePageSet set = new SinglePageSet(new BaseSinglePagePrintable[]{new Page(0)});
        try {
            // Naming a printer that does not exist fails, and the message carries that name.
            PrintUtils.print(set, false, "Office");
            fail();
        } catch (PrinterException e) {
            assertEquals("No printer named Office", e.getMessage());
        }
        try {
            PrintUtils.print(set, false, null);
            fail();
        } catch (PrinterException e) {
            // no default printer either
        }
    }

    /**
     * A printable on 8.5 by 11 in paper with the given orientation; print returns NO_SUCH_PAGE, so
     * it never draws anything.
     */
    private static class Page implements BaseSinglePagePrintable {
        private PaperSetting paper = new PaperSetting();

        Page(int orientation) {
            paper.setPaperSize(new PaperSize(new INCH(8.5f), new INCH(11)));
            paper.setMargin(new Margin(new INCH(1), new INCH(1), new INCH(0.5f), new INCH(0.5f)));
            paper.setOrientation(orientation);
        }

        public PaperSettingProvider getPaperSetting() {
            return paper;
        }

        public void setReadreportsettings(boolean readreportsettings) {
        }

        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            return NO_SUCH_PAGE;
        }
    }
}
