package com.fr.io.exporter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.core.Html2ImageUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A cell value shown as HTML: the text is laid out as a web page fitted to the cell's width.
 */
public class HTMLPainter implements Painter {

    private String html;

    public HTMLPainter(String html) {
        this.html = html;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        // A clipped copy of the graphics is painted and disposed, so HTML taller than the cell is
        // cut there and the caller's clip stays untouched.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.clipRect(0, 0, width, height);
        Html2ImageUtils.paintOnJEditorPane(html, g2d, width);
        g2d.dispose();
    }
}
