package com.fr.web.output.html.chwriter;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;

/**
 * A cell to be written as a td: the cell and the size it takes on the page, in pixels.
 */
public class HtmlWriteCellBox {

    private CellElement cell;
    private int width;
    private int height;

    /**
     * The sizes are kept as given and are not checked.
     */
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

    /**
     * The places the td stands for on the page: the cell's own.
     */
    public ColumnRow[] getHtmlID() {
        // Each call makes a new one-element array, so a caller may change it without touching the
        // box.
        return new ColumnRow[]{ColumnRow.valueOf(cell.getColumn(), cell.getRow())};
    }

    public int getHeight() {
        return height;
    }
}
