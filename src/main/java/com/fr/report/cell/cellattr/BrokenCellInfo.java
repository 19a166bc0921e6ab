package com.fr.report.cell.cellattr;

import java.awt.Rectangle;

/**
 * How a cell cut by a page break is painted on one page: the whole cell's rectangle relative to
 * the visible part (paint info), the visible part relative to the whole cell (clip info), both in
 * pixels, and the cell's original value.
 */
public class BrokenCellInfo {

    /**
     * For example, for a cell 100 pixels high whose lower 40 fall on this page, the clip is y 60,
     * height 40, and the paint is y -60, height 100.
     */
    private Rectangle paintInfo;
    private Rectangle clipInfo;
    private Object oriValue;

    public BrokenCellInfo(Rectangle paintInfo, Rectangle clipInfo, Object oriValue) {
        this.paintInfo = paintInfo;
        this.clipInfo = clipInfo;
        this.oriValue = oriValue;
    }

    public Rectangle getPaintInfo() {
        return paintInfo;
    }

    public Rectangle getClipInfo() {
        return clipInfo;
    }

    public Object getOriValue() {
        return oriValue;
    }
}
