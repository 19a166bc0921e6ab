package com.fr.general;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

/**
 * A formula whose value can only be worked out once the report is cut into pages, such as one
 * using the page number; it keeps the formula text until then.
 */
public class PageCalObj {

    /**
     * The result given to such a formula while the report is calculated.
     */
    public static final Object MARK = new Object();

    private String content;

    public PageCalObj(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The value of the formula (a leading "=" is left out) in the calculator of a page.
     */
    public Object resolve(Calculator calculator) throws UtilEvalError {
        // Only one leading "=" is dropped; a null content reaches evalValue as null.
        String statement = content != null && content.startsWith("=") ? content.substring(1) : content;
        return calculator.evalValue(statement);
    }

    /**
     * The formula text, with any leading "=", or null.
     */
    public String toString() {
        return content;
    }
}
