package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.web.Browser;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The icons of the toolbar buttons, put together in one picture that the web client fetches once
 * (op=toolbar_icon&id=toolbar-image.png), and the style that shows each icon from it.
 */
public class IconManager {

    private static final int ICON_SIZE = 16;
    private static final String ICON_PATH = "/com/fr/web/images/toolbar/";
    private static final String[] ICON_NAMES = new String[]{"append", "delete", "clear", "undo", "redo", "submit", "verify"};
    /**
     * Made with the class, so the icons are read once, when IconManager is first used.
     */
    private static final IconManager INSTANCE = new IconManager();

    private List<String> names = new ArrayList<String>();
    private List<BufferedImage> icons = new ArrayList<BufferedImage>();

    private IconManager() {
        // Names and icons are filled in the same order; index i of both is the icon i*16 pixels
        // down the picture.
        for (int i = 0; i < ICON_NAMES.length; i++) {
            // A missing icon is skipped without its name, so the icons after it move up one slot.
            InputStream in = BaseUtils.readResource(ICON_PATH + ICON_NAMES[i] + ".png");
            if (in == null) {
                continue;
            }
            try {
                names.add(ICON_NAMES[i]);
                icons.add(ImageIO.read(in));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static IconManager getIconManager() {
        return INSTANCE;
    }

    /**
     * The style of the icons: each icon's class shows its part of the picture of all icons.
     */
    public String getCssFile(String servletURL, Browser browser) {
        StringBuffer css = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            // Icon i sits i*16 pixels down, so its background is moved up by that much: index 2
            // uses -32px.
            css.append(".x-emb-").append(names.get(i)).append("{background:url(").append(servletURL)
                    .append("?op=toolbar_icon&id=toolbar-image.png) no-repeat 0 -").append(i * ICON_SIZE).append("px;}\n");
        }
        return css.toString();
    }

    /**
     * The picture of all icons, one under another, as PNG.
     */
    public byte[] getAllInOneImageBytes(String servletURL) throws IOException {
        // At least one icon high, since an image can't have zero height; with no icons the picture
        // is a blank 16x16.
        BufferedImage all = new BufferedImage(ICON_SIZE, Math.max(icons.size(), 1) * ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = all.createGraphics();
        for (int i = 0; i < icons.size(); i++) {
            // Each icon is scaled to 16x16 whatever its own size.
            g2d.drawImage(icons.get(i), 0, i * ICON_SIZE, ICON_SIZE, ICON_SIZE, null);
        }
        g2d.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(all, "png", out);
        return out.toByteArray();
    }
}
