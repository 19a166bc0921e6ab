package com.fr.base.headerfooter;

import com.fr.general.FRFont;

/**
 * A formula of a header or footer; its text is the formula's value, worked out when the report is
 * calculated or, for page number placeholders, when a page is laid out.
 */
public class FormulaHFElement extends TextHFElement {

    /**
     * Kept as written; nothing in this class evaluates it.
     */
    private String formulaContent;

    public FormulaHFElement(String formulaContent, FRFont font) {
        super("", font);
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }
}
