package com.fr.stable.script;

/**
 * A name in a formula, whose value the calculator resolves: a name as written, as "$$page_number",
 * or a parameter, as "$name" or "${name}", which resolves the name without the "$".
 */
public class Variable extends Atom {

    private String name;
    private String text;

    /**
     * @param text the name as written
     */
    public Variable(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether it is written as a parameter, "$name" or "${name}".
     */
    public boolean isParameter() {
        // The name is never null here. A name written as is, like "$$page_number", equals its text
        // and is not a parameter.
        return !name.equals(text);
    }

    public Object eval(CalculatorProvider cal) {
        return cal.resolveVariable(name);
    }

    public String toString() {
        return text;
    }
}
