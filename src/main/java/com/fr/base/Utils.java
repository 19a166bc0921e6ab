package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.awt.Desktop;
import java.io.File;

/**
 * File helpers of the environment, and the evaluation of formulas held by objects.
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

    /**
     * Evaluates the formula with the calculator and keeps the value as its result; when it can't
     * be evaluated, the error is logged and the result is null.
     */
    public static void dealFormulaValue(Formula formula, Calculator calculator) {
        try {
            formula.setResult(calculator.evalValue(formula));
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            formula.setResult(null);
        }
    }
}
