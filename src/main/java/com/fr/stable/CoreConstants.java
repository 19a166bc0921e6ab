package com.fr.stable;

import java.awt.font.FontRenderContext;

/**
 * Constants shared by the drawing code.
 */
public class CoreConstants {

    /**
     * The context texts are measured in: no transform, anti-aliased, fractional metrics.
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);

    private CoreConstants() {
    }
}
