package com.fr.base;

import java.awt.Desktop;
import java.io.File;

/**
 * File helpers of the environment.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Opens the folder in the desktop's file browser; a failure is only logged.
     */
    public static void openWindowsFolder(String folderPath) {
        try {
            Desktop.getDesktop().open(new File(folderPath));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Renames the file, replacing the destination if it exists.
     *
     * @return whether the file now has the new name
     */
    public static boolean renameTo(File from, File to) {
        if (to.exists() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }
}
