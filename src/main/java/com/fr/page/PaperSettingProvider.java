package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;

/**
 * The paper of a printed or exported page: its size, margins and orientation.
 */
public interface PaperSettingProvider {

    /**
     * This is the size as it stands in portrait. ReportPage swaps width and height when the
     * orientation is 1.
     */
    PaperSize getPaperSize();

    void setPaperSize(PaperSize paperSize);

    Margin getMargin();

    void setMargin(Margin margin);

    /**
     * 0 for portrait, 1 for landscape.
     */
    int getOrientation();

    /**
     * deriveResolution shares the paper between copies; cloning is how a caller gets one it can
     * change on its own.
     */
    Object clone() throws CloneNotSupportedException;
}
