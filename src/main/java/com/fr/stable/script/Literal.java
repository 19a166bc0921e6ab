package com.fr.stable.script;

/**
 * A number, text or boolean written in a formula.
 */
public class Literal extends Atom {

    private Object value;
    private String text;

    /**
     * @param text the literal as written, e.g. "\"a\"" for the text a
     */
    public Literal(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object eval(CalculatorProvider cal) {
        return value;
    }

    /**
     * The text as written, so a text literal prints with its quotes and escapes.
     */
    public String toString() {
        return text;
    }
}
