package com.fr.stable;

/**
 * A formula: its text and the result it last gave.
 */
public interface FormulaProvider {

    /**
     * The formula text, e.g. "=a".
     */
    String getContent();

    void setContent(String content);

    /**
     * The formula text without its leading "=".
     */
    String getPureContent();

    Object getResult();
}
