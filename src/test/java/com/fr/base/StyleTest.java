/*
 * Tests how Style paints and serialises, drawing on 120 by 40 white images at 72 dpi. It checks
 * horizontal alignment, a format applied to numbers, line wrapping, a border left out when the
 * cell is cut, and a write and read round trip through BaseXMLUtils. The helpers blank, paint,
 * sameImage and firstDarkColumn turn the painted pixels into values the assertions compare.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.SwingConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StyleTest {

    @Test
    public void textIsPlacedByTheHorizontalAlignment() {
        Style left = Style.DEFAULT_STYLE;
        Style right = left.deriveHorizontalAlignment(SwingConstants.RIGHT);

        // Left-aligned text has its first dark pixel within the first 10 columns; right alignment
        // moves it past column 100 of the 120-wide image.
        assertTrue(firstDarkColumn(paint(left, "ab")) < 10);
        assertTrue(firstDarkColumn(paint(right, "ab")) > 100);
    }

    @Test
    public void aNumberIsPaintedAsTheTextOfTheStylesFormat() {
        Style percent = Style.DEFAULT_STYLE.deriveFormat(new DecimalFormat("0%"));

        // 0.5 painted with a 0% format must give exactly the pixels of the string 50%, so the
        // format is applied before drawing.
        assertTrue("0.5 is painted as 50%", sameImage(paint(percent, "50%"), paint(percent, 0.5)));
    }

    @Test
    public void wrapTextBreaksAtSpacesOrCharactersAndSingleLineKeepsLines() {
        Style wrap = Style.DEFAULT_STYLE;
        // narrow is the width of aaaa in the style's font plus 4, so four characters fit on a line
        // but aaaa bbbb does not.
        int narrow = 2 + 2 + new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()
                .getFontMetrics(wrap.getFRFont()).stringWidth("aaaa");

        // Wrapping breaks at the space and at the newline; aaaabb has no space, so it is cut after
        // four characters.
        assertEquals(Arrays.asList("aaaa", "bbbb", "c"),
                Style.getLineTextList("aaaa bbbb\nc", wrap, narrow, 72));
        assertEquals(Arrays.asList("aaaa", "bb"), Style.getLineTextList("aaaabb", wrap, narrow, 72));
        // The single-line text style breaks only at the newline, keeping aaaa bbbb on one line
        // even though it is wider than narrow.
        assertEquals(Arrays.asList("aaaa bbbb", "c"), Style.getLineTextList("aaaa bbbb\nc",
                wrap.deriveTextStyle(Style.TEXTSTYLE_SINGLELINE), narrow, 72));
    }

    @Test
    public void borderIsLeftOutOnACutSide() {
        // Only the third pair, width 1 in blue, draws a line; the test shows it is the bottom
        // side, because the blue line appears at y 30, which is the cell's y 10 plus its height
        // 20.
        Style style = Style.DEFAULT_STYLE.deriveBorder(0, Color.BLACK, 0, Color.BLACK, 1, Color.BLUE, 0, Color.BLACK);
        BufferedImage whole = blank();
        BufferedImage cut = blank();
        Rectangle cell = new Rectangle(10, 10, 100, 20);

        Style.paintBorder(whole.createGraphics(), style, cell, new Rectangle(0, 0, 100, 20));
        // Here the last rectangle is only 10 high against the cell's 20, so the bottom side is cut
        // and the pixel must stay white.
        Style.paintBorder(cut.createGraphics(), style, cell, new Rectangle(0, 0, 100, 10));

        assertEquals(Color.BLUE.getRGB(), whole.getRGB(50, 30));
        assertEquals(Color.WHITE.getRGB(), cut.getRGB(50, 30));
    }

    @Test
    public void styleXmlKeepsBordersBackgroundAndAlignment() {
        Style style = Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.RED))
                .deriveBorder(1, Color.RED, 0, Color.BLACK, 5, Color.BLUE, 3, Color.GREEN)
                .deriveHorizontalAlignment(SwingConstants.CENTER).deriveTextStyle(Style.TEXTSTYLE_SINGLELINE);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        BaseXMLUtils.writeStyle(writer, style);
        writer.flush();

        // Equality after reading requires the background, all four borders, the alignment and the
        // text style to survive writeStyle and readFullStyle.
        assertEquals(style, BaseXMLUtils.readFullStyle(XMLableReader.createXMLableReader(new StringReader(out.toString()))));
    }

    private static BufferedImage blank() {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.dispose();
        return image;
    }

    /**
     * Both rectangles cover the whole image, so nothing is clipped.
     */
    private static BufferedImage paint(Style style, Object value) {
        BufferedImage image = blank();
        Style.paintContent(image.createGraphics(), value, 72, style, new Rectangle(0, 0, 120, 40),
                new Rectangle(0, 0, 120, 40));
        return image;
    }

    /**
     * Both images come from blank, so they have the same size.
     */
    private static boolean sameImage(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first x, scanning left to right, that has a pixel whose low byte (blue) is below
     * 128, or -1; on the white background this is the leftmost text pixel.
     */
    private static int firstDarkColumn(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    return x;
                }
            }
        }
        return -1;
    }
}
