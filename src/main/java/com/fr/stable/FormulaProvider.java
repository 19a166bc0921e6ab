package com.fr.stable;

/**
 * A formula: its text and the result it last gave.
 */
public interface FormulaProvider {

    /**
     * The formula text, e.g. "=a".
     */
    String getContent();

    Object getResult();
}
