package com.fr.chart.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Picks a region of a map picture by a click: the region is every pixel of the clicked pixel's
 * color that can be reached from it through pixels of that color, side by side.
 */
public class ColorSelect4Shape {

    private BufferedImage image;
    private Shape selectedPath = new GeneralPath();

    /**
     * Takes the picture that clicks select regions of.
     */
    public void makesureImage(Image mapImage) {
        int width = mapImage.getWidth(null);
        int height = mapImage.getHeight(null);
        // Drawn into an ARGB buffer so getRGB can read any kind of Image. The picture must already
        // be loaded: an unloaded Image reports -1 sizes, which the constructor rejects.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.drawImage(mapImage, 0, 0, null);
        g2d.dispose();
    }

    /**
     * Selects the region at the point; a point outside the picture selects nothing.
     */
    public void makesureClickPoint(double x, double y) {
        int px = (int) x;
        int py = (int) y;
        if (image == null || px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) {
            selectedPath = new GeneralPath();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int color = image.getRGB(px, py);
        // Sized to the pixel count: a pixel is marked seen before it is pushed, so each is pushed
        // at most once and the stack can't overflow.
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = py * width + px;
        seen[py * width + px] = true;
        Area area = new Area();
        // Fills run by run, so each pop adds a whole horizontal run as one rectangle instead of
        // one pixel at a time.
        while (top > 0) {
            int index = stack[--top];
            int cy = index / width;
            int cx = index % width;
            // the run of the color through this pixel, then the pixels above and below it
            int left = cx;
            // Pixels are compared by full ARGB: the same RGB with another alpha is another region.
            while (left > 0 && image.getRGB(left - 1, cy) == color) {
                left--;
            }
            int right = cx;
            while (right < width - 1 && image.getRGB(right + 1, cy) == color) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                // Marks the run so that runs in the neighboring rows don't push these pixels
                // again.
                seen[cy * width + i] = true;
            }
            area.add(new Area(new Rectangle(left, cy, right - left + 1, 1)));
            for (int dy = -1; dy <= 1; dy += 2) {
                int ny = cy + dy;
                if (ny < 0 || ny >= height) {
                    continue;
                }
                // Only the columns of the run are checked, so pixels touching only at a corner are
                // not joined.
                for (int i = left; i <= right; i++) {
                    int next = ny * width + i;
                    if (!seen[next] && image.getRGB(i, ny) == color) {
                        seen[next] = true;
                        stack[top++] = next;
                    }
                }
            }
        }
        selectedPath = area;
    }

    /**
     * The region of the last click.
     */
    public Shape getSelectedPath() {
        return selectedPath;
    }
}
