// Stands in for the Windows look and feel, which only a JDK on Windows has; the print applet sets
// it by this name. Here it is the cross-platform (Metal) look. On Windows the JDK's own class is
// the one loaded.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Setting this look always succeeds, unlike the JDK's Windows look, which is unsupported off
 * Windows.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
