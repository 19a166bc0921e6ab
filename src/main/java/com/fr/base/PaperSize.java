package com.fr.base;

import com.fr.stable.unit.UNIT;

/**
 * The width and height of a sheet of paper, in portrait.
 */
public class PaperSize {

    private UNIT width;
    private UNIT height;

    /**
     * Width then height, both as in portrait; the units are kept as given.
     */
    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }
}
