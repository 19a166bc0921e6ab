package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Writes backgrounds into web pages.
 */
public class BaseHTMLWriterUtils {

    /**
     * Writes the background into the tag's style: a color background as its color, any other
     * painted into a picture of the size given, embedded in the page, repeated or not.
     */
    public static void writeBackground(Tag tag, Background background, Dimension size, boolean repeat, Repository repo) {
        if (background == null) {
            return;
        }
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            // A color background with a null color writes no style at all.
            if (color != null) {
                // OR-ing 0x1000000 keeps six hex digits after substring(1) and drops alpha; e.g.
                // 0x00FF00 gives "100ff00", then "#00ff00".
                tag.css("background-color", "#" + Integer.toHexString(color.getRGB() & 0xFFFFFF | 0x1000000).substring(1));
            }
            return;
        }
        // At least 1 by 1 pixel, because BufferedImage rejects a width or height of 0 or less.
        BufferedImage image = new BufferedImage(Math.max(size.width, 1), Math.max(size.height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        background.paint(g2d, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));
        g2d.dispose();
        tag.css("background-image", "url(data:image/png;base64," + Base64.encode(image, "png") + ")");
        tag.css("background-repeat", repeat ? "repeat" : "no-repeat");
    }

    /**
     * The JSON form of the background for the web client; null when there is none.
     */
    public static JSONObject jsonBackground(Background background, Repository repo) throws JSONException {
        return background == null ? null : background.toJSONObject();
    }
}
