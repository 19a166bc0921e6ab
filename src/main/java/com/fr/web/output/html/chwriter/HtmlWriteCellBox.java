package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;

/**
 * A cell to be written as a td: the cell and the size it takes on the page, in pixels.
 */
public class HtmlWriteCellBox {

    private CellElement cell;
    private int width;
    private int height;

    public HtmlWriteCellBox(CellElement cell, int width, int height) {
        this.cell = cell;
        this.width = width;
        this.height = height;
    }

    public CellElement getCell() {
        return cell;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
