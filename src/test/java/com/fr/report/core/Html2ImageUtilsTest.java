/*
 * Tests the HTML-to-image helper. Rendered markup must fill an image of the rectangle's size and
 * mark some pixels, pt and px values are converted only inside tags, and a zero-width rectangle
 * leaves the image blank.
 */
package com.fr.report.core;

import org.junit.Test;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Html2ImageUtilsTest {

    @Test
    public void htmlIsDrawnOntoAnImageOfTheCellSize() {
        BufferedImage img = Html2ImageUtils.createHTMLContentBufferedImage(
                "<b style='font-size:24pt'>Sales</b>", new Rectangle(0, 0, 120, 40), 0, 0);

        assertEquals(120, img.getWidth());
        assertEquals(40, img.getHeight());
        int drawn = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // The top byte of getRGB is alpha; any non-zero alpha means something was drawn on
                // the transparent image.
                if ((img.getRGB(x, y) >>> 24) != 0) {
                    drawn++;
                }
            }
        }
        // More than 20 drawn pixels shows the text was painted, not just a stray dot.
        assertTrue(drawn > 20);
    }

    @Test
    public void onlyColonValuesInsideTagsChangeUnit() {
        // 12pt becomes 12 * 4 / 3 = 16.0px in the style, while the same 12pt in the text between
        // the tags stays as it is.
        assertEquals("<p style=\"font-size:16.0px\">12pt</p>",
                Html2ImageUtils.convertPt2Px("<p style=\"font-size:12pt\">12pt</p>"));
        // Only a value after a colon changes, so an attribute value stays in pt.
        assertEquals("<td width=\"12pt\">", Html2ImageUtils.convertPt2Px("<td width=\"12pt\">"));
        assertEquals("<p style=\"margin:abcpt\">", Html2ImageUtils.convertPt2Px("<p style=\"margin:abcpt\">"));
        // The reverse direction: 16px * 3 / 4 = 12.0pt.
        assertEquals("<p style=\"font-size:12.0pt\">", Html2ImageUtils.convertPx2Pt("<p style=\"font-size:16px\">"));
    }

    @Test
    public void aZeroWidthDrawsNothing() {
        BufferedImage img = Html2ImageUtils.createHTMLContentBufferedImage("<b>Sales</b>", new Rectangle(0, 0, 0, 10), 0, 0);
        // A zero value at the corner means a fully transparent pixel, so nothing was drawn.
        assertEquals(0, img.getRGB(0, 0));
    }
}
