/*
 * Tests how IntervalColorBackground paints bands and how TextureBackground paints and keeps its
 * XML attributes. It draws on small ARGB images, where a pixel left untouched reads as 0. The
 * write helper wraps the writeAdditionalAttr output in a Background element, and reader parses
 * that XML again for readAdditionalAttr.
 */
package com.fr.base.background;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class BackgroundTest {

    private static final int RED = Color.RED.getRGB();

    @Test
    public void intervalBandsAreStackedUpwardsAndTheEvenRemainderIsFilled() {
        // With constructor value 2 and an interval of 30 on a 70-high rectangle, bands are counted
        // from the bottom: band 0 is rows 40 to 70 and is red, band 1 is rows 10 to 40 and is
        // bare, and the 10 rows left on top are red.
        IntervalColorBackground bg = new IntervalColorBackground(Color.RED, 2);
        bg.setIntervalLength(30);
        BufferedImage img = new BufferedImage(10, 70, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(Color.BLUE);
        bg.paint(g, new Rectangle2D.Double(0, 0, 10, 70));

        assertEquals(RED, img.getRGB(5, 60));   // band 0, at the bottom
        assertEquals(0, img.getRGB(5, 25));     // band 1 left bare
        assertEquals(RED, img.getRGB(5, 5));    // the 10 left over on top
        // paint must put back the paint the Graphics had before, here blue.
        assertSame(Color.BLUE, g.getPaint());
    }

    @Test
    public void intervalBandsRunLeftToRightForOtherPositions() {
        // With value 1 the bands run from x 0: 0 to 30 is red, 30 to 60 is bare, and the 20 left
        // over, 60 to 80, is red.
        IntervalColorBackground bg = new IntervalColorBackground(Color.RED, 1);
        bg.setIntervalLength(30);
        BufferedImage img = new BufferedImage(80, 10, BufferedImage.TYPE_INT_ARGB);
        bg.paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 80, 10));

        assertEquals(RED, img.getRGB(10, 5));
        assertEquals(0, img.getRGB(40, 5));
        assertEquals(RED, img.getRGB(70, 5));
    }

    @Test
    public void intervalPaintsNothingWithoutLengthOrOnOtherShapes() {
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        IntervalColorBackground bg = new IntervalColorBackground(Color.RED, 2);
        // With no interval length nothing is painted, and once a length is set an ellipse is still
        // not painted, so the centre pixel stays 0.
        bg.paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 20, 20));
        bg.setIntervalLength(5);
        bg.paint(img.createGraphics(), new Ellipse2D.Double(0, 0, 20, 20));

        assertEquals(0, img.getRGB(10, 10));
    }

    @Test
    public void textureFillsTheShapeAndSurvivesAnXMLRoundTrip() {
        TextureBackground bg = new TextureBackground(TextureBackground.GREEN_MARBLE_TEXTURE_PAINT);
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        bg.paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 60, 40));
        BufferedImage tile = TextureBackground.GREEN_MARBLE_TEXTURE_PAINT.getImage();
        // getImage returns the very tile image of the texture paint it was built with.
        assertSame(tile, bg.getImage());
        // Pixel (3,4) matching the tile shows the tile is laid from the rectangle's origin.
        assertEquals(tile.getRGB(3, 4), img.getRGB(3, 4));

        TextureBackground read = (TextureBackground) new TextureBackground().readAdditionalAttr(reader(write(bg)));
        TexturePaint tp = read.getTexturePaint();
        // The read paint's anchor must be 58 wide and 42 high at the origin, and its image must
        // match the tile at (57,41), the last pixel of that area.
        assertEquals(new Rectangle2D.Double(0, 0, 58, 42), tp.getAnchorRect());
        assertEquals(tile.getRGB(57, 41), tp.getImage().getRGB(57, 41));
        // The type written to JSON is the background type of the original.
        assertEquals(bg.getBackgroundType(), read.toJSONObject().getString("type"));
    }

    @Test
    public void aTextureWithoutPaintWritesNoneAndReadingItKeepsThePaint() {
        String xml = write(new TextureBackground());
        // A background without a paint writes no TexturePaint element.
        assertEquals(-1, xml.indexOf("TexturePaint"));

        TextureBackground kept = new TextureBackground(TextureBackground.OAK_TEXTURE_PAINT);
        kept.readAdditionalAttr(reader(xml));
        // Reading XML that holds no paint leaves the paint already set in place.
        assertSame(TextureBackground.OAK_TEXTURE_PAINT, kept.getTexturePaint());

        BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
        new TextureBackground().paint(img.createGraphics(), new Rectangle2D.Double(0, 0, 5, 5));
        // A background without a paint draws nothing and has no image.
        assertEquals(0, img.getRGB(2, 2));
        assertNull(new TextureBackground().getImage());
    }

    private static String write(TextureBackground bg) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Background");
        bg.writeAdditionalAttr(writer);
        writer.end();
        writer.flush();
        return out.toString();
    }

    private static XMLableReader reader(String xml) {
        return XMLableReader.createXMLableReader(new StringReader(xml));
    }
}
