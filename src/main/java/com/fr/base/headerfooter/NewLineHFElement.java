package com.fr.base.headerfooter;

import java.awt.geom.Dimension2D;

/**
 * A line break: the elements after it start a new row.
 */
public class NewLineHFElement extends HFElement {

    public NewLineHFElement() {
    }

    /**
     * No width, and the height of an empty line of text in the default font.
     */
    public Dimension2D getSize(int resolution) {
        // Measured in the default font whatever fonts surround it, so a blank row is as high as
        // one default-font line.
        return new Size(0, new TextHFElement().getSize(resolution).getHeight());
    }
}
