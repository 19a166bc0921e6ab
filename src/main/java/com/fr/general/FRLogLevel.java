package com.fr.general;

import java.util.logging.Level;

/**
 * The log levels of the program: the JDK levels (INFO, WARNING, SEVERE, ...) that this class
 * inherits, with DEBUG below INFO and ERROR between WARNING and SEVERE.
 */
public class FRLogLevel extends Level {

    /**
     * 500 equals the value of Level.FINE, so DEBUG filters like FINE and sits below INFO (800).
     */
    public static final Level DEBUG = new FRLogLevel("DEBUG", 500);

    /**
     * 950 lies between WARNING (900) and SEVERE (1000), so a WARNING threshold lets ERROR through.
     */
    public static final Level ERROR = new FRLogLevel("ERROR", 950);

    protected FRLogLevel(String name, int value) {
        super(name, value);
    }
}
