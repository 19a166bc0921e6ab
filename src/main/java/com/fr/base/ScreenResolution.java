package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * The resolution of the screen, in dots per inch.
 */
public class ScreenResolution {

    private static final int DEFAULT_RESOLUTION = 96;

    private ScreenResolution() {
    }

    /**
     * The screen's resolution; 96 when there is no screen.
     */
    public static int getScreenResolution() {
        // The toolkit throws HeadlessException without a display, so a server gets 96 instead.
        if (GraphicsEnvironment.isHeadless()) {
            return DEFAULT_RESOLUTION;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }
}
