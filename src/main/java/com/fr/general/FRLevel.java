package com.fr.general;

import java.util.logging.Level;

/**
 * A log level that can be chosen for output, holding the <code>Level</code> it stands for.
 */
public class FRLevel {

    /**
     * Only INFO and WARNING can be chosen, since the constructor is private.
     */
    public static final FRLevel INFO = new FRLevel(FRLogLevel.INFO);

    public static final FRLevel WARNING = new FRLevel(FRLogLevel.WARNING);

    private Level level;

    private FRLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
