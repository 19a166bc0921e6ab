/*
 * Tests a header or footer made of three lists of elements, left, center and right, each split
 * into rows by newline elements. paint lays each list out inside the given rectangle, sets the
 * page-number, total-page, date and formula texts, and draws the background unless it is printing
 * with printBackground off. The state built through the add methods must survive writeXML and
 * readXML, and clone must copy it rather than share it. Reading XML drops unknown backgrounds and
 * elements. Solid-colour images make positions checkable pixel by pixel on a white canvas.
 */
package com.fr.report.core;

import com.fr.base.background.TextureBackground;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReportHFTest {

    private static final FRFont FONT = FRFont.getInstance("Dialog", Font.BOLD, 12);
    /**
     * Only the font is drawn in magenta, so the left text can be found by scanning for that
     * colour.
     */
    private static final FRFont MAGENTA = FRFont.getInstance("Dialog", Font.BOLD, 12, Color.MAGENTA, 0,
            false, false, false, false);

    @Test
    public void paintsTextNumbersDateAndImagesInRowsAndSurvivesXML() throws Exception {
        ReportHF hf = new ReportHF();
        hf.addLeftText("Title", MAGENTA);
        hf.addLeftNewLine();
        hf.addLeftPageNumber(FONT);
        hf.addCenterImage(solid(20, 10, Color.BLUE));
        hf.addCenterNewLine();
        hf.addCenterNewLine();
        hf.addCenterImage(solid(20, 10, Color.GREEN));
        hf.addRightNumberOfPage(FONT);
        hf.addRightDate(FONT, new SimpleDateFormat("yyyy"));
        // A red texture covers the whole rectangle as background, so any pixel the elements leave
        // uncovered reads red.
        hf.setBackground(new TextureBackground(new TexturePaint(solid(4, 4, Color.RED), new Rectangle2D.Double(0, 0, 4, 4))));
        hf.setPrintBackground(false);

        BufferedImage img = canvas();
        // The expected texts below fit 3 + 10 - 1 = 12 and 5 + 10 - 1 = 14; the formula test's
        // arguments 2, 4 and 1 fit the same sum.
        hf.paint(img.createGraphics(), new Rectangle2D.Double(10, 5, 200, 50), 200, 3, 5, 10, false, 96);

        assertEquals("12", ((PageNumberHFElement) hf.getLeftList().get(2)).getText());
        assertEquals("14", ((NumberOfPageHFElement) hf.getRightList().get(0)).getText());
        // The date element formats the current date with the yyyy pattern, so the expectation is
        // built the same way at run time.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        assertEquals(year, ((DateHFElement) hf.getRightList().get(1)).getText());
        // centered: (200 - 20) / 2 = 90, shifted by the rectangle's corner (10, 5)
        assertEquals(Color.BLUE.getRGB(), img.getRGB(100, 5));
        // One pixel left of the blue image's left edge is background.
        assertEquals(Color.RED.getRGB(), img.getRGB(99, 5));
        // two newlines: an empty row still moves down by a line's height
        double line = new NewLineHFElement().getSize(96).getHeight();
        // The green image's top lies below y = 5 by the blue row's height of 10 plus one empty row
        // of the line height; the extra 2 lands inside the image.
        assertEquals(Color.GREEN.getRGB(), img.getRGB(110, 5 + 10 + (int) Math.ceil(line) + 2));
        assertEquals(Color.RED.getRGB(), img.getRGB(205, 50));   // background
        assertEquals(Color.WHITE.getRGB(), img.getRGB(5, 2));    // outside the rectangle
        assertTrue(has(img, Color.MAGENTA, 10, 5, 40, 15));       // the left text

        BufferedImage printed = canvas();
        // The true flag marks printing; with printBackground false the background is skipped and
        // the canvas stays white.
        hf.paint(printed.createGraphics(), new Rectangle2D.Double(10, 5, 200, 50), 200, 3, 5, 10, true, 96);
        assertEquals(Color.WHITE.getRGB(), printed.getRGB(205, 50));

        ReportHF read = readBack(hf);
        assertEquals(false, read.isPrintBackground());
        // The three entries are the title, the newline and the page number: the newline is kept as
        // an element of its own.
        assertEquals(3, read.getLeftList().size());
        assertEquals("Title", ((TextHFElement) read.getLeftList().get(0)).getText());
        assertEquals(MAGENTA, ((TextHFElement) read.getLeftList().get(0)).getFont());
        // Center list index 3 is the second image, after the two newlines; its pixels come back
        // from XML, here as a BufferedImage.
        assertEquals(Color.GREEN.getRGB(), toImage(((ImageHFElement) read.getCenterList().get(3)).getImage()).getRGB(5, 5));
        assertEquals(year, ((DateHFElement) read.getRightList().get(1)).getText());
        BufferedImage again = canvas();
        read.paint(again.createGraphics(), new Rectangle2D.Double(10, 5, 200, 50), 200, 3, 5, 10, false, 96);
        assertEquals(Color.RED.getRGB(), again.getRGB(205, 50));
        // The copy read from XML paints the blue image at the same centered place as the first
        // one.
        assertEquals(Color.BLUE.getRGB(), again.getRGB(110, 10));

        ReportHF cloned = (ReportHF) hf.clone();
        // clone copies the background and the elements instead of sharing the same objects.
        assertNotSame(hf.getBackground(), cloned.getBackground());
        assertNotSame(hf.getLeftList().get(0), cloned.getLeftList().get(0));
    }

    @Test
    public void rightRowsEndAtTheWidthAndFormulasGetPageNumbers() {
        ReportHF hf = new ReportHF();
        // The right list's row is 30 + 20 = 50 wide and must end at the width 100, so it starts at
        // x = 50.
        hf.addRightImage(solid(30, 10, Color.BLUE));
        hf.addRightImage(solid(20, 10, Color.GREEN));
        FormulaHFElement formula = new FormulaHFElement("=$$page_number * 2 + $$totalPage_number", FONT);
        // The trailing + makes this formula fail to evaluate.
        FormulaHFElement broken = new FormulaHFElement("=$$page_number +", FONT);
        // Both formulas go straight into the center list, so paint draws and evaluates them with
        // the others.
        hf.getCenterList().add(formula);
        hf.getCenterList().add(broken);

        BufferedImage img = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
        hf.paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 100, 20), 100, 2, 4, 1, false, 96);

        assertEquals(Color.BLUE.getRGB(), img.getRGB(51, 5));   // 100 - 50 = 50
        assertEquals(Color.GREEN.getRGB(), img.getRGB(99, 5));
        // TYPE_INT_RGB reports alpha as opaque, so the mask keeps only the colour; 0 is the
        // unpainted black just left of the row.
        assertEquals(0, img.getRGB(49, 5) & 0xFFFFFF);
        // With page 2 and total 4, 2 * 2 + 4 = 8.
        assertEquals("8", formula.getText());
        // an evaluation error leaves the substituted text
        assertEquals("=2 +", broken.getText());
    }

    @Test
    public void aFormulaWithoutPlaceholdersKeepsItsText() {
        ReportHF hf = new ReportHF();
        FormulaHFElement formula = new FormulaHFElement("=1 + 1", FONT);
        // The text set here is what paint must leave alone, since the formula names no page
        // placeholder.
        formula.setText("kept");
        hf.getLeftList().add(formula);
        hf.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(),
                new Rectangle2D.Double(0, 0, 10, 10), 10, 1, 1, 1, false, 96);
        assertEquals("kept", formula.getText());
    }

    @Test
    public void unknownBackgroundsAndElementsAreDropped() {
        ReportHF hf = new ReportHF();
        hf.getLeftList().add(new TextHFElement("old", FONT));
        // The list already holds one element, so the count below shows that readXML replaced the
        // list rather than adding to it.
        hf.readXML(XMLableReader.createXMLableReader(new StringReader(
                "<Header><Background name=\"Nope\"/><LeftList><Unknown/><NewLineHFElement/></LeftList></Header>")));
        // A background name that isn't known yields no background.
        assertNull(hf.getBackground());
        // The unknown tag is skipped and only the newline element is kept.
        assertEquals(1, hf.getLeftList().size());
        assertTrue(hf.getLeftList().get(0) instanceof NewLineHFElement);
        // printBackground comes back true when the XML sets nothing for it.
        assertTrue(hf.isPrintBackground());
    }

    private static ReportHF readBack(ReportHF hf) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The written XML is read into a new ReportHF, so nothing carries over through shared
        // objects.
        hf.writeXML(writer, true, 0);
        writer.flush();
        ReportHF read = new ReportHF();
        read.readXML(XMLableReader.createXMLableReader(new StringReader(out.toString())));
        return read;
    }

    private static BufferedImage solid(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static BufferedImage toImage(java.awt.Image image) {
        // Images read back from XML are cast to BufferedImage so their pixels can be sampled; the
        // cast fails if another Image type comes back.
        return (BufferedImage) image;
    }

    private static BufferedImage canvas() {
        // 220 by 60 covers the 200 by 50 rectangle at (10, 5) with white margins, so (5, 2) lies
        // outside it.
        return solid(220, 60, Color.WHITE);
    }

    /**
     * Returns true on the first pixel of exactly the given colour inside the w by h box at (x0,
     * y0); anti-aliased edges may differ, so one exact pixel is enough.
     */
    private static boolean has(BufferedImage img, Color color, int x0, int y0, int w, int h) {
        for (int x = x0; x < x0 + w; x++) {
            for (int y = y0; y < y0 + h; y++) {
                if (img.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }
}
