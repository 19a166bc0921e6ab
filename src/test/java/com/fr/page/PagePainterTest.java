/*
 * Paints a single report page into a 200 x 120 image and checks pixel colours. paint wraps one
 * cell and an optional floating element in a Clipped page, puts it in a one-page ReportPage on
 * paper matching the image, and runs PagePainter.convert. The painter calls back
 * Clipped.paintPage, which hands its fixed two-by-two grid to prepareCell and prepareFloat.
 * Assertions read single pixels, scan regions for dark text pixels, or compare whole images.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PagePainterTest {

    /**
     * Used both for px and for the painter, so a length given in px is the same count of image
     * pixels, and the assertion coordinates can be read straight off the layout.
     */
    private static final int RES = 72;

    @Test
    public void paintsPaperBackgroundCellsAndBorders() {
        ReportSettings settings = new ReportSettings();
        settings.setBackground(ColorBackground.getInstance(Color.GREEN));
        Style red = Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.RED))
                .deriveBorder(0, Color.BLACK, 0, Color.BLACK, 5, Color.BLUE, 0, Color.BLACK);
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, "Hi");
        a1.setStyle(red);

        FloatElement flotEl = new FloatElement("f", px(20), px(20), null);
        flotEl.setStyle(Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.BLUE)));
        // These offsets are inside the clipped page; the 10 px margin moves the element's corner
        // to (140, 20) on the image.
        flotEl.setLeftDistance_inClippedPage(px(130));
        flotEl.setTopDistance_inClippedPage(px(10));

        BufferedImage image = paint(settings, a1, flotEl);

        assertEquals(Color.BLUE.getRGB(), image.getRGB(145, 25));     // floating element
        assertEquals(Color.WHITE.getRGB(), image.getRGB(5, 5));       // paper margin
        assertEquals(Color.RED.getRGB(), image.getRGB(60, 15));       // cell background
        assertEquals(Color.BLUE.getRGB(), image.getRGB(40, 40));      // bottom border at y = 10 + 30
        assertEquals(Color.GREEN.getRGB(), image.getRGB(100, 60));    // page background
        assertTrue(hasDark(image, new Rectangle(10, 10, 60, 30)));    // the text
    }

    @Test
    public void brokenCellShowsTheLinesOfItsPart() {
        PageExportCellElement broken = new PageExportCellElement(new DefaultTemplateCellElement(0, 0, "x"));
        // The whole cell is 60 high and starts 30 above the page; the page shows its lower half.
        broken.setBrokenCellInfo(new BrokenCellInfo(new Rectangle(0, -30, 60, 60),
                new Rectangle(0, 30, 60, 30), "AAAA\nBBBB"));

        BufferedImage image = paint(new ReportSettings(), broken);

        // Of the lines AAAA and BBBB only the second falls in the shown lower 30 of 60 px, so the
        // result must match, pixel for pixel, a plain cell holding just BBBB.
        assertTrue(Arrays.equals(pixels(paint(new ReportSettings(), new DefaultTemplateCellElement(0, 0, "BBBB"))),
                pixels(image)));
    }

    @Test
    public void zeroIsNotPrintedWhenTheCellSaysSo() {
        CellGUIAttr attr = new CellGUIAttr();
        attr.setPrintZeroValue(false);
        // The value is the text -0.0, and with print-zero switched off it is still treated as
        // zero.
        DefaultTemplateCellElement zero = new DefaultTemplateCellElement(0, 0, "-0.0");
        zero.setOptionalAttributes(new OptionalAttribute().put(TemplateCellElementAttribute.CELLGUIATTR, attr));
        zero.setStyle(Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.RED)));

        BufferedImage image = paint(new ReportSettings(), zero);

        // The background is still painted; only the value is left out.
        assertEquals(Color.RED.getRGB(), image.getRGB(20, 25));
        assertFalse(hasDark(image, new Rectangle(10, 10, 60, 30)));
    }

    @Test
    public void previewPaintsTheBackgroundOnlyWhenTheCellShowsItInPreview() {
        CellGUIAttr attr = new CellGUIAttr();
        attr.setPreviewBackground(false);
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, "");
        cell.setOptionalAttributes(new OptionalAttribute().put(TemplateCellElementAttribute.CELLGUIATTR, attr));
        cell.setStyle(Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.RED)));

        // (20, 25) lies inside the cell; with preview background off, it keeps the paper's white
        // instead of the red style.
        assertEquals(Color.WHITE.getRGB(), paint(new ReportSettings(), cell).getRGB(20, 25));
    }

    /**
     * Reports whether any pixel in the area has red, green and blue all under 100. None of the
     * fill colours used here (white, red, green, blue) passes that test, so a hit means text was
     * drawn.
     */
    private static boolean hasDark(BufferedImage image, Rectangle area) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                Color c = new Color(image.getRGB(x, y));
                if (c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[] pixels(BufferedImage image) {
        // Returns all pixels as packed RGB ints, row by row, for an exact comparison of two images
        // of the same size.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    // A 200 x 120 px paper with 10 px margins, showing one clipped page of two 60 x 30 px columns
    // and rows.
    private static BufferedImage paint(ReportSettingsProvider settings, CellElement cell) {
        // No floating element, so floatIterator yields nothing.
        return paint(settings, cell, null);
    }

    private static BufferedImage paint(ReportSettingsProvider settings, CellElement cell, FloatElement flotEl) {
        // A new TYPE_INT_RGB image is all black, so every white pixel asserted above was painted
        // by the painter.
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        PaperSetting paper = new PaperSetting();
        // The paper is the same size as the image, so it covers the image edge to edge and the 10
        // px margin puts the grid's corner at (10, 10).
        paper.setPaperSize(new PaperSize(px(200), px(120)));
        paper.setMargin(new Margin(px(10), px(10), px(10), px(10)));
        // Page 1 of 1, holding the single clipped page, drawn at RES.
        new PagePainter(new ReportPage(new ClippedPageProvider[]{new Clipped(cell, flotEl)}, paper, settings,
                null, null, null, 1, 1), g2d, RES, false).convert();
        g2d.dispose();
        return image;
    }

    private static UNIT px(int pix) {
        return FU.valueOfPix(pix, RES);
    }

    /**
     * A clipped page at the sheet origin with a fixed grid of two 60 px columns and two 30 px
     * rows, holding one cell and at most one floating element.
     */
    private static class Clipped implements ClippedPageProvider {
        private final CellElement cell;
        private final FloatElement flotEl;

        Clipped(CellElement cell, FloatElement flotEl) {
            this.cell = cell;
            this.flotEl = flotEl;
        }

        /**
         * Both prepare calls get the same sizes and start at column 0, row 0, so cells and floats
         * are placed on one grid.
         */
        public void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution) {
            DynamicNumberList widths = new DynamicNumberList(60, 2);
            DynamicNumberList heights = new DynamicNumberList(30, 2);
            painter.prepareCell(this, widths, heights, 0, 0);
            painter.prepareFloat(this, widths, heights, 0, 0);
        }

        public Iterator cellIterator() {
            return Collections.singletonList(cell).iterator();
        }

        public Iterator floatIterator() {
            // Empty when no floating element was given, so the painter sees none.
            return (flotEl == null ? Collections.emptyList() : Collections.singletonList(flotEl)).iterator();
        }

        public UNIT getOffsetX() {
            return UNIT.ZERO;
        }

        public UNIT getOffsetY() {
            return UNIT.ZERO;
        }

        /**
         * The width and height below equal the grid: 2 × 60 = 120 px and 2 × 30 = 60 px.
         */
        public UNIT getActualWidth() {
            return px(120);
        }

        public UNIT getActualHeight() {
            return px(60);
        }

        public int getRowCount() {
            return 2;
        }

        public int getColumnCount() {
            return 2;
        }
    }
}
