package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.awt.Desktop;
import java.io.File;

/**
 * File helpers of the environment, and the evaluation of formulas held by objects.
 */
public class Utils {

    /**
     * Only static helpers live here, so no instance is ever made.
     */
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
        // The old destination is deleted first because File.renameTo may fail when the target
        // exists on some platforms. If that delete fails, the source is left as it was.
        if (to.exists() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }

    /**
     * All the bytes of the stream, which is closed afterwards.
     */
    public static byte[] inputStream2Bytes(java.io.InputStream in) {
        return GeneralUtils.inputStream2Bytes(in);
    }

    /**
     * Replaces every occurrence of the text, taken literally, with the replacement.
     */
    public static String replace(String text, String search, String replacement) {
        return text.replace(search, replacement);
    }

    /**
     * The number of an object: a number itself, or the number its text reads as (an integer, a
     * long or a double). Anything else gives null when returnNull is true, otherwise 0.
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        // Integer, then Long, then Double: the narrowest type that holds the text wins. "12" gives
        // Integer 12, "3000000000" gives a Long and "1.5" gives a Double.
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj != null) {
            String text = objectToString(obj).trim();
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                // not an integer
            }
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                // not a long
            }
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        // Integer 0, not a Double, so callers checking the type see an integer.
        return returnNull ? null : Integer.valueOf(0);
    }

    /**
     * The number a text is written as in decimal ("12", "-1.5", "2E3"), or null for any other
     * text.
     */
    public static Number string2Number(String text) {
        // Double.valueOf also takes "NaN", "Infinity", "1d" and hex text, and this pattern keeps
        // those out. "2E3" passes; Integer and Long fail on it, and Double gives 2000.0.
        if (text == null || !text.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?")) {
            return null;
        }
        return objectToNumber(text.trim(), true);
    }

    /**
     * The value to show for a database value: an image, a large text or a binary one is turned
     * into what can be painted; see {@link DataUtils#resolveOtherValue(Object, boolean, boolean, Object)}.
     */
    public static Object resolveOtherValue(Object value, boolean isShowAsImage) {
        return DataUtils.resolveOtherValue(value, isShowAsImage, false, null);
    }

    /**
     * The number as plain text without trailing zeros: 12.0 gives "12", 2.50 gives "2.5".
     */
    public static String doubleToString(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its
        // binary expansion. toPlainString turns the stripped 1E+3 of 1000.0 back into "1000". NaN
        // or an infinity throws NumberFormatException.
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The text of an object; null gives an empty string.
     */
    public static String objectToString(Object obj) {
        return GeneralUtils.objectToString(obj);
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
            // Cleared so a result from an earlier evaluation is not kept.
            formula.setResult(null);
        }
    }
}
